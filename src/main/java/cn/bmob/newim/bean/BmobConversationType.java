/*
 * Fixed numeric codes for conversation kinds, read through getValue; PRIVATE is 1.
 */
package cn.bmob.newim.bean;

/**
 * 会话类型
 */
public enum BmobConversationType {
    PRIVATE(1);

    private final int value;

    BmobConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
