/*
 * Handles the response of an offline-message query for one user. A response with a "type" field
 * carries only a version, which is saved to that user's preferences before the listener is called.
 * Otherwise each entry of "results" becomes a BmobIMMessage, the client wraps it into a
 * MessageEvent, and the whole list goes to the listener. Network and parsing errors are passed on
 * as a BmobException.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.OfflineMessagesQueryListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : 离线消息查询的回调
 */
final class OfflineMessagesCallback extends AsyncHttpClient.StringCallback {
    private BmobIMClient client;
    private OfflineMessagesQueryListener listener;
    private String userId;

    OfflineMessagesCallback(BmobIMClient client, OfflineMessagesQueryListener listener, String userId) {
        this.client = client;
        this.listener = listener;
        this.userId = userId;
    }

    @Override
    public final void onCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, String result) {
        if (e != null) {
            listener.internalDone(new BmobException(e));
        } else {
            try {
                IMLogger.verbose(result);
                JSONObject object = new JSONObject(result);
                // Only the presence of type is tested, not its value.
                if(object.has("type")){//略过
                    long version = object.getLong("version");
                    PreferenceHelper.getInstance(userId).putLong("version", version);
                    listener.internalDone(null);
                }else{
                    // getJSONArray throws when results is missing or is not an array, and that
                    // case is reported as an error through the catch.
                    JSONArray array = object.getJSONArray("results");
                    List<MessageEvent> list = new ArrayList<MessageEvent>();
                    // An empty results array leaves the stored version unchanged and gives the
                    // listener an empty list.
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            // If any entry fails to parse, the listener gets only the error and
                            // none of this batch is delivered.
                            JSONObject msg = array.getJSONObject(i);// 消息结构
                            BmobIMMessage message = new BmobIMMessage(msg);
                            // The stored version follows the array order: with three results it
                            // becomes the third entry's create time, whatever the others hold.
                            if(i==length-1){//最后一条离线消息
                                PreferenceHelper.getInstance(userId).putLong("version", message.getCreateTime());
                            }
                            list.add(client.getOrCreateMessageEvent(userId, message));
                        }
                    }
                    listener.internalDone(list, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                listener.internalDone(new BmobException(ex));
            }
        }
    }

}
