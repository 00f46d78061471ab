/*
 * Wraps a call to the given OperationListener's postFinish in a Runnable so it can be run later.
 */
package cn.bmob.newim.listener;

/**
 * 调用监听器的postFinish
 */
final class OperationFinishRunnable implements Runnable {

    private OperationListener listener;

    OperationFinishRunnable(OperationListener listener) {
        this.listener = listener;
    }

    public final void run() {
        listener.postFinish();
    }

}
