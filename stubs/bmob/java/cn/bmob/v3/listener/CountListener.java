// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class CountListener extends BmobListener<Integer> {

	public abstract void onSuccess(int count);

	public abstract void onFailure(int code, String msg);

	@Override
	protected void postDone(Integer count, BmobException e) {
		if (e == null) {
			onSuccess(count);
		} else {
			onFailure(e.getErrorCode(), e.getMessage());
		}
	}
}
