/*
 * Turns the Bmob listener callback into a single onChange(status); the exception passed to
 * postDone is dropped, so subclasses see only the status.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobListener;

/**
 * 连接状态改变的回调
 */
public abstract class ConnectStatusChangeListener extends BmobListener<ConnectionStatus> {

    @Override
    protected void postDone(ConnectionStatus status, BmobException ex) {
        onChange(status);
    }

    public abstract void onChange(ConnectionStatus status);
}
