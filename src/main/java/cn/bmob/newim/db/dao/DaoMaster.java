/*
 * Defines the schema of the three IM tables and builds greenDAO sessions over them.
 * createAllTables issues the CREATE statements. DevOpenHelper calls createAllTables from onCreate,
 * and on a version change it drops all three tables and recreates them, so stored rows are lost.
 * The constructor registers the three DAO classes so that daoConfigMap holds a config for each,
 * and newSession passes that map to DaoSession. The two static bind helpers let the DAOs'
 * bindValues skip null values.
 */
package cn.bmob.newim.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO的入口：建表，创建DaoSession
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version; raising it makes DevOpenHelper.onUpgrade
     * run on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** 会话、消息、用户三张表；一个conversationId一个会话，一个userId一个用户 */
    public static void createAllTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run against a database that already holds the tables without
        // failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + ConversationDao.TABLENAME + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"CONVERSATION_ID\" TEXT UNIQUE,\"CONVERSATION_TYPE\" INTEGER NOT NULL,\"CONVERSATION_TITLE\" TEXT,"
                + "\"CONVERSATION_ICON\" TEXT,\"UNREAD_COUNT\" INTEGER NOT NULL,\"UPDATE_TIME\" INTEGER NOT NULL,"
                + "\"IS_TOP\" INTEGER,\"DRAFT\" TEXT);");
        // The columns appear in the same order as MessageDao.Properties ordinals 0 to 13, which
        // MessageDao's bind indexes and cursor offsets follow; a column added or moved here must
        // be mirrored there.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + MessageDao.TABLENAME + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"FROM_ID\" TEXT,\"TO_ID\" TEXT,\"MSG_TYPE\" TEXT,\"CONTENT\" TEXT,\"EXTRA\" TEXT,\"CONVERSATION_ID\" TEXT,"
                + "\"CONVERSATION_TYPE\" INTEGER NOT NULL,\"CREATE_TIME\" INTEGER NOT NULL,\"UPDATE_TIME\" INTEGER NOT NULL,"
                + "\"SEND_STATUS\" INTEGER NOT NULL,\"RECEIVE_STATUS\" INTEGER NOT NULL,\"CKEY_ID\" INTEGER,\"U_KEY_ID\" INTEGER);");
        // Columns follow UserDao.Properties ordinals 0 to 3 in the same way.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + UserDao.TABLENAME + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"USER_ID\" TEXT UNIQUE,\"NAME\" TEXT,\"AVATAR\" TEXT);");
    }

    /** 开发用：升级时删表重建 */
    public static class DevOpenHelper extends SQLiteOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Whatever oldVersion and newVersion are, every upgrade drops all three tables and
            // rebuilds them empty.
            db.execSQL("DROP TABLE IF EXISTS \"" + ConversationDao.TABLENAME + "\"");
            db.execSQL("DROP TABLE IF EXISTS \"" + MessageDao.TABLENAME + "\"");
            db.execSQL("DROP TABLE IF EXISTS \"" + UserDao.TABLENAME + "\"");
            onCreate(db);
        }
    }

    /**
     * Registering each DAO class gives daoConfigMap an entry for it; DaoSession looks each one up
     * by class and cannot build a DAO that was not registered here.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(UserDao.class);
    }

    public DaoSession newSession() {
        // Session scope means an entity loaded twice by the same key within one session comes back
        // as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Leaving a null value unbound relies on the clearBindings call at the start of each
     * bindValues, so the parameter stays NULL.
     */
    static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) stmt.bindString(index, value);
    }

    /**
     * A non-null Long is unboxed for binding; null is skipped for the same reason as in
     * bindString.
     */
    static void bindLong(SQLiteStatement stmt, int index, Long value) {
        if (value != null) stmt.bindLong(index, value);
    }
}
