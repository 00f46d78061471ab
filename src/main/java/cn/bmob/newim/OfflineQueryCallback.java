/*
 * Last step of connect: groups any offline messages by user, posts one OfflineMessageEvent on the
 * default EventBus with the total count and the groups, then tells the original connect listener.
 */
package cn.bmob.newim;

import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.OfflineMessagesQueryListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

final class OfflineQueryCallback extends OfflineMessagesQueryListener {
    private ConnectWithOfflineSync connectListener;
    private String uid;

    OfflineQueryCallback(ConnectWithOfflineSync connectListener, String uid) {
        this.connectListener = connectListener;
        this.uid = uid;
    }

    @Override
    public final void done(List<MessageEvent> offlineMsgList, BmobException e) {
        if (e == null) {
            if (offlineMsgList != null && offlineMsgList.size() > 0) {
                IMLogger.debug("offline size:" + offlineMsgList.size());
                // For example, five offline messages from two senders give a count of 5 and a map
                // with two keys.
                Map<String, List<MessageEvent>> group = ImUtils.groupMessagesByUser(offlineMsgList);
                EventBus.getDefault().post(new OfflineMessageEvent(offlineMsgList.size(), group));
            } else {
                IMLogger.info("no offline");
            }
        } else {
            IMLogger.error(e);
        }
        // Runs on every branch, including a failed query. Once connected, the caller always gets
        // its uid with a null error; an offline-query error is only logged.
        connectListener.listener.done(this.uid, null);
    }
}
