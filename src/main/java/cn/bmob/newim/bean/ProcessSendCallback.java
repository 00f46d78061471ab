/*
 * Callback for a message send: it stores success or failure as the message's send status, writes
 * the message to the user's local database, then notifies the caller's listener, first with the
 * result and then with the finish signal.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;

/**
 * 发送结果：存为消息的发送状态，再交给调用者
 */
final class ProcessSendCallback extends MessageListener {
    private BmobIMMessage message;
    private String uid;
    private MessageSendListener listener;

    ProcessSendCallback(BmobIMConversation conversation, boolean isResend, BmobIMMessage message, String uid, String localPath, MessageSendListener listener) {
        this.message = message;
        this.uid = uid;
        this.listener = listener;
    }

    @Override
    public void done(BmobException e) {
        // No error gives SENDSUCCESS (2); any error gives SENDFAILED (3).
        message.setSendStatus((e == null ? BmobIMSendStatus.SENDSUCCESS : BmobIMSendStatus.SENDFAILED).getStatus());
        // Saved before the listener runs, so the listener sees the stored state.
        BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(message);
        listener.internalDone(message, e);
        listener.internalFinish();
    }
}
