/*
 * Bridges an asynchronous send to a blocking caller: the message is stored in the shared Result
 * holder and the latch is released so the waiting thread can read it.
 */
package cn.bmob.newim.bean;

import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.newim.listener.OperationListener;
import cn.bmob.v3.exception.BmobException;

import java.util.concurrent.CountDownLatch;

/**
 * 同步发送：把结果放入Result并放开等待的线程
 */
final class SyncSendListener extends MessageSendListener {
    private OperationListener.Result<BmobIMMessage> result;
    private CountDownLatch latch;

    SyncSendListener(BmobIMConversation conversation, OperationListener.Result<BmobIMMessage> result, CountDownLatch latch) {
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void done(BmobIMMessage msg, BmobException e) {
        // The message is stored before countDown, which makes it visible to the thread returning
        // from await.
        result.t = msg;
        latch.countDown();
    }
}
