/*
 * Keeps one process-wide registry of pending commands and hands out their ids. getInstance creates
 * the single instance with double-checked locking on a volatile field, and the context argument is
 * not stored. add, remove and both finds lock on the manager, so the list is changed and scanned
 * by one thread at a time.
 */
package cn.bmob.newim.core.packet;

import android.content.Context;

import cn.bmob.newim.core.command.CommandType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * CommandManager管理类
 */
public final class CommandManager {

	private volatile static CommandManager instance;
	private static Object lock = new Object();
	/**
	 * Ids start at 1. The short cast makes id 32768 become -32768, so ids repeat after 65536
	 * calls, and findById then returns the earliest-added command that still holds the id.
	 */
	private AtomicInteger idGenerator = new AtomicInteger(0);
	private final List<Command> commands = new ArrayList<Command>();

	private CommandManager(Context context) {
	}

	public static CommandManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new CommandManager(context);
				}
			}
		}
		return instance;
	}

	public final Command add(Command command) {
		// Adds, removes and look-ups are serialized on this manager.
		synchronized (this) {
			commands.add(command);
			return command;
		}
	}

	public final synchronized void remove(int id) {
		Command command = findById(id);
		commands.remove(command);
	}

	public final synchronized Command findById(int id) {
		if (commands.size() > 0) {
			for (int i = 0, size = commands.size(); i < size; i++) {
				Command command = commands.get(i);
				if (command.getCommandId() == id) {
					return command;
				}
			}
		}
		return null;
	}

	public final synchronized Command findByType(CommandType commandType) {
		if (commands.size() > 0) {
			for (int i = 0, size = commands.size(); i < size; i++) {
				Command command = commands.get(i);
				if (command.getType() == commandType) {
					return command;
				}
			}
		}
		return null;
	}

	public final Command createHandshake() {
		return add(new HandshakeCommand(nextId()));
	}

	public final short nextId() {
		return (short) idGenerator.incrementAndGet();
	}

}
