/*
 * Holds the single process-wide CommandStore, created when the class loads, so every caller shares
 * the same per-address handler state.
 */
package cn.bmob.newim.core.common;

public final class CommandStoreProvider {

    private static final CommandStore store = new CommandStore();

    public static CommandStore getStore() {
        return store;
    }
}
