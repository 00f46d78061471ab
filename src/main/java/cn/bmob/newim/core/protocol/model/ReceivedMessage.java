/*
 * Parses a pushed or offline message JSON object into plain fields, using the key constants from
 * ProtocolMessage plus its own fromId and createTime keys. BmobIMMessage copies these fields when
 * it builds a received message.
 */
package cn.bmob.newim.core.protocol.model;

import org.json.JSONObject;

/**
 * 服务器推送的消息（离线消息的每一条也是这个结构），一个JSON对象：
 * "fromId" 发送者, "toId" 接收者, "msgType" 消息类型, "content" 内容, "extra" 附加字段（JSON文本）,
 * "conversationType" 会话类型（int）, "createTime" 服务器收到消息的时间（毫秒）。
 * 除fromId、createTime外即客户端发送的MessagePacket的各字段。
 */
public class ReceivedMessage {

    public static final String KEY_FROM_ID = "fromId";
    public static final String KEY_CREATE_TIME = "createTime";

    private String fromId;
    private String toId;
    private String msgType;
    private String content;
    private String extra;
    private int conversationType;
    private long createTime;

    public ReceivedMessage(JSONObject json) {
        // The null fallback makes an absent string key read as null rather than an empty string.
        fromId = json.optString(KEY_FROM_ID, null);
        toId = json.optString(ProtocolMessage.KEY_TO_ID, null);
        msgType = json.optString(ProtocolMessage.KEY_MSG_TYPE, null);
        content = json.optString(ProtocolMessage.KEY_CONTENT, null);
        extra = json.optString(ProtocolMessage.KEY_EXTRA, null);
        // Absent or non-numeric values become 0, so an absent conversationType reads as 0 rather
        // than PRIVATE (1), and an absent createTime as 0.
        conversationType = json.optInt(ProtocolMessage.KEY_CONVERSATION_TYPE);
        createTime = json.optLong(KEY_CREATE_TIME);
    }

    public String getFromId() { return fromId; }
    public String getToId() { return toId; }
    public String getMsgType() { return msgType; }
    public String getContent() { return content; }
    public String getExtra() { return extra; }
    public int getConversationType() { return conversationType; }
    public long getCreateTime() { return createTime; }
}
