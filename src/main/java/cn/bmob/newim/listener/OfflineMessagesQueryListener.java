/*
 * Delivers the list of MessageEvent results and any error from the base listener's postDone to the
 * abstract done that callers implement, passing the list on as received.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.event.MessageEvent;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import com.bmob.btp.callback.IListener;

import java.util.List;

/** 离线消息查询结果回调
 */
public abstract class OfflineMessagesQueryListener extends BmobListener<List<MessageEvent>> implements IListener {

	@Override
	protected void postDone(List<MessageEvent> events,BmobException ex) {
		done(events,ex);
	}

	public abstract void done(List<MessageEvent> events,BmobException e);

}
