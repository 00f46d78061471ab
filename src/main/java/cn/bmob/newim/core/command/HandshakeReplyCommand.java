package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.protocol.Packet;
import cn.bmob.newim.core.packet.Command;
import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * Handles the server's reply to the handshake request.
 */
public class HandshakeReplyCommand implements CommandHandler {

    /**
     * get the packet type which match this command
     */
    @Override
    public final short getCommandType() {
        return packet.getType();
    }

    private Packet packet;

    @Override
    public final void handle(Context context, AsyncNetworkSocket socket, Command command) {
        packet = command.getSession();
        // A body shorter than two bytes throws and is only logged; nothing is reported back to a
        // caller.
        try {
            // the first two bytes of the body hold the response code
            byte[] body = packet.getBody();
            byte[] codeBytes = new byte[2];
            for (int i = 0; i < 2; i++) {
                codeBytes[i] = body[i];
            }
            int code = ImUtils.bytesToInt(codeBytes);
            ResponseCode responseCode = ResponseCode.fromCode(code);
            // Compared on the raw code, since fromCode gives null for an unknown code; either
            // outcome is only logged.
            if (code == ResponseCode.SUCCESS.getCode()) {
                IMLogger.i("handshakeReply success:" + code);
            } else {
                IMLogger.e("handshakeReply error："+code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMLogger.e("解析handshakeReply出错："+e);
        }
    }
}
