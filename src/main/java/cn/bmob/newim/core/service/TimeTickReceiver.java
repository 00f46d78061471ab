/*
 * On each minute's ACTION_TIME_TICK, looks through the system's running services for BmobImService
 * by class name and calls BmobIMClient.init with the application context if it is absent. The
 * service it holds is used only to reach that context.
 */
package cn.bmob.newim.core.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.util.IMLogger;

/**
 * 每分钟检查BmobImService是否在运行，未运行则重新初始化
 */
final class TimeTickReceiver extends BroadcastReceiver {
    private BmobImService service;

    TimeTickReceiver(BmobImService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            ActivityManager manager = (ActivityManager) service.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            boolean isRunning = false;
            // Integer.MAX_VALUE asks for every running service. The loop variable hides the
            // service field, so inside the loop service is the RunningServiceInfo.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BmobImService.class.getName().equals(service.service.getClassName())) {
                    isRunning = true;
                }
            }
            IMLogger.debug("onReceive(ACTION_TIME_TICK):" + isRunning);
            if (!isRunning) {
                BmobIMClient.init(service.getApplicationContext());
            }
        }
    }
}
