/*
 * Registry mapping each CommandType to a CommandHandler class; create builds a fresh handler by
 * reflection on every call, so a type must be registered before create is used for it.
 */
package cn.bmob.newim.core.command;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按指令类型创建对应的CommandHandler
 */
public final class CommandFactory {

    /**
     * Concurrent map so registration and lookup may run on different threads; registering a type
     * again replaces its class.
     */
    private static final ConcurrentHashMap<CommandType, Class<? extends CommandHandler>> handlers = new ConcurrentHashMap<>();

    public static void register(CommandType type, Class<? extends CommandHandler> handler) {
        handlers.put(type, handler);
    }

    public static CommandHandler create(CommandType type) throws Exception {
        // Needs a no-argument constructor; for an unregistered type get returns null and the call
        // fails with NullPointerException.
        return handlers.get(type).getDeclaredConstructor().newInstance();
    }
}
