/*
 * internalStart and internalFinish are final and only post a runnable carrying this listener (and,
 * for start, the value) to the main-thread handler, so they return at once on any calling thread.
 * postStart, postProgress and postFinish are empty hooks that subclasses override as needed.
 */
package cn.bmob.newim.listener;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.BmobListener;

/**
 * 带开始、进度、结束回调的监听器，三者都在主线程回调
 */
public abstract class OperationListener<T> extends BmobListener<T> {

    /**
     * One handler shared by every instance, bound to the main looper when the class loads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void internalStart(T t) {
        mainHandler.post(new OperationStartRunnable(this, t));
    }

    public final void internalFinish() {
        mainHandler.post(new OperationFinishRunnable(this));
    }

    public void postStart(T t) {
    }

    public void postProgress(int progress) {
    }

    public void postFinish() {
    }

    /**
     * 同步调用时保存结果
     */
    public static class Result<T> {
        public T t;
    }
}
