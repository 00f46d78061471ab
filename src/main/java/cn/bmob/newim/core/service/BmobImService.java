/*
 * Runs the background service that keeps the IM client going. onCreate registers a
 * TimeTickReceiver for the once-a-minute ACTION_TIME_TICK broadcast, and onDestroy unregisters it,
 * so the receiver lives as long as the service. Each bind returns a new ConnectStub, whose init
 * creates the BmobIMClient only if none exists. onStartCommand and onUnbind log and return the
 * default results.
 */
package cn.bmob.newim.core.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Process;

import cn.bmob.newim.util.IMLogger;

/**
 * Desc: 即时接收消息的service
 */
public class BmobImService extends Service {

	private TimeTickReceiver timeTickReceiver;

	public BmobImService() {
		timeTickReceiver = new TimeTickReceiver(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IMLogger.debug("onCreate");
		final IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(timeTickReceiver, timeFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		IMLogger.debug("onBind:" + intent.toString());
		return new ConnectStub(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// intent为null时（服务被系统重启）也能输出日志
		IMLogger.debug("onStartCommand:" + intent + "," + flags + "," + startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		IMLogger.debug("onUnbind:" + intent.toString());
		return false;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(timeTickReceiver);
		super.onDestroy();
		IMLogger.debug("onDestroy, pid=" + Process.myPid());
	}
}
