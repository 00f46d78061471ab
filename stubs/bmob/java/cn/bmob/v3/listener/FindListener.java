// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code). The queried class is this listener's type argument.
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> extends BmobListener<List<T>> {

	public abstract void onSuccess(List<T> list);

	public abstract void onError(int code, String msg);

	@Override
	protected void postDone(List<T> list, BmobException e) {
		if (e == null) {
			onSuccess(list);
		} else {
			onError(e.getErrorCode(), e.getMessage());
		}
	}
}
