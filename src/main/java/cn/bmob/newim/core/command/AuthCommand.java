/*
 * Processes the server's reply to an auth request by reading a two-byte status code from the
 * packet body. On success it writes a handshake command to the socket, hands later incoming data
 * to a new DataReceiveHandler, and passes the socket to the AuthListener. Any other code, or any
 * exception while parsing, reaches the listener as a BmobException; parse failures carry
 * ERROR_SDK_AUTH_ERROR. The packet and listener fields are set at the start of handle, so
 * getCommandType reads the packet of the last handled command.
 */
package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.receiver.DataReceiveHandler;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.protocol.Packet;
import cn.bmob.newim.core.packet.Command;
import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * Handles the server's reply to the auth request.
 */
public class AuthCommand implements CommandHandler {

    /**
     * get the packet type which match this command
     */
    @Override
    public final short getCommandType() {
        return packet.getType();
    }

    private Packet packet;
    private AuthListener listener;

    @Override
    public final void handle(Context context, AsyncNetworkSocket socket, Command command) {
        packet = command.getSession();
        listener = (AuthListener) command.getListener();
        try {
            // the first two bytes of the body hold the response code
            byte[] body = packet.getBody();
            // A body shorter than two bytes throws here, and the catch below reports that as
            // ERROR_SDK_AUTH_ERROR.
            byte[] codeBytes = new byte[2];
            for (int i = 0; i < 2; i++) {
                codeBytes[i] = body[i];
            }
            int code = ImUtils.bytesToInt(codeBytes);
            ResponseCode responseCode = ResponseCode.fromCode(code);
            // Success is decided on the raw code; fromCode gives null for an unknown code.
            if (code == ResponseCode.SUCCESS.getCode()) {
                // The handshake command the request manager already holds is reused if there is
                // one, otherwise a new one is created; either way it is sent right after auth
                // succeeds.
                Command handshakeCommand = BmobIMClient.getInstance().requestManager.findByType(CommandType.HANDSKAKE);
                if (handshakeCommand == null) {
                    handshakeCommand = BmobIMClient.getInstance().requestManager.createHandshake();
                }
                socket.write(handshakeCommand.encode());
                // From here on, data arriving on this socket goes to the DataReceiveHandler rather
                // than back through this auth path.
                socket.setDataCallback(new DataReceiveHandler(context, socket));
                if (listener != null) {
                    // The success overload gets the live socket and a null error.
                    listener.internalDone(socket,null);
                }
            } else {
                if (listener != null) {
                    // An unknown code gives a null responseCode, which describe turns into generic
                    // text, while the raw code is kept in the exception.
                    listener.internalDone(new BmobException(code,ResponseCode.describe(responseCode)));
                }
                IMLogger.e("服务端返回的auth指令错误码："+code);
            }
        } catch (Exception e) {
            IMLogger.e("解析auth指令出错："+e);
            if(listener!=null){
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_AUTH_ERROR.getCode(),e.getMessage()));
            }
        }
    }
}
