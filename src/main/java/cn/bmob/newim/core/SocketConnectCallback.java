/*
 * Handles the outcome of opening the IM socket. On success it sends an authentication command,
 * reusing one already registered or registering a new one with the app id, user id and auth
 * listener. It then installs a DataReceiveHandler to read the reply. On failure it logs, resets
 * the client's connection and reports the SDK connect error code; all client state comes from
 * BmobIMClient.instance.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.core.receiver.DataReceiveHandler;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.packet.AuthCommand;
import cn.bmob.newim.core.packet.Command;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.callback.ConnectCallback;

/**
 * Description :用于连接的socket连接回调
 */
final class SocketConnectCallback implements ConnectCallback {

    private String userId;
    private AuthListener listener;

    SocketConnectCallback(BmobIMClient client, String userId, AuthListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public final void onConnectCompleted(Exception exception, AsyncSocket socket) {
        if (exception == null) {
            // When an AUTH command is already registered, it is sent again as is, and the listener
            // given here is not attached to it.
            Command command = BmobIMClient.instance.requestManager.findByType(CommandType.AUTH);
            if (command == null) {
                command = BmobIMClient.instance.requestManager.add(
                        new AuthCommand(BmobIMClient.instance.requestManager.nextId(), BmobIMClient.instance.appId, userId, listener));
            }
            socket.write(command.encode());
            // The cast requires the connected socket to be an AsyncNetworkSocket; any other
            // AsyncSocket type throws ClassCastException here.
            socket.setDataCallback(new DataReceiveHandler(BmobIMClient.instance.context, (AsyncNetworkSocket) socket));
        } else {
            IMLogger.error(exception);
            BmobIMClient.instance.resetConnection();
            listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getCode(), exception.getMessage()));
        }
    }
}
