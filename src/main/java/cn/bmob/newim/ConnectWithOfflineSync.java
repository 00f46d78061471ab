/*
 * Wraps a connect listener. On success it starts an offline-message query for the id passed to
 * connect, with OfflineQueryCallback reporting to the wrapped listener afterwards. On failure it
 * passes the error straight to that listener.
 */
package cn.bmob.newim;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.v3.exception.BmobException;

final class ConnectWithOfflineSync extends ConnectListener {
    final ConnectListener listener;
    private String userId;

    ConnectWithOfflineSync(String userId, ConnectListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public final void done(String uid, BmobException e) {
        if (e == null) {
            //连接成功后，查询是否有离线消息
            BmobIMClient.getInstance().getOfflineMsg(this.userId, new OfflineQueryCallback(this, uid));
        } else {
            listener.internalDone(e);
        }
    }
}
