/*
 * Gives each user id its own SQLite cache file, named uid plus ".db", used through greenDAO
 * sessions for user info, conversations and messages. getInstance keeps one manager per uid in a
 * static map, built from BmobIM.appContext. Each query or write opens a new DaoSession on the
 * shared DevOpenHelper, readable or writable as needed. clear closes the helper and removes the
 * manager, and after that every method fails in checkInitialized. Messages belong to conversations
 * through the conversation id, and read state is kept in each message's receive status.
 */
package cn.bmob.newim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMReceiveStatus;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.db.dao.ConversationDao;
import cn.bmob.newim.db.dao.DaoMaster;
import cn.bmob.newim.db.dao.DaoSession;
import cn.bmob.newim.db.dao.MessageDao;
import cn.bmob.newim.db.dao.UserDao;
import cn.bmob.v3.exception.BmobException;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存DB管理器
 */
public class BmobIMDBManager {

    /** 会话查询/创建的回调 */
    public interface DBQueryCallback {
        /**
         * Called with the stored conversation, or with the argument after it has been inserted and
         * given its new row id.
         */
        void done(BmobIMConversation conversation);
    }

    /** 消息查询的回调 */
    public interface DBQueryListener {
        /**
         * loadMoreMessages always passes a null exception and the page in oldest-first order.
         */
        void done(List<BmobIMMessage> list, BmobException e);
    }

    /**
     * Non-null from construction until clear; checkInitialized tests it to tell a live manager
     * from a cleared one.
     */
    private DaoMaster.DevOpenHelper helper;
    private Context context;
    private String uid = null;

    /**
     * Keyed by uid. clear removes the entry, so a later getInstance for that uid builds a new
     * manager.
     */
    private static HashMap<String, BmobIMDBManager> instances = new HashMap<>();

    private BmobIMDBManager(Context context, String uid) {

        // A null context means the app context was never set, and throwing here keeps a manager
        // without a helper out of the map.
        if (context == null)
            throw new IllegalArgumentException("please call BmobIM.init(context) in your application");

        // On a new object this.context is still null, so the first test is true and the uid
        // comparison is never evaluated. clear does nothing here because helper is still null.
        if (this.context != context || !this.uid.equals(uid)) {
            clear();
            this.context = context;
            this.uid = uid;
            // Example: uid "abc" opens the database file "abc.db".
            String dbName = uid + ".db";
            helper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
    }

    /**
     * Returns the cached manager for uid, or creates and caches one. A null uid works as a map key
     * too and gives the file name "null.db".
     */
    public static BmobIMDBManager getInstance(String uid) {
        BmobIMDBManager manager = instances.get(uid);
        if (manager == null) {
            manager = new BmobIMDBManager(BmobIM.appContext, uid);
            instances.put(uid, manager);
        }
        return manager;
    }

    /**
     * After clear, every query or write on this manager throws from checkInitialized. The manager
     * also leaves the instances map, so the next getInstance for its uid opens a new one.
     */
    public void clear() {
        // Guarded by helper, so a second clear does nothing. instances.remove must run before uid
        // is set to null, since uid is the map key.
        if (helper != null) {
            instances.remove(uid);
            helper.close();
            helper = null;
            context = null;
            uid = null;
        }
    }

    public String getUid() {
        return uid;
    }

    private DaoSession openReadableSession() {
        // checkInitialized must come first, or a cleared manager would fail with a
        // NullPointerException on helper instead of the init message.
        checkInitialized();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Each call wraps the helper's database in a new DaoMaster and DaoSession, and nothing is
        // kept between calls.
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    private DaoSession openWritableSession() {
        checkInitialized();
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    private void checkInitialized() {
        if (helper == null) {
            throw new RuntimeException("请初始化db");
        }
    }

    public List<BmobIMUserInfo> getAllUserInfo() {
        UserDao dao = openReadableSession().getUserDao();
        // Newest rows first, ordered by descending row id.
        QueryBuilder<BmobIMUserInfo> builder = dao.queryBuilder().orderDesc(UserDao.Properties.Id);
        return builder.list();
    }

    public long insertOrUpdateUserInfo(BmobIMUserInfo user) {
        // Returns the row id. A user whose key already exists replaces that row.
        return openWritableSession().getUserDao().insertOrReplace(user);
    }

    public void insertBatchUserInfo(List<BmobIMUserInfo> list) {
        // A null or empty list is skipped. Otherwise all rows are written in one transaction.
        if (list != null && list.size() > 0) {
            openWritableSession().getUserDao().insertOrReplaceInTx(list);
        }
    }

    public BmobIMUserInfo getUserInfo(String uid) {
        UserDao userDao = openReadableSession().getUserDao();
        Query<BmobIMUserInfo> query = userDao.queryBuilder().where(
                UserDao.Properties.UserId.eq(uid)).build();
        // Null when no row has this user id; unique throws if more than one does.
        return query.unique();
    }

    public long insertOrReplaceConversation(BmobIMConversation conversation) {
        return openWritableSession().getConversationDao().insertOrReplace(conversation);
    }

    /**
     * Looks up by conversation id. If none is found it inserts the argument and stores the new row
     * id on it; otherwise it returns the stored copy and does not write the argument. Any callback
     * runs on the calling thread with the same object that is returned.
     */
    public BmobIMConversation getOrCreateConversation(BmobIMConversation conversation, DBQueryCallback callback) {
        String cid = conversation.getConversationId();
        BmobIMConversation conv = getConversation(cid);
        if (conv == null) {
            long id = insertOrReplaceConversation(conversation);
            conversation.setId(id);
        } else {
            conversation = conv;
        }
        if (callback != null)
            callback.done(conversation);
        return conversation;
    }

    public BmobIMMessage getLastMessage(String conversationId) {
        BmobIMConversation conversation = getConversation(conversationId);
        // 会话不存在时没有最后一条消息
        if (conversation == null) {
            return null;
        }
        // Returns the first entry of the conversation's messages relation, or null when the list
        // is null or empty.
        List<BmobIMMessage> messages = conversation.getMessages();
        if (messages != null && messages.size() > 0) {
            return messages.get(0);
        } else {
            return null;
        }
    }

    public BmobIMConversation getConversation(String conversationId) {
        ConversationDao conversationDao = openReadableSession().getConversationDao();
        // Matches on the conversation id string, not the row id.
        Query<BmobIMConversation> query = conversationDao.queryBuilder().where(ConversationDao.Properties.ConversationId.eq(conversationId)).build();
        return query.unique();
    }

    public List<BmobIMConversation> getAllConversation() {
        ConversationDao conversationDao = openReadableSession().getConversationDao();
        // Most recently updated conversations first.
        QueryBuilder<BmobIMConversation> builder = conversationDao.queryBuilder().orderDesc(ConversationDao.Properties.UpdateTime);
        return builder.list();
    }

    public void deleteConversation(BmobIMConversation conversation) {
        // Deletes the row by entity key, then removes that conversation's messages by its
        // conversation id.
        openWritableSession().getConversationDao().delete(conversation);
        clearMessage(conversation.getConversationId());
    }

    public void deleteConversation(String conversationId) {
        // Messages go first, then every conversation row with this id, deleted in bulk without
        // loading the rows.
        clearMessage(conversationId);
        openWritableSession().getConversationDao().queryBuilder().where(ConversationDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void clearAllConversion() {
        // Only conversations are deleted; their messages stay until clearMessage or
        // clearAllMessage removes them.
        openWritableSession().getConversationDao().deleteAll();
    }

    public BmobIMMessage getMessage(String conversationId, long time) {
        MessageDao messageDao = openReadableSession().getMessageDao();
        // A message is found by conversation id plus creation time; unique throws if two messages
        // share both.
        Query<BmobIMMessage> query = messageDao.queryBuilder().where(
                MessageDao.Properties.ConversationId.eq(conversationId), MessageDao.Properties.CreateTime.eq(time)).build();
        return query.unique();
    }

    public void insertBatchMessages(List<BmobIMMessage> list) {
        // All rows in one transaction. updateReceiveStatus uses this to write read flags back.
        openWritableSession().getMessageDao().insertOrReplaceInTx(list);
    }

    public long insertOrUpdateMessage(BmobIMMessage message) {
        // Returns the row id; a message with an existing key replaces that row.
        return openWritableSession().getMessageDao().insertOrReplace(message);
    }

    /**
     * 删除跟某个用户的所有消息，适用私聊。
     */
    public void deletePrivateMessage(String toId) {
        // Matches only the ToId column, across all conversations.
        openWritableSession().getMessageDao().queryBuilder().where(MessageDao.Properties.ToId.eq(toId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteMessage(BmobIMMessage message) {
        openWritableSession().getMessageDao().delete(message);
    }

    public void deleteBatchMessages(List<BmobIMMessage> list) {
        openWritableSession().getMessageDao().deleteInTx(list);
    }

    public boolean containMessage(BmobIMMessage message) {
        MessageDao messageDao = openReadableSession().getMessageDao();
        // Uses the same conversation id plus create time match as getMessage, but counts instead
        // of loading, so duplicates give true rather than an exception.
        QueryBuilder<BmobIMMessage> builder = messageDao.queryBuilder()
                .where(MessageDao.Properties.ConversationId.eq(message.getConversationId())
                        , MessageDao.Properties.CreateTime.eq(message.getCreateTime()));
        return builder.count() > 0;
    }

    public void clearMessage(String conversationTag) {
        // conversationTag is compared with the ConversationId column.
        openWritableSession().getMessageDao().queryBuilder().where(MessageDao.Properties.ConversationId.eq(conversationTag))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void clearAllMessage() {
        openWritableSession().getMessageDao().deleteAll();
    }

    public void loadMessages(String conversationTag, int limit, DBQueryListener listener) {
        // Marks the conversation's unread messages as read before loading, so the first page
        // carries the read status and getUnReadCount for it becomes 0.
        updateReceiveStatus(conversationTag);
        loadMoreMessages(conversationTag, 0, limit, listener);
    }

    /**
     * The listener must be non-null; it is called on the calling thread before this method
     * returns.
     */
    public void loadMoreMessages(String conversationTag, long beforeTime, int limit, DBQueryListener listener) {
        QueryBuilder<BmobIMMessage> builder = openReadableSession().getMessageDao().queryBuilder();
        // beforeTime is a createTime cursor, and any value of 0 or below means the first page.
        if (beforeTime > 0) {
            // 后续加载：只查创建时间早于beforeTime的消息
            builder.where(MessageDao.Properties.ConversationId.eq(conversationTag),
                    MessageDao.Properties.CreateTime.lt(beforeTime));
        } else {
            // 首次加载：beforeTime = 0
            builder.where(MessageDao.Properties.ConversationId.eq(conversationTag));
        }
        // The query runs only at list(), so the descending order set below still applies to this
        // limit.
        builder.limit(limit);

        // Takes the newest limit rows, then reverses them to oldest first. For example, with times
        // 1 to 10 and limit 3, the first page is 8, 9, 10, and beforeTime 8 then gives 5, 6, 7.
        builder.orderDesc(MessageDao.Properties.CreateTime);
        List<BmobIMMessage> list = builder.list();
        Collections.reverse(list);
        listener.done(list, null);
    }

    public void updateReceiveStatus(String conversationId) {
        // Loads this conversation's UNREAD messages, sets each one not already READED to READED
        // and writes them back in one transaction. When there are no unread rows nothing is
        // written.
        List<BmobIMMessage> list = openReadableSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.ConversationId.eq(conversationId),
                        MessageDao.Properties.ReceiveStatus.eq(BmobIMReceiveStatus.UNREAD.getStatus())).list();
        if (list != null && list.size() > 0) {
            int length = list.size();
            List<BmobIMMessage> updateList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                BmobIMMessage msg = list.get(i);
                if (msg.getReceiveStatus() != BmobIMReceiveStatus.READED.getStatus()) {
                    msg.setReceiveStatus(BmobIMReceiveStatus.READED.getStatus());
                    updateList.add(msg);
                }
            }
            // 批量更新数据
            insertBatchMessages(updateList);
        }
    }

    /**
     * 获取会话中消息的总数目
     */
    public long getMessageCount(String conversationId) {
        // Counts in the database without loading any rows.
        return openReadableSession().getMessageDao().queryBuilder().where(MessageDao.Properties.ConversationId.eq(conversationId)).count();
    }

    /**
     * 获取未读消息数目
     */
    public long getUnReadCount(String conversationTag) {
        // conversationTag is the conversation id.
        return openReadableSession().getMessageDao().queryBuilder().
                where(MessageDao.Properties.ConversationId.eq(conversationTag),
                        MessageDao.Properties.ReceiveStatus.eq(BmobIMReceiveStatus.UNREAD.getStatus())).count();
    }

    /**
     * 获取所有的未读消息数目
     */
    public long getAllUnReadCount() {
        // Counts UNREAD messages across all conversations in this uid's database.
        return openReadableSession().getMessageDao().queryBuilder().
                where(MessageDao.Properties.ReceiveStatus.eq(BmobIMReceiveStatus.UNREAD.getStatus())).count();
    }
}
