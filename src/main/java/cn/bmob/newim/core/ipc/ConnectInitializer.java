/*
 * Binder of the in-process service that also serves as the CommandQueue handed to the client.
 */
package cn.bmob.newim.core.ipc;

import android.os.Binder;
import android.os.IBinder;

import cn.bmob.newim.core.queue.CommandQueue;

/**
 * BmobImService的Binder（与应用同一进程）
 */
public abstract class ConnectInitializer extends Binder implements CommandQueue {

    public static CommandQueue asInterface(IBinder binder) {
        // A plain cast, valid only when the binder object is itself a CommandQueue; any other
        // binder throws ClassCastException.
        return (CommandQueue) binder;
    }
}
