/*
 * Holds one DAO per IM table for a single greenDAO session, built from the configs DaoMaster
 * registered. The constructor copies each config, gives the copy its own identity scope of the
 * requested type, and builds the DAO from it. It then registers each DAO against its entity class
 * so the base session can route generic calls. The getters return these same DAO instances for the
 * life of the session.
 */
package cn.bmob.newim.db.dao;

import android.database.sqlite.SQLiteDatabase;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 一次数据库会话中的各个DAO
 */
public class DaoSession extends AbstractDaoSession {
    private final ConversationDao conversationDao;
    private final MessageDao messageDao;
    private final UserDao userDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        conversationDao = new ConversationDao(config(daoConfigMap, ConversationDao.class, type), this);
        messageDao = new MessageDao(config(daoConfigMap, MessageDao.class, type), this);
        userDao = new UserDao(config(daoConfigMap, UserDao.class, type), this);
        // Maps each entity class to its DAO, which AbstractDaoSession uses to find the DAO for an
        // entity it is given.
        registerDao(BmobIMConversation.class, conversationDao);
        registerDao(BmobIMMessage.class, messageDao);
        registerDao(BmobIMUserInfo.class, userDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> dao, IdentityScopeType type) {
        // Cloning keeps initIdentityScope from changing the config stored in the master's map, so
        // separate sessions do not share cached entities; map.get is null for an unregistered DAO
        // class and the clone call would then throw.
        DaoConfig config = map.get(dao).clone();
        config.initIdentityScope(type);
        return config;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
