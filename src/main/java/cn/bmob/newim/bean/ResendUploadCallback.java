/*
 * Upload callback for resending a file message; it differs from UploadCallback only by passing
 * isResend as true.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.MessageSendListener;

/**
 * 重发时的文件上传回调
 */
final class ResendUploadCallback extends UploadCallback {
    ResendUploadCallback(BmobIMConversation conversation, BmobIMMessage message, String uid, String local, MessageSendListener listener) {
        super(conversation, message, uid, local, listener, true);
    }
}
