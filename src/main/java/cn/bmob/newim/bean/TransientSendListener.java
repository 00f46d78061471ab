/*
 * Send callback for transient messages: it hands the message and error to the caller's listener
 * without changing the send status or writing to the database.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;

/**
 * 暂态消息的发送结果，不存DB
 */
final class TransientSendListener extends MessageListener {
    private MessageSendListener listener;
    private BmobIMMessage message;

    TransientSendListener(BmobIMConversation conversation, MessageSendListener listener, BmobIMMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void done(BmobException e) {
        listener.internalDone(message, e);
    }
}
