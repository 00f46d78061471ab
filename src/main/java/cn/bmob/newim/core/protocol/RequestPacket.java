/*
 * Outgoing frame encoder: toByteBufferList lays out length, version, type, command id and body in
 * big-endian order as the class comment describes.
 */
package cn.bmob.newim.core.protocol;

import cn.bmob.newim.core.command.CommandType;

import com.koushikdutta.async.ByteBufferList;

import java.nio.ByteBuffer;

/**
 * 发送的数据帧（两个方向相同，均为大端序）：
 * 4字节长度（其后全部字节数 = 10 + 消息体长度）、2字节版本(1)、4字节类型(CommandType的值)、4字节指令id、消息体。
 * 回复（AUTH_REPLY/HANDSKAKE_REPLY/MESSAGE_REPLY）带请求的指令id，消息体以2字节返回码开头（20000成功，见ResponseCode）。
 * 客户端的指令id为CommandManager.nextId()（short，1起递增）；服务器推送（RECEIVE_MESSAGE）的id应在short范围之外（如65536起）。
 */
public final class RequestPacket extends Packet {

    public static final short VERSION = 1;

    public RequestPacket(short cmdId, CommandType type, byte[] body) {
        super(cmdId, type, body);
    }

    public final ByteBufferList toByteBufferList() {
        // Total size is 14 header bytes plus the body; e.g. a 20-byte body gives a 34-byte frame
        // whose length field holds 30.
        ByteBuffer buffer = ByteBuffer.allocate(4 + 2 + 4 + 4 + body.length);
        // The short cmdId is widened to a 4-byte int; a new ByteBuffer is big-endian by default,
        // so no byte order is set.
        buffer.putInt(2 + 4 + 4 + body.length).putShort(VERSION).putInt(type.getValue()).putInt(cmdId).put(body);
        return new ByteBufferList(buffer.array());
    }
}
