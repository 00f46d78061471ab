/*
 * Known message kinds, each with the type string used in messages and an int code;
 * getMessageTypeValue maps a type string back to its code.
 */
package cn.bmob.newim.bean;

/**
 * 消息类型：type为消息中的类型字符串，value小于等于0的为暂态消息
 */
public enum BmobIMMessageType {
    /**
     * Codes 1 to 5 are all positive, so none of these kinds is transient by the class rule; only
     * unknown strings map to 0.
     */
    TEXT("txt", 1), IMAGE("image", 2), VOICE("sound", 3), VIDEO("video", 4), LOCATION("location", 5);

    private final String type;
    private final int value;

    BmobIMMessageType(String type, int value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    /** 未知类型返回0（暂态） */
    public static int getMessageTypeValue(String type) {
        // Exact, case-sensitive match: "sound" gives 3, while "Sound" or null gives 0.
        for (BmobIMMessageType t : values()) {
            if (t.type.equals(type)) return t.value;
        }
        return 0;
    }
}
