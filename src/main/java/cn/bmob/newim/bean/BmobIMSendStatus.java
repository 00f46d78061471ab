/*
 * Send state codes kept in sendStatus: 1 while sending, 2 sent, 3 send failed, 4 when the file
 * upload failed before sending.
 */
package cn.bmob.newim.bean;

/**
 * 消息发送状态
 */
public enum BmobIMSendStatus {
    SENDING(1), SENDSUCCESS(2), SENDFAILED(3), UPLOADAILED(4);

    private final int status;

    BmobIMSendStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
