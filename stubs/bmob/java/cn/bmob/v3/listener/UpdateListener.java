// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener extends BmobListener<Void> {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);

	@Override
	protected void postDone(Void v, BmobException e) {
		if (e == null) {
			onSuccess();
		} else {
			onFailure(e.getErrorCode(), e.getMessage());
		}
	}
}
