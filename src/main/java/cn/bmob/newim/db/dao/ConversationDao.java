/*
 * greenDAO mapping between BmobIMConversation objects and the CONVERSATION table. Properties lists
 * nine columns in order; bindValues writes an entity at statement positions one above each
 * ordinal, and readEntity reads the cursor at offset plus the ordinal, so all three must keep the
 * same order. The row id is the primary key and is copied into the entity after insert. Attached
 * entities receive the DaoSession so their relations can be resolved.
 */
package cn.bmob.newim.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bmob.newim.bean.BmobIMConversation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 会话表（CONVERSATION）的DAO
 */
public class ConversationDao extends AbstractDao<BmobIMConversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    public static class Properties {
        /**
         * Ordinal 0 maps to SQLite's _id column and is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationId = new Property(1, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property ConversationType = new Property(2, int.class, "conversationType", false, "CONVERSATION_TYPE");
        public final static Property ConversationTitle = new Property(3, String.class, "conversationTitle", false, "CONVERSATION_TITLE");
        public final static Property ConversationIcon = new Property(4, String.class, "conversationIcon", false, "CONVERSATION_ICON");
        public final static Property UnreadCount = new Property(5, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * Boolean wrapper, so the column may hold NULL as well as 0 or 1.
         */
        public final static Property IsTop = new Property(7, Boolean.class, "isTop", false, "IS_TOP");
        public final static Property Draft = new Property(8, String.class, "draft", false, "DRAFT");
    }

    /**
     * Kept to hand to every attached entity.
     */
    private DaoSession daoSession;

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BmobIMConversation entity) {
        // Clearing first leaves any position not bound below as NULL, which is how a null isTop is
        // stored.
        stmt.clearBindings();
        DaoMaster.bindLong(stmt, 1, entity.getId());
        DaoMaster.bindString(stmt, 2, entity.getConversationId());
        // Primitive ints and longs are bound directly since they cannot be null.
        stmt.bindLong(3, entity.getConversationType());
        DaoMaster.bindString(stmt, 4, entity.getConversationTitle());
        DaoMaster.bindString(stmt, 5, entity.getConversationIcon());
        stmt.bindLong(6, entity.getUnreadCount());
        stmt.bindLong(7, entity.getUpdateTime());
        Boolean isTop = entity.getIsTop();
        if (isTop != null) stmt.bindLong(8, isTop ? 1L : 0L);
        DaoMaster.bindString(stmt, 9, entity.getDraft());
    }

    @Override
    protected void attachEntity(BmobIMConversation entity) {
        super.attachEntity(entity);
        // From here on the entity can load related rows through the session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL id becomes null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected BmobIMConversation readEntity(Cursor cursor, int offset) {
        BmobIMConversation entity = new BmobIMConversation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BmobIMConversation entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setConversationId(cursor.getString(offset + 1));
        entity.setConversationType(cursor.getInt(offset + 2));
        entity.setConversationTitle(cursor.getString(offset + 3));
        entity.setConversationIcon(cursor.getString(offset + 4));
        entity.setUnreadCount(cursor.getInt(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
        // Any nonzero value reads as true, 0 as false, and NULL stays null.
        entity.setIsTop(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setDraft(cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(BmobIMConversation entity, long rowId) {
        // The new SQLite row id becomes the entity's id, so the same object can later be updated
        // by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BmobIMConversation entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update existing rows from entities.
        return true;
    }
}
