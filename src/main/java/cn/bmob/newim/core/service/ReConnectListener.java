/*
 * Gets the result of a reconnect started by ReConnectService. It logs success with the uid, or
 * else the error, and in both cases it completes the wakeful intent so that broadcast's wake lock
 * is released.
 */
package cn.bmob.newim.core.service;

import android.content.Intent;

import cn.bmob.newim.core.ConnectChangeReceiver;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

final class ReConnectListener extends ConnectListener {

    private Intent intent;

    ReConnectListener(ReConnectService service, Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void done(String uid, BmobException e) {
        if (e == null)
            IMLogger.info("---ReConnectService--->reConnect(" + uid + ")success");
        else
            IMLogger.error(e);
        ConnectChangeReceiver.completeWakefulIntent(intent);
    }

}
