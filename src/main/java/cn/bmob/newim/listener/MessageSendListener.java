/*
 * Receives a message send's lifecycle through OperationListener. postStart, postProgress and
 * postFinish forward to onStart, onProgress and onFinish, which do nothing unless overridden,
 * while postDone forwards to the abstract done that every subclass must supply.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.v3.exception.BmobException;

import com.bmob.btp.callback.IListener;

/**
 * 消息发送回调
 */

@SuppressWarnings("rawtypes")
public abstract class MessageSendListener extends OperationListener<BmobIMMessage> implements IListener {

	public void onStart(BmobIMMessage m){}

	public void onFinish() {}
	
	public void onProgress(int progress){} 
	
	@Override
	protected void postDone(BmobIMMessage msg, BmobException ex) {
		done(msg,ex);
	}

	public abstract void done(BmobIMMessage msg,BmobException e);
	
	@Override
	public void postStart(BmobIMMessage msg){
		onStart(msg);
	}

	@Override
	public void postProgress(int progress){
		onProgress(progress);
	}

	@Override
	public void postFinish(){
		onFinish();
	}
}
