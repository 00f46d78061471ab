// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class VerifySMSCodeListener extends BmobListener<Void> {

	public abstract void done(BmobException e);

	@Override
	protected void postDone(Void v, BmobException e) {
		done(e);
	}
}
