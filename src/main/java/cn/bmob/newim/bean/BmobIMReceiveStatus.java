/*
 * Read state codes stored in receiveStatus: UNREAD is 0 and READED is 1.
 */
package cn.bmob.newim.bean;

/**
 * 消息接收状态
 */
public enum BmobIMReceiveStatus {
    UNREAD(0), READED(1);

    private final int status;

    BmobIMReceiveStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
