/*
 * Base for message bodies written into frames, plus JSON key names shared with ReceivedMessage
 * when reading pushed messages.
 */
package cn.bmob.newim.core.protocol.model;

import java.io.Serializable;

/**
 * 协议消息体的基类，toBytes()为写入数据帧的消息体
 */
public abstract class ProtocolMessage implements Serializable {

    /**
     * ReceivedMessage reads these same keys, so renaming one changes how pushed messages are
     * parsed.
     */
    public static final String KEY_TO_ID = "toId";
    public static final String KEY_MSG_TYPE = "msgType";
    public static final String KEY_CONVERSATION_TYPE = "conversationType";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_EXTRA = "extra";

    public abstract byte[] toBytes();
}
