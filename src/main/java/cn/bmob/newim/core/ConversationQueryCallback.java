/*
 * Receives a conversation from a database query and caches it in the client's conversation map
 * under its id, replacing any earlier entry with that id. It then passes the conversation to the
 * listener if one was given.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.ConversationListener;

/**
 *
 * Description :查询会话的回调接口
 *
 */
final class ConversationQueryCallback implements BmobIMDBManager.DBQueryCallback {
    private BmobIMClient client;
    private ConversationListener listener;

    ConversationQueryCallback(BmobIMClient client, ConversationListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public final void done(BmobIMConversation conversation) {
        client.conversations.put(conversation.getConversationId(), conversation);
        if (listener != null) {
            listener.internalDone(conversation, null);
        }
    }
}
