/*
 * Adapter that passes a local message query result from the database manager to the caller's
 * MessagesQueryListener through internalDone.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.MessagesQueryListener;
import cn.bmob.v3.exception.BmobException;

import java.util.List;

/**
 * 本地消息记录查询结果交给调用者
 */
class LoadMessagesCallback implements BmobIMDBManager.DBQueryListener {
    private MessagesQueryListener listener;

    LoadMessagesCallback(BmobIMConversation conversation, MessagesQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public void done(List<BmobIMMessage> list, BmobException e) {
        // List and error are forwarded as given, with no filtering or sorting.
        listener.internalDone(list, e);
    }
}
