/*
 * Tracks the binding to the IM service. On connect it stores the IPC interface, marks the client
 * bound and reconnects unless a connection is already up or in progress. On disconnect it clears
 * both, sets the status to DISCONNECT and calls BmobIMClient.init again.
 */
package cn.bmob.newim.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.bmob.newim.core.ipc.ConnectInitializer;

final class IMServiceConnection implements ServiceConnection {
    private BmobIMClient client;

    IMServiceConnection(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        client.dispatcher = ConnectInitializer.asInterface(iBinder);
        client.serviceBound = true;
        // Skipping CONNECTED and CONNECTING keeps a rebind from starting a second connect attempt.
        if (client.connectionStatus != ConnectionStatus.CONNECTED && client.connectionStatus != ConnectionStatus.CONNECTING) {
            client.reConnect(null);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        client.dispatcher = null;
        client.serviceBound = false;
        client.updateConnectionStatus(ConnectionStatus.DISCONNECT);// 通知用户连接状态
        BmobIMClient.init(client.context);
    }
}
