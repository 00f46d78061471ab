/*
 * Extends the raw BmobListener and passes only the exception from postDone to done, dropping
 * whatever result object arrives.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import com.bmob.btp.callback.IListener;

/**
 *  用于发送和接收消息的时候查询数据库失败回调
 */
@SuppressWarnings("rawtypes")
public abstract class MessageListener extends BmobListener  implements IListener {

	@Override
	protected void postDone(Object o,BmobException ex) {
		done(ex);
	}

	public abstract void done(BmobException e);

}
