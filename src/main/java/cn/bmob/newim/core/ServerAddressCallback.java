/*
 * Turns the server address from the handshake into a socket connection. An address of the form
 * host:port is split and passed, with the user id and auth listener, to client.connectSocket. A
 * malformed address, a bad port or an upstream error is reported to the auth listener with the SDK
 * connect error code.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.listener.QueryListener;
import cn.bmob.v3.exception.BmobException;

/**
 * Description :获取长连接地址的回调接口
 */
 final class ServerAddressCallback extends QueryListener {
    private BmobIMClient client;
    private String userId;
    private AuthListener listener;

    ServerAddressCallback(BmobIMClient client, String userId, AuthListener listener) {
        this.client = client;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public final void done(String address, BmobException e) {
        if (e == null) {
            try {
                // For "host:9800" the split gives host "host" and port 9800; any parts after a
                // second colon are ignored.
                String[] array = address.split(":");
                if (array != null && array.length > 1) {
                    String host = array[0];
                    // parseInt throws on a non-numeric port, and that error reaches the listener
                    // through the catch.
                    int port = Integer.parseInt(array[1]);
                    client.connectSocket(host, port, userId, listener);
                } else {
                    listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getCode(), "invalid server address:" + address));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                listener.internalDone(new BmobException(ex));
            }
        } else {
            // Keeps only the message of the upstream error and replaces its code with the connect
            // error code.
            listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getCode(), e.getMessage()));
        }
    }

}
