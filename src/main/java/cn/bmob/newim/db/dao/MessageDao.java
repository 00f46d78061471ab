/*
 * Maps BmobIMMessage objects to and from rows of the MESSAGE table for greenDAO. Properties
 * assigns each column an ordinal; bindValues writes field values into statement parameter ordinal
 * + 1, and readEntity reads them back from cursor column offset + ordinal, so all three must stay
 * aligned. After an insert the new row id is written into the entity, and every attached entity is
 * given this DAO's session. A to-many query lists one conversation's messages by CkeyId.
 */
package cn.bmob.newim.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bmob.newim.bean.BmobIMMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * 消息表（MESSAGE）的DAO
 */
public class MessageDao extends AbstractDao<BmobIMMessage, Long> {

    /**
     * Also used by DaoMaster in its CREATE and DROP statements.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Each ordinal equals the column's position in DaoMaster's CREATE statement; the fourth
     * argument marks Id as the primary key, mapped to the _id column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FromId = new Property(1, String.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(2, String.class, "toId", false, "TO_ID");
        public final static Property MsgType = new Property(3, String.class, "msgType", false, "MSG_TYPE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Extra = new Property(5, String.class, "extra", false, "EXTRA");
        public final static Property ConversationId = new Property(6, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property ConversationType = new Property(7, int.class, "conversationType", false, "CONVERSATION_TYPE");
        public final static Property CreateTime = new Property(8, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(9, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property SendStatus = new Property(10, int.class, "sendStatus", false, "SEND_STATUS");
        public final static Property ReceiveStatus = new Property(11, int.class, "receiveStatus", false, "RECEIVE_STATUS");
        /**
         * CkeyId and UKeyId are boxed Long: an unset value is stored as NULL and comes back as
         * null through readKey.
         */
        public final static Property CkeyId = new Property(12, Long.class, "ckeyId", false, "CKEY_ID");
        public final static Property UKeyId = new Property(13, Long.class, "uKeyId", false, "U_KEY_ID");
    }

    /**
     * Kept so attachEntity can hand it to each entity.
     */
    private DaoSession daoSession;

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BmobIMMessage entity) {
        // Clearing first makes any parameter skipped by a null-safe helper NULL rather than a
        // value left from an earlier binding.
        stmt.clearBindings();
        // A null id leaves _id NULL, so SQLite assigns the next key on insert.
        DaoMaster.bindLong(stmt, 1, entity.getId());
        DaoMaster.bindString(stmt, 2, entity.getFromId());
        DaoMaster.bindString(stmt, 3, entity.getToId());
        DaoMaster.bindString(stmt, 4, entity.getMsgType());
        DaoMaster.bindString(stmt, 5, entity.getContent());
        DaoMaster.bindString(stmt, 6, entity.getExtra());
        DaoMaster.bindString(stmt, 7, entity.getConversationId());
        // Indexes 8 to 12 hold primitive fields, which cannot be null, matching the NOT NULL
        // columns.
        stmt.bindLong(8, entity.getConversationType());
        stmt.bindLong(9, entity.getCreateTime());
        stmt.bindLong(10, entity.getUpdateTime());
        stmt.bindLong(11, entity.getSendStatus());
        stmt.bindLong(12, entity.getReceiveStatus());
        DaoMaster.bindLong(stmt, 13, entity.getCkeyId());
        DaoMaster.bindLong(stmt, 14, entity.getUKeyId());
    }

    @Override
    protected void attachEntity(BmobIMMessage entity) {
        super.attachEntity(entity);
        // After the base attach, the entity receives this DAO's session through __setDaoSession.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Checking isNull first keeps a NULL column as null rather than turning it into a number.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected BmobIMMessage readEntity(Cursor cursor, int offset) {
        BmobIMMessage entity = new BmobIMMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BmobIMMessage entity, int offset) {
        // offset is the cursor column where this entity's columns begin; with offset 0, _id is
        // read from column 0 and CONTENT from column 4.
        entity.setId(readKey(cursor, offset));
        entity.setFromId(cursor.getString(offset + 1));
        entity.setToId(cursor.getString(offset + 2));
        entity.setMsgType(cursor.getString(offset + 3));
        entity.setContent(cursor.getString(offset + 4));
        entity.setExtra(cursor.getString(offset + 5));
        entity.setConversationId(cursor.getString(offset + 6));
        entity.setConversationType(cursor.getInt(offset + 7));
        entity.setCreateTime(cursor.getLong(offset + 8));
        entity.setUpdateTime(cursor.getLong(offset + 9));
        entity.setSendStatus(cursor.getInt(offset + 10));
        entity.setReceiveStatus(cursor.getInt(offset + 11));
        // readKey is reused here for the nullable Long columns, not only for the key.
        entity.setCkeyId(readKey(cursor, offset + 12));
        entity.setUKeyId(readKey(cursor, offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(BmobIMMessage entity, long rowId) {
        // rowId is the value SQLite returned for the insert, which for an INTEGER PRIMARY KEY
        // table is the new _id; the first row in an empty table gets 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BmobIMMessage entity) {
        // A null entity yields a null key instead of throwing.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base class these entities can be updated in place.
        return true;
    }

    /** 会话的全部消息（to-many），最新的在前 */
    public List<BmobIMMessage> _queryBmobIMConversation_Messages(Long ckeyId) {
        // Only rows whose CKEY_ID equals ckeyId are returned; messages with CREATE_TIME 100, 300
        // and 200 come back as 300, 200, 100.
        return queryBuilder().where(Properties.CkeyId.eq(ckeyId)).orderDesc(Properties.CreateTime).list();
    }
}
