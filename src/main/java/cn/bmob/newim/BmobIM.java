/*
 * Static entry point for the IM SDK. init must run first: it builds the single BmobIM instance,
 * keeps the given context in appContext and initialises BmobIMClient, and getInstance returns null
 * until then. connect is static and wraps the caller's listener in ConnectWithOfflineSync, so
 * pending offline messages are fetched before the caller hears of success. Every instance method
 * only forwards to BmobIMClient.getInstance(), except updateUserInfo, which merges the fields
 * first.
 */
package cn.bmob.newim;

import android.content.Context;
import android.os.Environment;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.ConnectStatusChangeListener;
import cn.bmob.newim.listener.ConversationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * IM入口：初始化、连接服务器，以及会话和用户信息的相关操作
 */
public class BmobIM {

    /**
     * 消息的action
     */
    public static final String MESSAGE_ACTION = "cn.bmob.im.action.MESSAGE";
    /**
     * Holds whatever context was passed to the first init call, set in the constructor.
     */
    public static Context appContext;

    /**
     * 语音的存储目录
     */
    public static final String BMOB_VOICE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BmobChat" + File.separator + "voice";

    /**
     * Stays null until init or createInstance runs.
     */
    private static BmobIM instance;

    /**
     * Returns null if init has not been called yet, so callers must initialise first.
     */
    public static BmobIM getInstance() {
        return instance;
    }

    /**
     * Guards instance creation in createInstance.
     */
    private static Object lock = new Object();

    /**
     * Double-checked creation: the second null check inside the lock makes two threads that race
     * into init build only one BmobIM.
     */
    private static BmobIM createInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BmobIM(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    private BmobIM(Context context) {
        appContext = context;
        BmobIMClient.init(context);
    }

    /**
     * Later calls do nothing, so the context from the first call is the one that stays in
     * appContext and BmobIMClient.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = createInstance(context);
        }
    }

    /**
     * 连接服务器端
     */
    public synchronized static void connect(final String userTableId, final ConnectListener callback) {
        // The caller's listener is not handed to the client directly: on success
        // ConnectWithOfflineSync first queries offline messages for userTableId, then reports.
        BmobIMClient.connect(userTableId, new ConnectWithOfflineSync(userTableId, callback));
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        BmobIMClient.getInstance().disConnect();
    }

    /**
     * 监听连接状态
     */
    public void setOnConnectStatusChangeListener(ConnectStatusChangeListener listener) {
        BmobIMClient.getInstance().setOnConnectStatusChangeListener(listener);
    }

    /**
     * 获取当前的连接状态
     */
    public ConnectionStatus getCurrentStatus() {
        return BmobIMClient.getInstance().getCurrentConnectStatus();
    }

    /**
     * 开启与某个用户的会话
     */
    public void startPrivateConversation(BmobIMUserInfo userInfo, ConversationListener listener) {
        BmobIMClient.getInstance().startPrivateConversation(userInfo, listener);
    }

    /***
     * 加载当前用户的全部会话
     */
    public List<BmobIMConversation> loadAllConversation() {
        return BmobIMClient.getInstance().loadAllConversation();
    }

    /**
     * 删除某个会话
     */
    public void deleteConversation(String id) {
        BmobIMClient.getInstance().deleteConversation(id);
    }

    /**
     * 删除某个会话
     */
    public void deleteConversation(BmobIMConversation conversation) {
        BmobIMClient.getInstance().deleteConversation(conversation);
    }

    /**
     * 删除所有会话
     */
    public void clearAllConversation() {
        BmobIMClient.getInstance().clearAllConversation();
    }

    /**
     * 获取当前登录的用户id
     */
    public String getCurrentUid() {
        return BmobIMClient.getInstance().getCurrentUid();
    }

    /**
     * 批量更新本地用户的用户信息
     */
    public void updateBatchUserInfo(List<BmobIMUserInfo> lists) {
        BmobIMClient.getInstance().updateBatchUserInfo(lists);
    }

    /**
     * 更新本地用户的用户信息
     */
    public void updateUserInfo(BmobIMUserInfo info) {
        // Gets the cached record for the user id, with info as the second argument, and copies
        // only avatar and name onto it, so the cached record's other fields survive. The result is
        // then saved through the batch path as a one-element list.
        BmobIMUserInfo userInfo = BmobIMClient.getInstance().getCacheUserInfo(info.getUserId(), info);
        userInfo.setAvatar(info.getAvatar());
        userInfo.setName(info.getName());
        List<BmobIMUserInfo> infos = new ArrayList<>();
        infos.add(userInfo);
        BmobIMClient.getInstance().updateBatchUserInfo(infos);
    }

    /**
     * 获取该会话下某个 未读消息 数目
     */
    public long getUnReadCount(String conversationId) {
        return BmobIMClient.getInstance().getUnReadCount(conversationId);
    }

    /**
     * 获取所有会话的 未读消息 数目
     */
    public long getAllUnReadCount() {
        return BmobIMClient.getInstance().getAllUnReadCount();
    }

    /**
     * 获取用户信息
     *
     * @param uid 唯一id
     * @return BmobIMUserInfo  用户信息
     */
    public BmobIMUserInfo getUserInfo(String uid) {
        return BmobIMClient.getInstance().getUserInfo(uid);
    }

    /**
     * 更新会话信息
     */
    public void updateConversation(BmobIMConversation c){
        BmobIMClient.getInstance().updateConversation(c);
    }

}
