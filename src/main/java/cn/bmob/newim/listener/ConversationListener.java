/*
 * Hands a BmobIMConversation result and any BmobException from the base listener's postDone
 * straight to the abstract done that callers implement.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

import com.bmob.btp.callback.IListener;

public abstract class ConversationListener extends BmobListener<BmobIMConversation> implements IListener {

	@Override
	protected void postDone(BmobIMConversation c,BmobException ex) {
		done(c,ex);
	}

	public abstract void done(BmobIMConversation c,BmobException e);

}
