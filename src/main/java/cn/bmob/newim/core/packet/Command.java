/*
 * Holds the state every outgoing request shares: a short id, a CommandType, an optional listener
 * and an attached Packet session. Subclasses override encode to build their wire bytes from
 * getCommandId and getType, and the base encode returns null. CommandManager finds commands by
 * this id and type.
 */
package cn.bmob.newim.core.packet;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.protocol.Packet;

import com.bmob.btp.callback.IListener;
import com.koushikdutta.async.ByteBufferList;

/**
 * Command指令封装类
 */
public class Command extends BaseCommand {

	private short commandId;// 消息的唯一id
	private CommandType type;// 消息类型
	private IListener listener;
	private Packet session;

	public Command() {
		super();
	}

	public Command(short commandId, CommandType type, IListener listener) {
		super();
		this.commandId = commandId;
		this.type = type;
		this.listener = listener;
	}

	public final Packet getSession() {
		return session;
	}

	public final void setSession(Packet session) {
		this.session = session;
	}

	public final IListener getListener() {
		return listener;
	}

	/**
	 * 请求类型
	 */
	public final CommandType getType() {
		return type;
	}

	/**
	 * 请求id
	 */
	public final short getCommandId() {
		return commandId;
	}

	public ByteBufferList encode() {
		return null;
	}

}
