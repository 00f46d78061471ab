/*
 * Parses the handshake HTTP response. When the JSON field ok equals "yes", it stores the handshake
 * time in the "bmobim" preferences and returns the server address to the listener. Otherwise, and
 * on transport or parsing errors, it reports a BmobException to the listener.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.listener.QueryListener;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

/**
 *
 * Description : json = {"ok":"yes","server":"203.0.113.25:9800"}
 *
 */
final class HandshakeCallback extends AsyncHttpClient.StringCallback {


    private QueryListener listener;

    HandshakeCallback(BmobIMClient client, QueryListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, String result) {
        if (e != null) {
            listener.internalDone(new BmobException(e));
        } else {
            try {
                JSONObject object = new JSONObject(result);
                // getString throws when ok is absent; that lands in the catch below and is
                // reported as an error.
                String ok = object.getString("ok");
                if (ok.equals("yes")) {
                    String address = object.optString("server");
                    // optLong does not throw, so a response without handshakeTime stores 0 as the
                    // handshake time.
                    long time = object.optLong("handshakeTime");// 时间戳
                    PreferenceHelper.getInstance("bmobim").putLong("handshake", time);
                    listener.internalDone(address, null);
                } else {
                    // A refused handshake is expected to carry msg; without it the getString
                    // failure is reported through the catch instead.
                    String msg = object.getString("msg");
                    listener.internalDone(new BmobException(msg));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                listener.internalDone(new BmobException(ex));
            }
        }
    }

}
