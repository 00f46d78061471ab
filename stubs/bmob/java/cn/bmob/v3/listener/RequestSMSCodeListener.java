// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class RequestSMSCodeListener extends BmobListener<Integer> {

	public abstract void done(Integer smsId, BmobException e);

	@Override
	protected void postDone(Integer smsId, BmobException e) {
		done(smsId, e);
	}
}
