/*
 * Keeps one status-bar notification that summarises incoming messages, grouped per sender in an
 * in-memory list. showNotification(event, intent) first records the message in that list, then
 * builds the title and text from the whole list and posts them under id 0, replacing the previous
 * notification. cancelNotification empties the list and removes the notification. A static
 * observer list backs isShowNotification, and the shared instance exists only after init has been
 * called.
 */
package cn.bmob.newim.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMMessageType;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.ObseverListener;
import cn.bmob.newim.util.IMLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** 所有的通知都由该管理器管理
 */
public class BmobNotificationManager extends ContextWrapper {

    /**
     * One container per sender, kept in the order each sender first appeared; it grows until
     * cancelNotification clears it.
     */
    private ArrayList<BmobNotificationContainer> msgList = new ArrayList<>();

    private static BmobNotificationManager INSTANCE = null;

    public BmobNotificationManager(Context base) {
        super(base);
    }

    /**
     * Only the first call creates the instance; later calls ignore their Context.
     */
    public static void init(Context context){
        if(INSTANCE==null){
            INSTANCE = new BmobNotificationManager(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static BmobNotificationManager getInstance(){
        return INSTANCE;
    }

    //处于前台
    private static List<ObseverListener> mObservable=new LinkedList<>();

    /**添加观察者
     */
    public void addObserver(ObseverListener listener){
        // The observer list is static and shared by every instance; adding a listener twice stores
        // it twice, and remove takes out only one copy.
        mObservable.add(listener);
    }

    /**移除观察者
     */
    public void removeObserver(ObseverListener listener){
        mObservable.remove(listener);
    }

    /**清除观察者
     */
    public void clearObserver(){
        mObservable.clear();
    }

    /**判断是否需要显示通知栏：没有观察者时才显示
     */
    public boolean isShowNotification() {
        // True only while no observer is registered; showNotification does not check it itself.
        return mObservable.size()<=0;
    }

    //保存会话到内存中
    private void save2Cache(MessageEvent event){

        BmobIMMessage msg = event.getMessage();
        BmobIMUserInfo info = event.getFromUserInfo();

        IMLogger.log("个数：" + msgList.size());
        //是否已存在该用户的消息
        boolean isExist = false;
        // Text messages keep their content, while image, voice and location messages are shown as
        // a fixed label instead.
        String message=msg.getContent();
        if (msg.getMsgType().equals(BmobIMMessageType.IMAGE.getType())) {
            message="[图片]";
        } else if (msg.getMsgType().equals(BmobIMMessageType.VOICE.getType())) {
            message="[语音]";
        } else if (msg.getMsgType().equals(BmobIMMessageType.LOCATION.getType())) {
            message="[位置]";
        }
        if (msgList.size() > 0) {
            // Senders are matched by id; a later message from a known sender is appended to that
            // sender's container, and the loop stops at the first match.
            for (BmobNotificationContainer container : msgList) {
                if (container == null) {
                    msgList.remove(container);
                }
                String id = msg.getFromId();
                if (container.getUserId().equals(id)) {
                    IMLogger.log("容器中已存在该用户(" + id + ")，添加到该用户的消息集合中...");
                    container.addMessage(message);
                    isExist = true;
                    break;
                }
            }
        }
        // A sender's first message creates the container, named from the sender info, with the
        // same text or label.
        if (!isExist) {//不存在该用户，则重新添加
            BmobNotificationContainer container = new BmobNotificationContainer(msg.getFromId(), info.getName());
            container.addMessage(message);
            msgList.add(container);
        }
    }

    //取得应用icon
    private Bitmap getAppIcon() {
        Drawable drawable = getApplicationInfo().loadIcon(getPackageManager());
        return ((BitmapDrawable) drawable).getBitmap();
    }

    //获取notification的提示文字
    private String getTicker() {
        return getResources().getString(getResourcesId("bmob_im_notification_ticker"));
    }

    //获取Notification消息框的标题
    private String getNotificationTitle() {
        // With exactly one sender, the title is that sender's name; with two or more, it falls
        // back to the application label.
        return msgList.size() == 1 ? msgList.get(0).getUserName() : (String) getPackageManager().getApplicationLabel(getApplicationInfo());
    }

    private int getResourcesId(String name) {
        // getIdentifier returns 0 for an unknown name, which is turned into an exception so that
        // missing SDK strings fail at once.
        int resId = getResources().getIdentifier(name, "string", getPackageName());
        if(resId==0){
            throw new RuntimeException("Error getting resource. Make sure you have copied all resources (values/bmob_im_notification_strings.xml) from SDK to your project. ");
        }
        return resId;
    }

    //获取Notification的内容
    private String getNotificationContent() {
        String content;
        final String have = getResources().getString(getResourcesId("bmob_im_notification_have"));
        final String send = getResources().getString(getResourcesId("bmob_im_notification_send"));
        final String msg = getResources().getString(getResourcesId("bmob_im_notification_msg"));
        final String contact = getResources().getString(getResourcesId("bmob_im_notification_contact"));
        // One sender with a single message shows that message's text; with 3 messages it shows
        // name + send + 3 + msg.
        if (msgList.size() == 1) {
            BmobNotificationContainer container = this.msgList.get(0);
            int size = container.getMessages().size();
            content = size == 1 ? container.getMessages().get(0) : container.getUserName() + send + size + msg;
        } else {
            // Several senders, e.g. two with 1 and 3 messages, give have + 2 + contact + send + 4
            // + msg.
            int messgeSize = 0;
            for (BmobNotificationContainer container : msgList) {
                messgeSize += container.getMessages().size();
            }
            content = have + this.msgList.size() + contact + send + messgeSize + msg;
        }
        return content;
    }

    /**显示通知栏
     * @param event 收到的消息事件
     * @param intent 点击通知栏后打开的Intent
     */
    public void showNotification(MessageEvent event,Intent intent){
        // The event must be cached first, because the title and content both read the updated
        // list.
        save2Cache(event);
        Bitmap icon = getAppIcon();
        String title = getNotificationTitle();
        String content = getNotificationContent();
        String ticker = getTicker();
        showNotification(icon, title, content, ticker, intent);
    }

    public void showNotification(Bitmap icon, String title, String content, String ticker, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its extras
        // with those of the newest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setTicker(ticker)
                .setLargeIcon(icon)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);//使用默认的铃声+振动
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each call replace the single notification rather than add another;
        // cancelNotification cancels the same id.
        manager.notify(0, builder.build());
    }

    /**取消通知栏
     */
    public void cancelNotification(){
        msgList.clear();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(0);
    }

}
