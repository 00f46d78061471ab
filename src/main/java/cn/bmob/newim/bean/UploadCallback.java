/*
 * Continues a file message send after the upload. On success it records the remote URL, saves the
 * message locally with content "localPath&url", sends a stripped-down copy whose content is just
 * the URL, and hands the send result to ProcessSendCallback. On failure it marks the message
 * UPLOADAILED (4), saves it, and tells the listener done and then finish.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

/**
 * 文件上传回调：成功后本地存content为"本地路径&远程地址"，只把远程地址发给对方；失败则存为上传失败
 */
class UploadCallback extends BmobListener<String> {
    private BmobIMConversation conversation;
    private BmobIMMessage message;
    private String uid;
    private String local;
    private MessageSendListener listener;
    /**
     * Passed on to ProcessSendCallback; ResendUploadCallback sets it to true.
     */
    private boolean isResend;

    UploadCallback(BmobIMConversation conversation, BmobIMMessage message, String uid, String local, MessageSendListener listener) {
        this(conversation, message, uid, local, listener, false);
    }

    UploadCallback(BmobIMConversation conversation, BmobIMMessage message, String uid, String local, MessageSendListener listener, boolean isResend) {
        this.conversation = conversation;
        this.message = message;
        this.uid = uid;
        this.local = local;
        this.listener = listener;
        this.isResend = isResend;
    }

    @Override
    protected void postDone(String url, BmobException e) {
        if (e == null) {
            // Only file messages have a remoteUrl to record; for others the URL appears only in
            // the content.
            if (message instanceof BmobIMFileMessage) {
                ((BmobIMFileMessage) message).setRemoteUrl(url);
            }
            // Example: local "/sdcard/a.jpg" and url U give content "/sdcard/a.jpg&U", so the
            // local record keeps both paths.
            message.setContent(local + "&" + url);
            BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(message);
            // The outgoing copy carries only toId, msgType, extra, conversationType and the URL as
            // content, so the local path is not sent.
            BmobIMMessage sent = new BmobIMMessage();
            sent.setToId(message.getToId());
            sent.setMsgType(message.getMsgType());
            sent.setExtra(message.getExtra());
            sent.setConversationType(message.getConversationType());
            sent.setContent(url);
            // ProcessSendCallback updates the original message, not the copy, so the stored record
            // gets the final send status.
            conversation.client.sendMessage(sent, new ProcessSendCallback(conversation, isResend, message, uid, null, listener));
        } else {
            // Upload failures get their own code, distinct from a send failure (3).
            message.setSendStatus(BmobIMSendStatus.UPLOADAILED.getStatus());
            BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(message);
            // done, then finish, the same order ProcessSendCallback uses.
            listener.internalDone(message, e);
            listener.internalFinish();
        }
    }
}
