/*
 * A conversation row stored through a greenDAO-style DAO, plus the operations on its messages.
 * Copies made by obtain carry a client; each operation checks that client and its current uid,
 * then works through the BmobIMDBManager for that uid or through client.sendMessage. Sending
 * follows a fixed order: validate, fill ids and times, hand transient messages straight off, mark
 * as sending, save locally, notify start, upload the file if it has no remote URL, then send.
 * Results come back through the callback objects given to the client, DB manager or upload.
 */
package cn.bmob.newim.bean;

import android.text.TextUtils;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.db.dao.ConversationDao;
import cn.bmob.newim.db.dao.DaoSession;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.newim.listener.MessagesQueryListener;
import cn.bmob.newim.listener.OperationListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 会话表数据
 */
public class BmobIMConversation implements Serializable {

    /**
     * Transient, so it is lost on serialisation. It is set only by obtain; while it is null,
     * checkClient fails and each operation it guards stops.
     */
    public transient BmobIMClient client;

    /**
     * Local DB key. It is stamped on outgoing messages as CkeyId and used to query this
     * conversation's messages.
     */
    private Long id;

    //会话id
    private String conversationId;
    //会话类型
    private int conversationType;
    //会话标题
    private String conversationTitle;
    //会话头像
    private String conversationIcon;

    //未读消息数量
    private transient int unreadCount;

    //最近更新时间
    long updateTime;

    /**
     * A Boolean, so it may be null as well as true or false.
     */
    private Boolean isTop;

    //草稿字段，用于保存用户临时输入的内容
    private String draft;

    /**
     * Lazily filled cache of this conversation's messages; null means not loaded yet or reset.
     */
    private List<BmobIMMessage> messages;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ConversationDao myDao;

    public BmobIMConversation(Long id, String conversationId, int conversationType,
            String conversationTitle, String conversationIcon, int unreadCount, long updateTime,
            Boolean isTop, String draft) {
        this.id = id;
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.conversationTitle = conversationTitle;
        this.conversationIcon = conversationIcon;
        this.unreadCount = unreadCount;
        this.updateTime = updateTime;
        this.isTop = isTop;
        this.draft = draft;
    }

    public BmobIMConversation() {
    }

    public BmobIMConversation(Long id) {
        this.id = id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getConversationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public String getConversationIcon() {
        return conversationIcon;
    }

    public void setConversationIcon(String conversationIcon) {
        this.conversationIcon = conversationIcon;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Boolean getIsTop() {
        return this.isTop;
    }

    public void setIsTop(Boolean isTop) {
        this.isTop = isTop;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /**
     * 获取当前会话下的所有消息
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<BmobIMMessage> getMessages() {
        // The query runs outside the lock and only the first result is kept. Two threads may both
        // query, but they end up sharing one list.
        if (messages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<BmobIMMessage> messagesNew = daoSession.getMessageDao()._queryBmobIMConversation_Messages(id);
            synchronized (this) {
                if (messages == null) {
                    messages = messagesNew;
                }
            }
        }
        return messages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMessages() {
        messages = null;
    }

    /**
    * Convenient call for the DAO's delete.
    * Entity must attached to an entity context.
    */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
    * Convenient call for the DAO's update.
    * Entity must attached to an entity context.
    */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
    * Convenient call for the DAO's refresh.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Sets updateTime to now and leaves id null, so obtain later resolves the id from the stored
     * row.
     */
    public BmobIMConversation(
            int conversationType,
            String conversationId,
            String conversationTitle,
            String conversationIcon) {
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.conversationTitle = conversationTitle;
        this.conversationIcon = conversationIcon;
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * 通过查询获取该会话对象
     */
    public static BmobIMConversation obtain(BmobIMClient client, BmobIMConversation conversation) {
        // Copies only id, conversationId, type, title and icon. Unread count, time, top flag and
        // draft are not copied, and no DAO session is set. When id is null it takes the id of the
        // stored conversation with the same conversationId, so a stored row must exist, because
        // the lookup result is dereferenced.
        BmobIMConversation copy = new BmobIMConversation();
        copy.client = client;
        Long id=conversation.getId();
        if(id==null){
            BmobIMConversation stored = client.getConversation(conversation.getConversationId());
            id=stored.getId();
        }
        copy.setId(id);
        copy.setConversationId(conversation.getConversationId());
        copy.setConversationType(conversation.getConversationType());
        copy.setConversationTitle(conversation.getConversationTitle());
        copy.setConversationIcon(conversation.getConversationIcon());
        return copy;
    }


    /**
     * 检查client及当前用户id是否为空
     */
    private boolean checkClient(BmobListener listener) {
        // Returns true only when a client is set and its current uid is non-empty. Otherwise it
        // reports ERROR_SDK_PARAMS_NULL through the listener's internalDone, or just logs it when
        // no listener is given.
        boolean isConnected = false;
        if (client == null) {
            if (listener != null) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), "client disconnect"));
            } else {
                IMLogger.info("client disconnect");
            }
        } else if (TextUtils.isEmpty(client.getCurrentUid())) {
            if (listener != null) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), "uid is null"));
            } else {
                IMLogger.info("uid is null");
            }
        } else {
            isConnected = true;
        }
        return isConnected;
    }


    /**
     * Checks run in order and stop at the first failure, each reported through the listener, which
     * therefore must not be null. Text-type or transient messages need non-blank content shorter
     * than 100 * 1024 = 102400 characters, so a 102400-character text is rejected. File messages
     * need a remote URL or a local path, and a given local path must exist even when a URL is also
     * set. Finally the type string must be non-empty.
     */
    private boolean checkMessage(BmobIMMessage msg, BmobListener listener) {
        boolean result = true;
        if (BmobIMMessageType.getMessageTypeValue(msg.getMsgType()) == 1 || msg.isTransient) {
            //文本消息的判断
            String content = msg.getContent();
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_MESSAGE_NULL.getCode(), ResponseCode.ERROR_SDK_MESSAGE_NULL.getMessage()));
                return false;
            }

            if (content.length() >= 100 * 1024) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_TOO_LARGET_CONTENT.getCode(), ResponseCode.ERROR_SDK_TOO_LARGET_CONTENT.getMessage()));
                return false;
            }
        }

        // isAssignableFrom on the runtime class acts like instanceof: it matches BmobIMFileMessage
        // and all its subclasses.
        if (BmobIMFileMessage.class.isAssignableFrom(msg.getClass())) {
            BmobIMFileMessage fileMsg = (BmobIMFileMessage) msg;

            //文件消息判断
            //1、先判断网址
            if (TextUtils.isEmpty(fileMsg.getRemoteUrl()) && TextUtils.isEmpty(fileMsg.getLocalPath())) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_FILE_MESSAGE_NULL.getCode(), ResponseCode.ERROR_SDK_FILE_MESSAGE_NULL.getMessage()));
                return false;
            } else {
                //检查本地文件是否存在
                if((!TextUtils.isEmpty(fileMsg.getLocalPath()))
                        && (!new File(fileMsg.getLocalPath()).exists())){
                    listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_FILE_NOT_EXIST.getCode(), ResponseCode.ERROR_SDK_FILE_NOT_EXIST.getMessage()));
                    return false;
                }
            }
        }

        if (TextUtils.isEmpty(msg.getMsgType())) {
            listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_MESSAGE_TYPE_NULL.getCode(), ResponseCode.ERROR_SDK_MESSAGE_TYPE_NULL.getMessage()));
            result = false;
        }

        return result;
    }

    /**
     * 发送消息-同步
     * 大致流程同sendMessage
     */
    public BmobIMMessage sendMessage(BmobIMMessage message) {
        // Blocks the calling thread until SyncSendListener releases the latch. If the wait is
        // interrupted, the thread's interrupt flag is set again and whatever result.t holds is
        // returned, possibly null.
        final CountDownLatch latch = new CountDownLatch(1);
        final OperationListener.Result<BmobIMMessage> result = new OperationListener.Result<>();
        // Called on the main thread, this blocks it for the whole send, including any file upload.
        sendMessage(message, new SyncSendListener(this, result, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return result.t;
    }

    /**
     * 异步方式
     * 每次一条消息的推送，步骤为：
     * 1）先返回一个开始状态的回调
     * 2）处理消息附件中的文件消息
     * 3）处理消息本身
     * 4）返回处理结果的状态
     */
    public void sendMessage(final BmobIMMessage message, final MessageSendListener listener) {
        // The message is validated before the client; either failure reports to the listener and
        // stops before anything is changed or saved.
        if (!checkMessage(message, listener)) return;

        if (!checkClient(listener)) return;

        // create stateful msg
        final String uid = client.getCurrentUid();
        // fromId is only filled when empty. If either timestamp is 0, both are reset to now.
        if (TextUtils.isEmpty(message.getFromId())) {
            message.setFromId(uid);
        }
        if (message.getCreateTime() == 0 || message.getUpdateTime() == 0) {
            message.setCreateTime(System.currentTimeMillis());
            message.setUpdateTime(System.currentTimeMillis());
        }
        // The conversation id is used as the recipient id, so a message always goes to the
        // conversation it is sent through.
        message.setToId(conversationId);
        message.setConversationId(conversationId);
        message.setConversationType(conversationType);

        // Transient messages leave here: they get no send status, no keys and no local DB row.
        if (justExcuteSend(message, listener)) return;

        // Own messages are stored as already read. CkeyId links the row to this conversation;
        // UKeyId is the id of the cached user record for the sender, with blank name and avatar as
        // the fallback.
        message.setSendStatus(BmobIMSendStatus.SENDING.getStatus());
        message.setReceiveStatus(BmobIMReceiveStatus.READED.getStatus());
        message.setCkeyId(id);
        message.setUKeyId(client.getCacheUserInfo(uid, new BmobIMUserInfo(uid, "", "")).getId());

        String local = null;
        // get local & fit_size
        if (BmobIMFileMessage.class.isAssignableFrom(message.getClass())) {
            BmobIMFileMessage fileMsg = (BmobIMFileMessage) message;
            String url = fileMsg.getRemoteUrl();
            if (TextUtils.isEmpty(url)) {
                local = fileMsg.getLocalPath();
                //暂时将文件路径保存起来
                message.setContent(local);
            } else {
                message.setContent(fileMsg.getRemoteUrl());
            }
            fileMsg.setExtraMap(createExtra(fileMsg.getExtraMap(), fileMsg));
        } else {
            // Location messages send their address as content and their metadata through the
            // extra.
            if(BmobIMLocationMessage.class.isAssignableFrom(message.getClass())){
                BmobIMLocationMessage locationMsg = (BmobIMLocationMessage) message;
                message.setContent(locationMsg.getAddress());
                locationMsg.setExtraMap(createExtra(locationMsg.getExtraMap(), locationMsg));
            }
        }
        IMLogger.debug("local:" + local);
        //1、保存消息到本地DB
        BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(message);

        //通知开始发送
        listener.internalStart(message);

        //2、判断是否需要先上传
        if (BmobIMFileMessage.class.isAssignableFrom(message.getClass())) {
            BmobIMFileMessage fileMsg = (BmobIMFileMessage) message;
            if (TextUtils.isEmpty(fileMsg.getRemoteUrl())) {
                fileMsg.upload(new UploadCallback(this, message, uid, local, listener));
            } else {
                processSend(false, uid, null, message, listener);
            }
        } else {
            processSend(false, uid, null, message, listener);
        }
    }
    /**
     * 创建附加字段
     */
    private Map<String, Object> createExtra(Map<String, Object> originExtra, BmobIMMessage message) {
        // Builds a new map from the original extra, then overwrites its "metaData" with the one
        // the message computes. The cast is chosen by type string, so the message's class must
        // match its type. For example, an audio message with duration 4 gives an extra holding
        // metaData {duration: 4.0} beside the caller's own keys.
        Map<String, Object> newExtra = new HashMap<>();
        if (originExtra != null) {
            newExtra.putAll(originExtra);
        }
        Map<String, Object> metaData = null;
        if (message.getMsgType().equals(BmobIMMessageType.IMAGE.getType())) {
            metaData = ((BmobIMImageMessage) message).getFileMetaData();
        } else if (message.getMsgType().equals(BmobIMMessageType.VOICE.getType())) {
            metaData = ((BmobIMAudioMessage) message).getFileMetaData();
        } else if (message.getMsgType().equals(BmobIMMessageType.VIDEO.getType())) {
            metaData = ((BmobIMVideoMessage) message).getFileMetaData();
        } else if (message.getMsgType().equals(BmobIMMessageType.LOCATION.getType())) {
            metaData = ((BmobIMLocationMessage) message).getMetaData();
        }
        if (metaData != null && metaData.containsKey("metaData")) {
            newExtra.put("metaData", metaData.get("metaData"));
        }
        return newExtra;
    }
    /**
     * 重发消息，如果是文件类型的消息，重新判断SendStatus
     */
    public void resendMessage(final BmobIMMessage message, MessageSendListener listener) {
        // Skips checkMessage. A file message whose upload failed is uploaded again from its
        // content, which is the local path saved by sendMessage, and ResendUploadCallback finishes
        // it. A file message in any state other than upload-failed or send-failed is ignored and
        // its listener is never called. Non-file messages are always resent.
        if (!checkClient(listener))
            return;
        final String uid = client.getCurrentUid();
        if (BmobIMFileMessage.class.isAssignableFrom(message.getClass())) {
            if (message.getSendStatus() == BmobIMSendStatus.UPLOADAILED.getStatus()) {//上传失败,重新上传
                String local = message.getContent();
                IMLogger.debug("resendMessage-->local：" + local);
                BmobIMFileMessage fileMsg = new BmobIMFileMessage(local);
                fileMsg.upload(new ResendUploadCallback(this, message, uid, local, listener));
                return;
            } else if (message.getSendStatus() != BmobIMSendStatus.SENDFAILED.getStatus()) {//非发送失败的状态，不处理
                return;
            }
        }

        processSend(true, uid, null, message, listener);
    }

    /**
     * 主要用于不需要经过本地数据库的消息
     * @return 是否已作为临时消息直接发送
     */
    private boolean justExcuteSend(BmobIMMessage message, MessageSendListener listener) {
        // Returns true when the message was handed to the client as transient, so the caller must
        // stop; a false result means the normal stored path should continue.
        boolean result = false;
        if (message.isTransient()) {//临时消息
            client.sendMessage(message, new TransientSendListener(this, listener, message));
            result = true;
        }
        return result;
    }

    /**
     * Every caller in this class passes a null localPath.
     */
    final void processSend(boolean isResend, String uid, String localPath, BmobIMMessage message, MessageSendListener listener) {
        client.sendMessage(message, new ProcessSendCallback(this, isResend, message, uid, localPath, listener));
    }

    /**
     * 查询消息
     */
    public void queryMessages(BmobIMMessage msg, int limit, MessagesQueryListener listener) {
        // A null message or a createTime of 0 or less loads the latest page; otherwise the page is
        // anchored at that message's createTime.
        if (msg == null || msg.getCreateTime() <= 0) {
            loadMessages(limit, listener);
        } else {
            loadMoreMessages(msg.getCreateTime(), limit, listener);
        }
    }

    /**
     * 获取历史消息
     */
    private void loadMessages(int limit, MessagesQueryListener listener) {
        if (!checkClient(listener)) return;
        final String uid = client.getCurrentUid();
        BmobIMDBManager.getInstance(uid).loadMessages(conversationId, limit, new LoadMessagesCallback(this, listener));
    }

    private void loadMoreMessages(long time, int limit, MessagesQueryListener listener) {
        if (!checkClient(listener)) return;
        final String uid = client.getCurrentUid();
        BmobIMDBManager.getInstance(uid).loadMoreMessages(conversationId, time, limit, new LoadMoreMessagesCallback(this, listener));
    }

    /**
     * 删除消息-本地数据缓存
     */
    public void deleteMessage(BmobIMMessage message) {
        // Does nothing, silently, when the client or uid is missing.
        if (checkClient(null)) {
            final String uid = client.getCurrentUid();
            BmobIMDBManager.getInstance(uid).deleteMessage(message);
        }
    }

    /**
     * 删除多个消息
     */
    public void deleteBatchMessage(List<BmobIMMessage> messages) {
        if (checkClient(null)) {
            final String uid = client.getCurrentUid();
            BmobIMDBManager.getInstance(uid).deleteBatchMessages(messages);
        }
    }

    /**
     * 清空该会话下的消息
     * @param keepConversation 是否保留该会话
     */
    public void clearMessage(boolean keepConversation) {
        clearMessage(keepConversation, null);
    }
    /**
     * 清空该会话下的消息
     */
    public void clearMessage() {
        // Same as clearMessage(true): the conversation row is kept.
        clearMessage(true);
    }

    /**
     * Clears the messages first, then deletes the conversation row only when keepConversation is
     * false. A non-null listener is told of success after both DB calls return.
     */
    public void clearMessage(boolean keepConversation, MessageListener listener) {
        if (!checkClient(listener)) return;
        final String uid = client.getCurrentUid();
        BmobIMDBManager.getInstance(uid).clearMessage(conversationId);
        if (!keepConversation) {
            BmobIMDBManager.getInstance(uid).deleteConversation(conversationId);
        }
        if (listener != null) {
            listener.internalDone(null);
        }
    }

    /**
     * 更新该条消息的接收状态为已读
     */
    public void updateReceiveStatus(BmobIMMessage message) {
        // Unlike the other operations, this one skips checkClient, so client must already be set.
        message.setReceiveStatus(BmobIMReceiveStatus.READED.getStatus());
        final String uid = client.getCurrentUid();
        BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(message);
    }

    /**
     * 将该会话所有未读的消息设置为已读
     */
    public void updateLocalCache() {
        // Marks every unread message of this conversation as read in the local DB; does nothing
        // when the client or uid is missing.
        if (checkClient(null)) {
            final String uid = client.getCurrentUid();
            BmobIMDBManager.getInstance(uid).updateReceiveStatus(conversationId);
        }
    }
}
