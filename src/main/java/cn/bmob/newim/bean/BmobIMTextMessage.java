/*
 * Text message whose type string is always "txt" from TEXT, whatever msgType was set.
 */
package cn.bmob.newim.bean;

/**
 * 文本消息
 */
public class BmobIMTextMessage extends BmobIMMessage {

    @Override
    public String getMsgType() {
        return BmobIMMessageType.TEXT.getType();
    }
}
