/*
 * Provides the init step of ConnectInitializer: it creates the BmobIMClient from the stored
 * context only when no instance exists yet.
 */
package cn.bmob.newim.core.service;

import android.content.Context;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.ipc.ConnectInitializer;

/**
 * Desc:  即时接收消息时触发的初始化操作
 */
public class ConnectStub extends ConnectInitializer {

	private Context context;

	public ConnectStub(Context context) {
		this.context = context;
	}

	@Override
	public void init() {
		if (BmobIMClient.getInstance() == null) {
			BmobIMClient.init(context);
		}
	}
}
