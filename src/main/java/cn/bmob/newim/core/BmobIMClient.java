/*
 * Keeps one process-wide IM client: it holds the connection state, the socket, and memory caches
 * of conversations and user infos keyed by id. init must run first, because the static methods and
 * getInstance use the instance it creates. connect checks its input, compares the user with the id
 * stored in preferences, and clears the caches and socket when the user changes. connectToServer
 * then fetches the server address over HTTP and hands the result to a chain of callbacks.
 * onSocketConnected stores the socket, fills the caches from the per-user database and schedules
 * the repeating heartbeat alarm; send, handshake and disconnect work runs in order on one
 * background looper.
 */
package cn.bmob.newim.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobConversationType;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMMessageType;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.queue.CommandQueue;
import cn.bmob.newim.core.command.AuthCommand;
import cn.bmob.newim.core.command.CommandFactory;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.command.HandshakeReplyCommand;
import cn.bmob.newim.core.command.MessageReceiveCommand;
import cn.bmob.newim.core.command.SendMessageCommand;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.core.packet.CommandManager;
import cn.bmob.newim.core.service.BmobImService;
import cn.bmob.newim.core.service.HeartBeatService;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.ConnectStatusChangeListener;
import cn.bmob.newim.listener.ConversationListener;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.OfflineMessagesQueryListener;
import cn.bmob.newim.notification.BmobNotificationManager;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 *          用户信息管理、聊天会话管理、消息管理、连接管理等
 */
public class BmobIMClient {

    /**
     * Lock used by createInstance for its double-checked creation.
     */
    private static Object INSTANCE_LOCK =new Object();
    /**
     * Volatile, so the unlocked check in createInstance sees only a fully constructed client. It
     * stays null until init runs.
     */
    static volatile BmobIMClient instance;
    Context context;
    /**BmobImService服务是否绑定*/
    boolean serviceBound=false;
    /**
     * Bound to the main looper, for work that must reach the UI thread.
     */
    public Handler mMainHandler;
    String appId;
    CommandQueue dispatcher;
    /**
     * Set by onSocketConnected; resetConnection closes it and clears it only if it is still open.
     * sendMessage refuses to send while it is null.
     */
    AsyncNetworkSocket socket;
    public CommandManager requestManager;
    BmobIMDBManager dbManager;
    /**conversationId-conversation*/
    ConcurrentHashMap<String, BmobIMConversation> conversations =new ConcurrentHashMap<>();
    /**userId-userInfo*/
    ConcurrentHashMap<String, BmobIMUserInfo> userInfoCache =new ConcurrentHashMap<>();
    /**
     * connectInternal clears this through disConnect(false) when the user changes, and
     * onSocketConnected sets it back to true.
     */
    boolean reconnectOnClose=true;
    /**
     * Assigned only through updateConnectionStatus, which also notifies connectStatusListener.
     */
    ConnectionStatus connectionStatus=ConnectionStatus.DISCONNECT;
    /**
     * A single thread, so HandshakeTask, DisconnectTask and SendMessageTask run one at a time in
     * the order they are posted.
     */
    private HandlerThread workThread;
    private Handler workHandler;
    private ConnectStatusChangeListener connectStatusListener;
    /**当前连接用户的id*/
    private String currentUid;



    public static final String BMOB_KEY ="Bmob_APP_KEY";
    public static final String PREF_NAME="bmobim";
    /**
     * Preference key for the heartbeat interval in seconds; onSocketConnected multiplies it by
     * 1000 for the alarm.
     */
    public static final String SP_HANDSHAKE="handshake";
    /**
     * Key for the offline-message version, read by getOfflineMsg from preferences named after the
     * uid rather than PREF_NAME.
     */
    public static final String SP_VERSION="version";
    /**
     * Starts the work thread and registers the four reply command types with their command
     * classes. It then binds BmobImService and initialises Bmob with the same app id.
     */
    private BmobIMClient(Context context,String appId){
        this.context=context;
        mMainHandler=new Handler(Looper.getMainLooper());
        workThread=new HandlerThread("BMOB_WORK");
        workThread.start();
        workHandler=new Handler(workThread.getLooper());
        this.requestManager = CommandManager.getInstance(context);
        this.appId=appId;
        reconnectOnClose=true;
        BmobNotificationManager.init(context);
        CommandFactory.register(CommandType.AUTH_REPLY, AuthCommand.class);
        CommandFactory.register(CommandType.HANDSKAKE_REPLY, HandshakeReplyCommand.class);
        CommandFactory.register(CommandType.MESSAGE_REPLY, SendMessageCommand.class);
        CommandFactory.register(CommandType.RECEIVE_MESSAGE, MessageReceiveCommand.class);
        bindImService();
        Bmob.initialize(context,appId);
    }

    /**
     * Returns null until init has run.
     */
    public static BmobIMClient getInstance(){
        return instance;
    }

    /**
     * Double-checked creation: only the first caller under the lock builds the client, and later
     * callers get the same object.
     */
    private static BmobIMClient createInstance(Context context,String appId) {
        if (instance ==null) {
            synchronized (INSTANCE_LOCK) {
                if (instance ==null) {
                    instance =new BmobIMClient(context,appId);
                }
            }
        }
        return instance;
    }



    /**
     * Throws when the app key is empty. If a client already exists, its context and app id are
     * kept and the service is only bound again.
     */
    public static void init(Context context){
        final String appId= ImUtils.getBmobAppKey(context);
        if(context==null)
            throw new IllegalArgumentException("Context is null,please call init method");
        if(TextUtils.isEmpty(appId))
            throw new RuntimeException("please write "+ BMOB_KEY+" in AndroidManifest.xml");
        if (instance ==null) {
            instance =createInstance(context, appId);
        }else{
            instance.bindImService();
        }

    }

    /**
     * Binds with BIND_AUTO_CREATE so the service is started if needed; any exception from binding
     * is printed and dropped.
     */
    private void bindImService() {
        if(!serviceBound) {
            try {
                Intent bindIntent=new Intent(context, BmobImService.class);
                context.bindService(bindIntent, new IMServiceConnection(this), Context.BIND_AUTO_CREATE);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads instance directly, so it needs init to have run first.
     */
    public static Context getContext() {
        if(instance.context==null){
            throw new IllegalArgumentException("Context为空");
        }
        return instance.context;
    }

    /**
     * Guards run in this order: missing context, empty uid, no network. The first one that fails
     * is reported to the listener, or logged when the listener is null. The no-network case also
     * cancels the heartbeat and sets NETWORK_UNAVAILABLE.
     */
    private void connectInternal(final String uId, final ConnectListener listener) {
        boolean canConnect=true;
        if(context==null){
            canConnect=false;
            if(listener!=null)
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(),"Context为空null，请调用init方法"));
            else
                IMLogger.error("Context为空");
        }else if(TextUtils.isEmpty(uId)){
            canConnect=false;
            if(listener!=null)
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(),"uId为空null，无法重连服务器"));
            else
                IMLogger.error("uId为空null，无法重连服务器");
        }else if(!ImUtils.isNetworkAvailable(context)){
            canConnect=false;
            ImUtils.cancelHeartbeat(context);
            updateConnectionStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
            if(listener!=null)
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_NO_NETWORK.getCode(),ResponseCode.ERROR_SDK_NO_NETWORK.getMessage()));
            else
                IMLogger.error("no network");
        }

        if(canConnect) {
            String lastUid=null;
            try {
                // If reading preferences throws, lastUid stays null, and the equals check below
                // treats the call as a new user.
                lastUid = PreferenceHelper.getInstance(PREF_NAME).getString("uid");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!uId.equals(lastUid)){
                //说明不是同一个id，清空上一用户的会话和用户信息缓存；关闭上一用户的socket时不自动重连
                conversations.clear();
                userInfoCache.clear();
                disConnect(false);
                // Sets DISCONNECT and closes the old socket; the flag set just above stops that
                // close from starting an automatic reconnect.
                resetConnection();
                connectToServer(uId,listener);
            }else{
                // Same user with an open socket: the listener gets success at once and no new
                // connection is made.
                if(socket!=null && socket.isOpen()){
                    IMLogger.info("BmobClient-->socket已经连接");
                    if(listener!=null)
                        listener.internalDone(uId,null);
                }else {
                    // 连接进行中时保留CONNECTING状态，以便下面的判断生效
                    if(connectionStatus!=ConnectionStatus.CONNECTING)
                        updateConnectionStatus(ConnectionStatus.DISCONNECT);
                    IMLogger.info("BmobClient-->socket已关闭，执行reConnect操作:"+connectionStatus);
                    // Only CONNECTING can reach the skip branch, because CONNECTED was already
                    // turned into DISCONNECT above. For example, CONNECTED with a closed socket
                    // becomes DISCONNECT and reconnects, while CONNECTING returns without starting
                    // a second attempt.
                    if(connectionStatus==ConnectionStatus.CONNECTED || connectionStatus==ConnectionStatus.CONNECTING){
                        IMLogger.info("BmobClient-->reConnect正在执行中...");
                    }else{
                        resetConnection();
                        connectToServer(uId,listener);
                    }

                }
            }
        }

    }

    /**im连接服务器,此方法一般在建立会话之前执行
     * @param uId
     */
    public static BmobIMClient connect(String uId, ConnectListener listener) {
        // Needs init to have created instance, otherwise this throws NullPointerException.
        instance.connectInternal(uId, listener);
        return instance;
    }


    /**im连接服务器,此方法无验证
     * @param uId
     */
    public static BmobIMClient connectWithoutCheck(String uId, ConnectListener listener) {
        // Skips the network check, the comparison with the stored uid, the cache clearing and the
        // socket reset. Only connectToServer's empty-uid check remains.
        instance.connectToServer(uId, listener);
        return instance;
    }












    /**进行handshake操作
     *
     */
    public void sendHeartbeat() {
        // With an open socket, the handshake runs on the work thread. Otherwise reConnect runs
        // with no listener, so failures are only logged.
        if (context == null) {
            IMLogger.error("Context为空");
            return;
        }
        if(socket!=null && socket.isOpen()) {
            workHandler.post(new HandshakeTask(this));
        }else{
            IMLogger.error("执行定时任务时，socket已关闭");
            reConnect(null);
        }
    }

    /**
     * im重连服务器
     */
    public void reConnect(ConnectListener listener) {
        // Uses the uid saved by connectToServer. If the read fails, uid stays null and
        // connectInternal reports an empty uid.
        String uid=null;
        try {
             uid=PreferenceHelper.getInstance(PREF_NAME).getString("uid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        connectInternal(uid, listener);
    }

    public void disConnect() {
        // Does nothing unless the socket is open and the status is CONNECTED; the close itself
        // happens in DisconnectTask on the work thread.
        if(socket!=null && socket.isOpen()) {
            IMLogger.info("当前状态："+connectionStatus);
            if(connectionStatus==ConnectionStatus.CONNECTED) {
                workHandler.post(new DisconnectTask(this));
            }
        }
    }

    /**设置socket断开后是否自动重连
     */
    void disConnect(boolean reconnect) {
        // Only sets the flag; no socket is closed here.
        reconnectOnClose = reconnect;
    }

    /**断开socket连接,然后清空此socket
     */
    final void resetConnection() {
        // The status becomes DISCONNECT even when there is no socket. A socket that is already
        // closed is left in the field.
        updateConnectionStatus(ConnectionStatus.DISCONNECT);
        if (socket != null && socket.isOpen()) {
            IMLogger.error("reset-->");
            socket.close();
            socket = null;
        }

    }


    /**连接服务器
     * 1.进行权限验证
     */
    private void connectToServer(String uId, ConnectListener listener){
        // The callback is built first so an empty uid is reported through it, before any state
        // changes.
        AuthListener connectAuthCallback = new ConnectAuthCallback(this,uId,listener);
        if(TextUtils.isEmpty(uId)){
            connectAuthCallback.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), ResponseCode.ERROR_SDK_PARAMS_NULL.getMessage()));
            return;
        }
        // The uid is saved before the address lookup, so a later reConnect or connectInternal
        // compares against this user even if the lookup fails.
        currentUid=uId;
        PreferenceHelper.getInstance(PREF_NAME).putString("uid",uId);
        updateConnectionStatus(ConnectionStatus.CONNECTING);
        ServerAddressCallback serverAddressCallback = new ServerAddressCallback(this,uId,connectAuthCallback);
        // The uid is URL-encoded, so an id such as "a b" is sent as key=a%20b.
        String url=ImUtils.getBmobIMServer(context)+"/getServer?key="+Uri.encode(uId);
        // HandshakeCallback gets the HTTP response and passes it on to serverAddressCallback,
        // which wraps connectAuthCallback.
        AsyncHttpClient.getDefaultInstance().executeString(new AsyncHttpGet(url), new HandshakeCallback(this,serverAddressCallback));
    }

    /**连接socket服务器
     */
    void connectSocket(String host, int port, String uid, AuthListener listener) {
        // Connects asynchronously on the default AsyncServer; SocketConnectCallback receives the
        // result.
        AsyncServer.getDefault().connectSocket(host, port, new SocketConnectCallback(this, uid, listener));
    }

    /**socket连接成功：更新连接状态，加载本地会话和用户信息至内存，并启动心跳定时任务
     */
    void onSocketConnected(String uid, AsyncSocket asyncSocket) {
        socket = (AsyncNetworkSocket) asyncSocket;
        // Turns automatic reconnect back on after a user switch turned it off.
        reconnectOnClose = true;
        updateConnectionStatus(ConnectionStatus.CONNECTED);
        socket.setClosedCallback(new SocketClosedCallback(this));
        dbManager = BmobIMDBManager.getInstance(uid);
        // Entries loaded from the database replace any cached entries with the same id.
        for (BmobIMConversation conversation : dbManager.getAllConversation()) {
            conversations.put(conversation.getConversationId(), conversation);
        }
        for (BmobIMUserInfo info : dbManager.getAllUserInfo()) {
            userInfoCache.put(info.getUserId(), info);
        }
        Context ctx = context;
        IMLogger.debug("startNextHeartbeat:" + ctx.getPackageName());
        Intent heartbeatIntent = new Intent(ctx, HeartBeatService.class);
        heartbeatIntent.setPackage(ctx.getPackageName());
        // This intent matches the one cancelled below, so each connect keeps only one repeating
        // heartbeat alarm.
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, heartbeatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        long interval = PreferenceHelper.getInstance(PREF_NAME).getLong(SP_HANDSHAKE);
        // The first alarm fires right away, then repeats every interval seconds; for example, a
        // stored 30 gives 30000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval * 1000L, pendingIntent);
    }

    /**获取服务器推送过来的离线消息
     *
     */
    public void getOfflineMsg(String  uid, OfflineMessagesQueryListener listener) {
        // Input errors throw instead of going to the listener; the result arrives later in
        // OfflineMessagesCallback.
        if (context == null) {
            throw new RuntimeException("Context is null,please call init method");
        }
        final String appId= ImUtils.getBmobAppKey(context);
        if(TextUtils.isEmpty(appId)) {
            throw new RuntimeException("please write " + BMOB_KEY + " in AndroidManifest.xml");
        }
        if(TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("uid is null");
        }
        // The version is stored per uid and sent with the request, so the server knows which
        // messages this user already has.
        long version =PreferenceHelper.getInstance(uid).getLong(SP_VERSION);
        IMLogger.info("local version:"+ version);
        String url=ImUtils.getBmobIMServer(context)+"/getOfflineMsg?id="
                +Uri.encode(uid)+"&appKey="
                +appId+"&version="
                +version;
        AsyncHttpClient.getDefaultInstance().executeString(new AsyncHttpGet(url), new OfflineMessagesCallback(this, listener,uid));
    }

    /**根据消息来源和消息内容来获取消息事件
     * @param msg
     * @return
     */
    public MessageEvent getOrCreateMessageEvent(final String uid, final BmobIMMessage msg) {
        // Message types whose value is 0 or less are marked transient.
        if(BmobIMMessageType.getMessageTypeValue(msg.getMsgType())<=0){//暂态消息
            msg.setIsTransient(true);
        }
        final BmobIMMessage message=msg;
        final String sender=msg.getFromId();
        // In a private chat the conversation id is the sender's id, and the receiver is the given
        // uid.
        message.setConversationId(sender);
        message.setToId(uid);
        // An unknown sender gets a placeholder with an empty name and avatar, which
        // getCacheUserInfo saves and caches.
        BmobIMUserInfo userInfo=getCacheUserInfo(sender,new BmobIMUserInfo(sender,"",""));
        BmobIMConversation conversation=BmobIMDBManager.getInstance(uid).getOrCreateConversation(new BmobIMConversation(BmobConversationType.PRIVATE.getValue(),sender,sender,""), null);
        // Only non-transient messages are linked to a user and a conversation and saved, and only
        // when the database does not already contain them. Transient ones are still returned in
        // the event.
        if(!message.isTransient()){//非暂态消息
            message.setUKeyId(userInfo.getId());
            message.setBmobIMConversation(conversation);
            if(!BmobIMDBManager.getInstance(uid).containMessage(message))
                BmobIMDBManager.getInstance(uid).insertOrUpdateMessage(msg);
        }else{
            IMLogger.info("此消息为暂态消息");
        }
        return new MessageEvent(message,conversation,userInfo);
    }



    /**更新当前连接状态
     * @param status
     */
    static void updateConnectionStatus( ConnectionStatus status) {
        // Static and reads instance, so it needs init first. The listener is called on the
        // caller's thread.
        instance.connectionStatus=status;
        if(instance.connectStatusListener!=null)
            instance.connectStatusListener.internalDone(status,null);
    }

    /**获取当前连接状态
     * @return
     */
    public ConnectionStatus getCurrentConnectStatus(){
        return connectionStatus;
    }


    /**获取当前连接用户的id
     * @return
     */
    public String getCurrentUid(){
        return currentUid;
    }

    /**连接状态改变的监听
     * @param listener
     */
    public void setOnConnectStatusChangeListener( ConnectStatusChangeListener listener){
        this.connectStatusListener=listener;
    }

    /**给指定用户发送消息
     * @param message
     * @param listener
     */
    public void sendMessage( BmobIMMessage message,  MessageListener listener) {
        // The listener is called on every failure path, so it must not be null. The network check
        // comes first, then the connection check.
        if(!ImUtils.isNetworkAvailable(context)){
            listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_NO_NETWORK.getCode(),ResponseCode.ERROR_SDK_NO_NETWORK.getMessage()));
            return;
        }
        if(socket==null || connectionStatus!=ConnectionStatus.CONNECTED){
            listener.internalDone(new BmobException("please call connect first"));
            return;
        }
        workHandler.post(new SendMessageTask(this, message, listener));
    }




    /**获取会话，若当前内存中不存在此会话，则自动创建一个新会话
     * @param conversationId
     * @return会话
     */
    public BmobIMConversation getConversation( String conversationId) {
    	// If another thread stores the same id first, putIfAbsent returns that entry, and its
    	// object is used instead of the new one.
    	BmobIMConversation cached=conversations.get(conversationId);
    	if(cached==null){//不存在
            BmobIMConversation conversation= BmobIMConversation.obtain(this, BmobIMDBManager.getInstance(currentUid).getConversation(conversationId));
            cached=conversations.putIfAbsent(conversationId,conversation);
            if(cached==null){
            	cached=conversation;
            }
		}
        return cached;
    }

    /**通过相关CacheUserInfo获取CacheUserInfo
     * @param userId
     * @return
     */
    public BmobIMUserInfo getCacheUserInfo(String userId,  BmobIMUserInfo userInfo){
        // Checked in order: memory cache, then database, then insert. A new entry takes the id
        // returned by the insert before it is cached, and an entry from the database loses to any
        // racing cached entry.
        BmobIMUserInfo cached=userInfoCache.get(userId);
        if(cached==null){//不存在
            BmobIMUserInfo stored=BmobIMDBManager.getInstance(currentUid).getUserInfo(userId);
            if(stored==null){
                userInfo.setId(BmobIMDBManager.getInstance(currentUid).insertOrUpdateUserInfo(userInfo));
                userInfoCache.put(userInfo.getUserId(), userInfo);
                cached=userInfo;
            }else{
                cached=userInfoCache.putIfAbsent(userId,stored);
                if(cached==null)
                    cached=stored;
            }
        }
        return cached;
    }



    /**开启一个私聊会话，自动插入/更新用户信息至数据库，以及将用户信息缓存至内存中
     * @param user
     * @param listener
     */
    public void startPrivateConversation( BmobIMUserInfo user,  ConversationListener listener) {
        // Both the id and the name must be non-empty; the first one missing is reported and
        // nothing is stored.
        if(TextUtils.isEmpty(user.getUserId())){
            if(listener!=null)
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), "uid is null"));
            else
                IMLogger.error("uid is null");
            return;
        }
        if(TextUtils.isEmpty(user.getName())){
            if(listener!=null)
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getCode(), "username is null"));
            else
                IMLogger.error("username is null");
            return;
        }
        BmobIMDBManager.getInstance(currentUid).insertOrUpdateUserInfo(user);
        // Replaces any cached info for this user, even one loaded earlier.
        userInfoCache.put(user.getUserId(), user);
        BmobIMConversation conversation=new BmobIMConversation(BmobConversationType.PRIVATE.getValue(),user.getUserId(),user.getName(),user.getAvatar());
        // The conversation is created or looked up asynchronously, and the result goes to
        // ConversationQueryCallback.
        BmobIMDBManager.getInstance(currentUid).getOrCreateConversation(conversation, new ConversationQueryCallback(this, listener));
    }



    /**当前登录用户的id，未登录时为null
     */
    private String currentUserId() {
        // Uses BmobIM.appContext when this client has no context. The methods below open the
        // database under this logged-in user, not under currentUid.
        BmobUser user = BmobUser.getCurrentUser(context==null? BmobIM.appContext:context);
        return user==null ? null : user.getObjectId();
    }

    /**查询本地会话
     */
    public List<BmobIMConversation> loadAllConversation() {
        // Throws when no user is logged in; the same check guards each query that follows.
        String uid = currentUserId();
         if(TextUtils.isEmpty(uid))
            throw new RuntimeException("please login first");
        return BmobIMDBManager.getInstance(uid).getAllConversation();
    }

    /**删除某个指定会话
     * @param conversationId
     */
    public void deleteConversation(String conversationId){
        String uid = currentUserId();
        if(TextUtils.isEmpty(uid))
            throw new RuntimeException("please login first");
        BmobIMDBManager.getInstance(uid).deleteConversation(conversationId);
    }

    /**删除某个指定会话
     * @param conversation
     */
    public void deleteConversation( BmobIMConversation conversation){
        deleteConversation(conversation.getConversationId());
    }

    /**清空所有会话
     *
     */
    public void clearAllConversation(){
        String uid = currentUserId();
        if(TextUtils.isEmpty(uid))
            throw new RuntimeException("please login first");
        BmobIMDBManager.getInstance(uid).clearAllConversion();
    }
    /**更新某个指定会话
     * @param conversation
     */
    public void updateConversation(BmobIMConversation conversation) {
        String uid = currentUserId();
         if(TextUtils.isEmpty(uid))
            throw new RuntimeException("please login first");

        BmobIMDBManager.getInstance(uid).insertOrReplaceConversation(conversation);
    }

    /**获取某一会话的未读消息数量
     * @param conversationId
     * @return
     */
    public long getUnReadCount(String conversationId) {
        String uid = currentUserId();
        if (TextUtils.isEmpty(uid))
            throw new RuntimeException("please login first");
        return BmobIMDBManager.getInstance(uid).getUnReadCount(conversationId);
    }

    /**获取所有未读消息数
     * @return
     */
    public long getAllUnReadCount() {
        String uid = currentUserId();
        if (TextUtils.isEmpty(uid))
            throw new RuntimeException("please login first");
        return BmobIMDBManager.getInstance(uid).getAllUnReadCount();
    }


    /**批量修改好友的信息
     * @param users
     */
    public void updateBatchUserInfo(List<BmobIMUserInfo> users){
        String uid = currentUserId();
         if(TextUtils.isEmpty(uid))
            throw new RuntimeException("please login first");
        BmobIMDBManager.getInstance(uid).insertBatchUserInfo(users);
    }

    /**获取某个用户的用户信息
     * @param uid
     * @return
     */
    public BmobIMUserInfo getUserInfo(String uid) {
        String current = currentUserId();
        if (TextUtils.isEmpty(current))
            throw new RuntimeException("please login first");

        return BmobIMDBManager.getInstance(current).getUserInfo(uid);
    }
}
