/*
 * Passes the String result and any BmobException from the base listener's postDone unchanged to
 * the abstract done that callers implement.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import com.bmob.btp.callback.IListener;

/** 基础服务查询回调：用于连接、认证的时候
 */
@SuppressWarnings("rawtypes")
public abstract class QueryListener extends BmobListener<String>  implements IListener {

	@Override
	protected void postDone(String s,BmobException ex) {
		done(s,ex);
	}

	public abstract void done(String s,BmobException e);

}
