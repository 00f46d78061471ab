package cn.bmob.newim.util;

import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * 持有唤醒锁启动服务的广播接收者
 */
public abstract class WakefulReceiver extends WakefulBroadcastReceiver {
}
