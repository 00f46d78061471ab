/*
 * Handles reconnect requests on the IntentService worker thread and ignores a null intent. If
 * there is no BmobIMClient it creates one and completes the wakeful intent at once. Otherwise it
 * calls reConnect and leaves completion to ReConnectListener, so the wake lock stays held until
 * the reconnect reports back.
 */
package cn.bmob.newim.core.service;

import android.app.IntentService;
import android.content.Intent;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.ConnectChangeReceiver;
import cn.bmob.newim.util.IMLogger;

/**
 * 断开连接时，触发的服务
 */
public class ReConnectService extends IntentService {

	public ReConnectService() {
		super("BMOB_RECONNCET_SEVICE");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		if (intent != null) {
			IMLogger.info("---ReConnectService--->RECONNECT" + intent.toString());
            if(BmobIMClient.getInstance() == null){
                IMLogger.info("BmobIMClient Instance is null");
                BmobIMClient.init(this.getApplicationContext());
                ConnectChangeReceiver.completeWakefulIntent(intent);
            }else {
                BmobIMClient.getInstance().reConnect(new ReConnectListener(this, intent));
            }
		}
	}
}
