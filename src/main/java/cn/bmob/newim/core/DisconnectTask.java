/*
 * Runs a full disconnect of the client in a fixed order: closes the connection, clears the
 * connection state, cancels the heartbeat and empties the conversation cache.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.core.common.ImUtils;

final class DisconnectTask implements Runnable {
    private BmobIMClient client;

    DisconnectTask(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.disConnect(false);
        // 清除连接状态
        client.resetConnection();
        ImUtils.cancelHeartbeat(client.context);
        client.conversations.clear();
    }
}
