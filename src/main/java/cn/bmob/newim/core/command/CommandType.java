/*
 * Frame command codes: each constant carries the 4-byte type value written into the frame header,
 * and fromValue maps a received value back.
 */
package cn.bmob.newim.core.command;

/**
 * 指令类型，value为帧头中的4字节类型值：
 * AUTH=1, AUTH_REPLY=2, HANDSKAKE=3, HANDSKAKE_REPLY=4, SEND_MESSAGE=5, MESSAGE_REPLY=6, RECEIVE_MESSAGE=7
 */
public enum CommandType {
    AUTH(1), AUTH_REPLY(2), HANDSKAKE(3), HANDSKAKE_REPLY(4), SEND_MESSAGE(5), MESSAGE_REPLY(6), RECEIVE_MESSAGE(7);

    private final int value;

    CommandType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * 未知的类型返回null
     */
    public static CommandType fromValue(int value) {
        // Linear scan over the seven constants; 6 gives MESSAGE_REPLY, while 0 or 8 gives null, so
        // callers must check for null.
        for (CommandType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
