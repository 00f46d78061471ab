/*
 * Forwards only the error from postDone to done; the result is typed Void, so callers learn of
 * success or failure but get no data.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import com.bmob.btp.callback.IListener;

/**
 * 查询本地会话（包括查询所有和单个会话）回调
 */

@SuppressWarnings("rawtypes")
public abstract class ConversationQueryListener extends BmobListener<Void>  implements IListener {

	@Override
	protected void postDone(Void v,BmobException ex) {
		done(ex);
	}

	public abstract void done(BmobException e);

}
