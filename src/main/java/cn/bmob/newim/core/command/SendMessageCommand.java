/*
 * Completes a send-message request by reading the two-byte status code at the start of the reply
 * body. On success the MessageListener from the command gets a null error; on any other code it
 * gets a BmobException that carries the raw code. The packet and listener fields are replaced on
 * each call to handle.
 */
package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.protocol.Packet;
import cn.bmob.newim.core.packet.Command;
import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * Handles the server's reply to a sent message.
 */
public class SendMessageCommand implements CommandHandler {

    /**
     * get the packet type which match this command
     */
    @Override
    public final short getCommandType() {
        return packet.getType();
    }

    private Packet packet;
    private MessageListener listener;

    @Override
    public final void handle(Context context, AsyncNetworkSocket socket, Command command) {
        packet = command.getSession();
        listener = (MessageListener) command.getListener();
        try {
            // the first two bytes of the body hold the response code
            byte[] body = packet.getBody();
            // A body shorter than two bytes throws here; that failure is only logged, and the
            // listener is not called.
            byte[] codeBytes = new byte[2];
            for (int i = 0; i < 2; i++) {
                codeBytes[i] = body[i];
            }
            int code = ImUtils.bytesToInt(codeBytes);
            // This is null for codes outside the enum and is used only for the description text.
            // For example, 20203 gives ERROR_SEND_MESSAGE_PARAMS and its text.
            ResponseCode responseCode = ResponseCode.fromCode(code);
            if(code == ResponseCode.SUCCESS.getCode()) {
                if(listener!=null){
                    listener.internalDone(null);
                }
            }else{
                if(listener!=null){
                    listener.internalDone(new BmobException(code, ResponseCode.describe(responseCode)));
                }
            }
        } catch (Exception e) {
            IMLogger.e("解析 sendMessage 出错："+e);
        }
    }
}
