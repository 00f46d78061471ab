/*
 * Variant for loading earlier local messages; it adds nothing to its parent, so results are
 * forwarded the same way.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.MessagesQueryListener;

/**
 * 更早的本地消息记录查询结果交给调用者
 */
final class LoadMoreMessagesCallback extends LoadMessagesCallback {
    LoadMoreMessagesCallback(BmobIMConversation conversation, MessagesQueryListener listener) {
        super(conversation, listener);
    }
}
