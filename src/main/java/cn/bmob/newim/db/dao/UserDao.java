/*
 * Maps BmobIMUserInfo objects to and from rows of the USER table, following the same rule as
 * MessageDao: Properties ordinals, bind index ordinal + 1 and cursor column offset + ordinal. A
 * fresh entity is built through the four-argument constructor, and an existing one is refilled
 * through setters, so the two read paths must keep the same column order. Unlike MessageDao, it
 * keeps no session reference and does not override attachEntity.
 */
package cn.bmob.newim.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bmob.newim.bean.BmobIMUserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 用户表（USER）的DAO
 */
public class UserDao extends AbstractDao<BmobIMUserInfo, Long> {

    /**
     * Also used by DaoMaster in its CREATE and DROP statements.
     */
    public static final String TABLENAME = "USER";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BmobIMUserInfo entity) {
        // Clearing first lets a null field skipped by a helper end up as NULL.
        stmt.clearBindings();
        // A null id leaves _id NULL so SQLite assigns one on insert.
        DaoMaster.bindLong(stmt, 1, entity.getId());
        DaoMaster.bindString(stmt, 2, entity.getUserId());
        DaoMaster.bindString(stmt, 3, entity.getName());
        DaoMaster.bindString(stmt, 4, entity.getAvatar());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected BmobIMUserInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments are in column order: id, USER_ID, NAME, AVATAR.
        return new BmobIMUserInfo(readKey(cursor, offset), cursor.getString(offset + 1),
                cursor.getString(offset + 2), cursor.getString(offset + 3));
    }

    @Override
    protected void readEntity(Cursor cursor, BmobIMUserInfo entity, int offset) {
        // Refills an existing entity from the same columns as the constructor path above.
        entity.setId(readKey(cursor, offset));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setAvatar(cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(BmobIMUserInfo entity, long rowId) {
        // The rowId returned by the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BmobIMUserInfo entity) {
        // A null entity yields a null key.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
