package cn.bmob.newim.core;

import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.callback.CompletedCallback;

/**
 * Description :CompletedCallback的实现，主要用于处理服务器正常断掉socket的情况，执行重新连接的操作
 */
final class SocketClosedCallback implements CompletedCallback {
    private BmobIMClient client;

    SocketClosedCallback(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public final void onCompleted(Exception exception) {
        // This runs on both a clean close and an error. Reconnecting follows either way, but only
        // while client.reconnectOnClose is set.
        if (exception == null) {
            IMLogger.debug("setClosedCallback");
        } else {
            IMLogger.error(exception);
        }
        if (client.reconnectOnClose) {
            client.reConnect(null);
        }
    }
}
