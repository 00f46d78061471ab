/*
 * Captures an OperationListener and a progress value at construction and, when run, passes that
 * fixed value to the listener's postProgress.
 */
package cn.bmob.newim.listener;

/**
 * 调用监听器的postProgress
 */
final class OperationProgressRunnable implements Runnable {

    private OperationListener listener;
    private int progress;

    OperationProgressRunnable(OperationListener listener,int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    public final void run() {
        listener.postProgress(progress);
    }

}
