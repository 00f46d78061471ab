/*
 * Turns the base listener's postDone with a String result into an abstract done(uid, e) that
 * callers implement to get that string or the error.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import com.bmob.btp.callback.IListener;

/** 链接回调
 */
@SuppressWarnings("rawtypes")
public abstract class ConnectListener extends BmobListener<String>  implements IListener {

	@Override
	protected void postDone(String uid,BmobException ex) {
		done(uid,ex);
	}

	public abstract void done(String uid,BmobException e);

}
