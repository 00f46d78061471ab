/*
 * Each intent delivered to this IntentService sends one heartbeat through the shared client, on
 * the service's worker thread.
 */
package cn.bmob.newim.core.service;

import android.app.IntentService;
import android.content.Intent;

import cn.bmob.newim.core.BmobIMClient;

/**
 * 心跳定时任务触发的服务：发送handshake
 */
public class HeartBeatService extends IntentService {

    public HeartBeatService() {
        // Name of the worker thread.
        super("BMOB_HEARTBEAT_SERVICE");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BmobIMClient.getInstance().sendHeartbeat();
    }
}
