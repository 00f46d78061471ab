/*
 * Keeps one ImUtils per remote socket address, holding that connection's command handlers by
 * command id. addSocket must run for an address before any lookup, because the other methods call
 * straight into the stored ImUtils.
 */
package cn.bmob.newim.core.common;

import cn.bmob.newim.core.command.CommandHandler;
import cn.bmob.newim.core.command.CommandType;

import com.koushikdutta.async.AsyncNetworkSocket;

import java.net.SocketAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个socket地址一份ImUtils（指令处理器缓存）
 */
public final class CommandStore {

    private final ConcurrentHashMap<SocketAddress, ImUtils> stores = new ConcurrentHashMap<>();

    public final void addSocket(SocketAddress address, AsyncNetworkSocket socket) {
        // An address already present keeps its first ImUtils, and the new socket is not stored.
        if (!stores.containsKey(address)) {
            stores.put(address, new ImUtils(socket));
        }
    }

    public final CommandHandler getCommand(SocketAddress address, int id) {
        // For an address never added, stores.get returns null and this throws
        // NullPointerException; the same holds for obtainCommand and removeCommand.
        return stores.get(address).getCommand(id);
    }

    public final CommandHandler obtainCommand(SocketAddress address, int id, CommandType type) {
        return stores.get(address).obtainCommand(id, type);
    }

    public final void removeCommand(SocketAddress address, int id) {
        stores.get(address).removeCommand(id);
    }
}
