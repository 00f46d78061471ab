/*
 * Reacts to connectivity broadcasts. When a connectivity change finds an available network, it
 * schedules a private reconnect broadcast back to itself through AlarmManager one second later.
 * When that broadcast arrives and the network is still available, it starts ReConnectService as a
 * wakeful service. Boot-completed and user-present actions are accepted but do nothing.
 */
package cn.bmob.newim.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import cn.bmob.newim.core.service.ReConnectService;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.WakefulReceiver;

/**
 * 网络变化监听器
 */
public class ConnectChangeReceiver extends WakefulReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Without an action none of the branches could match, so such intents are dropped early.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, and each later use checks for null first.
        final NetworkInfo info = manager.getActiveNetworkInfo();
        IMLogger.info("network:" + (info != null ? info.isAvailable() : "null") + ", intent:" + intent.getAction());
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //接收到网络变化广播
            if (info != null && info.isAvailable()) {
                IMLogger.info("network available, do reconnect...");

                // 网络恢复后延迟1秒执行实现，完成重连
                Intent reIntent = new Intent(context, ConnectChangeReceiver.class);
                reIntent.setAction("cn.bmob.action.RECONNECT");
                reIntent.setPackage(context.getPackageName());
                // Request code 0 with the same intent yields the same PendingIntent each time,
                // which lets the cancel below find the alarm set earlier.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, 0, reIntent, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // 1秒后发送重连广播
                long triggerAt = SystemClock.elapsedRealtime() + 1000;
                // Cancelling first means a burst of connectivity broadcasts leads to one
                // reconnect, one second after the last of them, rather than one per broadcast.
                am.cancel(pendingIntent);
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
            } else {
                IMLogger.info("no network");
            }
        } else if (intent.getAction().equals("cn.bmob.action.RECONNECT")) {
            // The network is checked again because it may have gone in the second since the alarm
            // was set.
            if (info != null && info.isAvailable()) {
                IMLogger.info("do connectService...");
                Intent serviceIntent = new Intent(context, ReConnectService.class);
                startWakefulService(context, serviceIntent);
            }
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            //解锁
        }
    }
}
