/*
 * Concrete packet built from a parsed incoming frame; it adds nothing to Packet.
 */
package cn.bmob.newim.core.packet;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.protocol.Packet;

/**
 * 从收到的数据帧解析出的数据包
 */
public final class PacketBody extends Packet {

    public PacketBody(short cmdId, CommandType type, byte[] body) {
        super(cmdId, type, body);
    }
}
