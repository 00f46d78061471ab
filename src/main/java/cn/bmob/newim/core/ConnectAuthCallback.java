/*
 * Receives the result of the authentication that follows a socket connect. On success it hands the
 * socket to the client and reports the user id; on failure it moves a CONNECTING status back to
 * DISCONNECT and reports the error. Without a ConnectListener the outcome is only logged.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncSocket;

/**
 * Description :用户权限校验的接口
 */
final class ConnectAuthCallback extends AuthListener {
    private BmobIMClient client;
    private String userId;
    private ConnectListener listener;

    ConnectAuthCallback(BmobIMClient client, String userId, ConnectListener listener) {
        this.client = client;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public final void done(AsyncSocket socket, BmobException e) {
        if (e == null) {
            // The client takes the socket before the caller is told of success.
            client.onSocketConnected(userId, socket);
            if(listener!=null){
                listener.internalDone(userId,null);
            }else{
                IMLogger.info("BmobIMClient-->connect:成功");
            }
        } else {
            // A failed attempt leaves CONNECTING, so that a later connect of the same user goes ahead.
            if (client.getCurrentConnectStatus() == ConnectionStatus.CONNECTING) {
                BmobIMClient.updateConnectionStatus(ConnectionStatus.DISCONNECT);
            }
            if(listener!=null){
                listener.internalDone(e);
            }else{
                IMLogger.error(e);
            }
        }
    }

}
