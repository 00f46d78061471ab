/*
 * Forwards the base listener's postDone, with its AsyncSocket result and any BmobException, to the
 * abstract done, which callers implement to receive the socket or the error.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import com.bmob.btp.callback.IListener;
import com.koushikdutta.async.AsyncSocket;

/** 认证回调
 */
@SuppressWarnings("rawtypes")
public abstract class AuthListener extends BmobListener<AsyncSocket>  implements IListener {

	@Override
	protected void postDone(AsyncSocket client,BmobException ex) {
		done(client,ex);
	}

	public abstract void done(AsyncSocket client,BmobException e);
}
