/*
 * Wraps one BmobIMMessage as a SEND_MESSAGE request. encode turns the message into the body
 * through MessagePacket, and RequestPacket adds this command's id and type. The MessageListener is
 * kept by Command and is returned by getListener.
 */
package cn.bmob.newim.core.packet;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.protocol.RequestPacket;
import cn.bmob.newim.core.protocol.model.MessagePacket;
import cn.bmob.newim.listener.MessageListener;

import com.koushikdutta.async.ByteBufferList;

/**
 * 发送消息的命令
 */
public final class SendMessageCommand extends Command {

	private BmobIMMessage message;

	/**
	 * 发送消息
	 */
	public SendMessageCommand(short commandId, BmobIMMessage message, MessageListener listener) {
		super(commandId, CommandType.SEND_MESSAGE, listener);
		this.message = message;
	}

	@Override
	public final ByteBufferList encode() {
		// 编码消息体
		byte[] bodyData = new MessagePacket(message).toBytes();
		return new RequestPacket(getCommandId(), getType(), bodyData).toByteBufferList();
	}
}
