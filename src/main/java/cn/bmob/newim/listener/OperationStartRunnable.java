/*
 * Stores an OperationListener with an untyped payload and, when run, passes that payload to the
 * listener's postStart.
 */
package cn.bmob.newim.listener;

/**
 * 调用监听器的postStart
 */
final class OperationStartRunnable implements Runnable {

    private OperationListener listener;
    private Object payload;

    OperationStartRunnable(OperationListener listener,Object payload) {
        this.listener = listener;
        this.payload = payload;
    }

    public final void run() {
        listener.postStart(payload);
    }

}
