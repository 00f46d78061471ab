/*
 * Builds the handshake request: a HANDSKAKE command with no listener whose body is the bytes of
 * the string "h", wrapped by RequestPacket with this command's id and type.
 */
package cn.bmob.newim.core.packet;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.protocol.RequestPacket;

import com.koushikdutta.async.ByteBufferList;

/**
 * 握手请求的命令
 */
public final class HandshakeCommand extends Command {

    public HandshakeCommand(short commandId) {
        super(commandId, CommandType.HANDSKAKE,null);
    }

    @Override
    public final ByteBufferList encode() {
        byte[] bodyData = "h".getBytes();
        return new RequestPacket(getCommandId(), getType(), bodyData).toByteBufferList();
    }
}
