/*
 * Persistent message record used with greenDAO. It holds the wire fields, the local send and read
 * statuses, and foreign keys to its conversation row and sender user row, which are loaded lazily
 * through the DaoSession the DAO attaches. Incoming messages, pushed or offline JSON, go through
 * ReceivedMessage and start as sent and unread. The extra field holds JSON text, exposed as a map
 * through getExtraMap and setExtraMap.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.core.protocol.model.ReceivedMessage;
import cn.bmob.newim.db.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息表数据
 */
public class BmobIMMessage implements Serializable {

    private Long id;
    private String fromId;
    private String toId;
    private String msgType;
    private String content;
    private String extra;
    private String conversationId;
    /**
     * Int code such as BmobConversationType.PRIVATE's value 1.
     */
    private int conversationType;
    /**
     * For received messages this is the server time, and updateTime starts equal to it.
     */
    private long createTime;
    private long updateTime;
    /**
     * Holds a BmobIMSendStatus code (1 to 4); receiveStatus holds a BmobIMReceiveStatus code (0 or
     * 1).
     */
    private int sendStatus;
    private int receiveStatus;
    //所属会话的行id
    private Long ckeyId;
    //发送者BmobIMUserInfo的行id
    private Long uKeyId;

    //暂态消息：不存本地DB
    boolean isTransient;

    /**
     * transient keeps the session out of Java serialization; a deserialized message has no
     * session, so its lazy getters throw until one is set again.
     */
    private transient DaoSession daoSession;
    private BmobIMConversation bmobIMConversation;
    /**
     * Key whose row is cached in bmobIMConversation; a null value or one different from ckeyId
     * forces a reload.
     */
    private Long bmobIMConversation__resolvedKey;
    private BmobIMUserInfo bmobIMUserInfo;
    private Long bmobIMUserInfo__resolvedKey;

    public BmobIMMessage() {
    }

    /** 服务器返回的离线消息，字段同推送的消息 */
    public BmobIMMessage(JSONObject json) {
        // Offline messages share the push format, so parsing is delegated to ReceivedMessage.
        this(new ReceivedMessage(json));
    }

    /** 服务器推送的消息 */
    public BmobIMMessage(ReceivedMessage msg) {
        // Copies every field ReceivedMessage provides; id, conversationId and the row keys stay
        // unset.
        fromId = msg.getFromId();
        toId = msg.getToId();
        msgType = msg.getMsgType();
        content = msg.getContent();
        extra = msg.getExtra();
        conversationType = msg.getConversationType();
        createTime = msg.getCreateTime();
        // A received message has not been changed locally, so both times hold the server time.
        updateTime = createTime;
        // A message that arrived has been delivered, hence SENDSUCCESS (2), while receiveStatus
        // starts at UNREAD (0).
        sendStatus = BmobIMSendStatus.SENDSUCCESS.getStatus();
        receiveStatus = BmobIMReceiveStatus.UNREAD.getStatus();
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getFromId() { return fromId; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public String getToId() { return toId; }
    public void setToId(String toId) { this.toId = toId; }
    public String getMsgType() { return msgType; }
    public void setMsgType(String msgType) { this.msgType = msgType; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getConversationId() { return conversationId; }
    public void setConversationId(String conversationId) { this.conversationId = conversationId; }
    public int getConversationType() { return conversationType; }
    public void setConversationType(int conversationType) { this.conversationType = conversationType; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public int getSendStatus() { return sendStatus; }
    public void setSendStatus(int sendStatus) { this.sendStatus = sendStatus; }
    public int getReceiveStatus() { return receiveStatus; }
    public void setReceiveStatus(int receiveStatus) { this.receiveStatus = receiveStatus; }
    public Long getCkeyId() { return ckeyId; }
    public void setCkeyId(Long ckeyId) { this.ckeyId = ckeyId; }
    public Long getUKeyId() { return uKeyId; }
    public void setUKeyId(Long uKeyId) { this.uKeyId = uKeyId; }
    public boolean isTransient() { return isTransient; }
    public void setIsTransient(boolean isTransient) { this.isTransient = isTransient; }

    /** To-one relationship, resolved on first access. */
    public BmobIMConversation getBmobIMConversation() {
        // The key is read once so the check, the load and the cache all use the same value even if
        // ckeyId changes meanwhile.
        Long key = ckeyId;
        // Loads only when nothing is cached or ckeyId has changed since the last load; with ckeyId
        // 5 and a cached key of 5 the cached object is returned with no database access.
        if (bmobIMConversation__resolvedKey == null || !bmobIMConversation__resolvedKey.equals(key)) {
            // An entity never attached by the DAO cannot resolve a relation it has not already
            // cached.
            if (daoSession == null) throw new DaoException("Entity is detached from DAO context");
            BmobIMConversation conversation = daoSession.getConversationDao().load(key);
            // Object and key are written together under the lock so other synchronized code never
            // sees one without the other.
            synchronized (this) {
                bmobIMConversation = conversation;
                bmobIMConversation__resolvedKey = key;
            }
        }
        return bmobIMConversation;
    }

    /**
     * Setting the object also sets ckeyId to its row id and marks it resolved, so the next get
     * returns it without a database read; null clears both.
     */
    public void setBmobIMConversation(BmobIMConversation conversation) {
        synchronized (this) {
            bmobIMConversation = conversation;
            ckeyId = conversation == null ? null : conversation.getId();
            bmobIMConversation__resolvedKey = ckeyId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public BmobIMUserInfo getBmobIMUserInfo() {
        // Same caching scheme as the conversation relation, keyed by uKeyId and loaded through the
        // user DAO.
        Long key = uKeyId;
        if (bmobIMUserInfo__resolvedKey == null || !bmobIMUserInfo__resolvedKey.equals(key)) {
            if (daoSession == null) throw new DaoException("Entity is detached from DAO context");
            BmobIMUserInfo userInfo = daoSession.getUserDao().load(key);
            synchronized (this) {
                bmobIMUserInfo = userInfo;
                bmobIMUserInfo__resolvedKey = key;
            }
        }
        return bmobIMUserInfo;
    }

    /**
     * Like setBmobIMConversation: updates uKeyId and marks the object resolved.
     */
    public void setBmobIMUserInfo(BmobIMUserInfo userInfo) {
        synchronized (this) {
            bmobIMUserInfo = userInfo;
            uKeyId = userInfo == null ? null : userInfo.getId();
            bmobIMUserInfo__resolvedKey = uKeyId;
        }
    }

    /** extra（JSON）转成的Map，extra为空时返回null */
    public Map<String, Object> getExtraMap() {
        // Null and empty text both give null, not an empty map.
        if (extra == null || extra.length() == 0) return null;
        Map<String, Object> map = new HashMap<>();
        // Malformed JSON makes the JSONObject constructor throw before any key is copied, so the
        // caller gets an empty map rather than null.
        try {
            JSONObject json = new JSONObject(extra);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                // Values keep their org.json types, so nested objects come back as JSONObject and
                // JSON null as JSONObject.NULL.
                map.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /** Map以JSON形式保存在extra中 */
    public void setExtraMap(Map<String, Object> map) {
        // A null map clears extra; otherwise the map is written as JSON text, e.g. a map with key
        // "a" and value 1 becomes {"a":1}.
        extra = map == null ? null : new JSONObject(map).toString();
    }
}
