/*
 * Common fields of a protocol packet: command id, command type and raw body, all fixed at
 * construction.
 */
package cn.bmob.newim.core.protocol;

import cn.bmob.newim.core.command.CommandType;

/**
 * 数据包：指令id、类型、消息体
 */
public abstract class Packet {

    protected final short cmdId;
    protected final CommandType type;
    protected final byte[] body;

    protected Packet(short cmdId, CommandType type, byte[] body) {
        this.cmdId = cmdId;
        this.type = type;
        this.body = body;
    }

    /**
     * 类型的值
     */
    public final short getType() {
        // The type value fits a short, since CommandType codes run from 1 to 7.
        return (short) type.getValue();
    }

    public final byte[] getBody() {
        // Returns the stored array itself, so changes made by the caller affect this packet.
        return body;
    }
}
