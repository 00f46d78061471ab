/*
 * Delivers the list of BmobIMMessage results and any error from the base listener's postDone to
 * the abstract done that callers implement, passing the list on as received.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import com.bmob.btp.callback.IListener;

import java.util.List;

/**
 * 查询本地聊天消息记录回调
 */
public abstract class MessagesQueryListener extends BmobListener<List<BmobIMMessage>> implements IListener {

	@Override
	protected void postDone(List<BmobIMMessage> msgs,BmobException ex) {
		done(msgs,ex);
	}

	public abstract void done(List<BmobIMMessage> msgs,BmobException e);
	
}
