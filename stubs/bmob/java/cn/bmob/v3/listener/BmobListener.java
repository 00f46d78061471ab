// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): base of all callbacks; results reach postDone on the main thread.
package cn.bmob.v3.listener;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

public abstract class BmobListener<T> {

	protected abstract void postDone(T t, BmobException e);

	public void internalDone(final T t, final BmobException e) {
		new Handler(Looper.getMainLooper()).post(() -> postDone(t, e));
	}

	public void internalDone(BmobException e) {
		internalDone(null, e);
	}
}
