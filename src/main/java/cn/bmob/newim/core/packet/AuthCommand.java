package cn.bmob.newim.core.packet;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.protocol.RequestPacket;
import cn.bmob.newim.core.protocol.model.AuthEncoder;
import cn.bmob.newim.listener.AuthListener;

import com.koushikdutta.async.ByteBufferList;

/**
 * 授权请求的命令
 */
public final class AuthCommand extends Command {

    private String username;//用户id
    private String password;//用户密码

    public AuthCommand(short commandId, String username, String password,AuthListener listener) {
        super(commandId, CommandType.AUTH,listener);
        this.username = username;
        this.password = password;
    }

    /**
     * Builds the AUTH packet: AuthEncoder turns the username and password into the body, and
     * RequestPacket adds this command's id and type as the header.
     */
    @Override
    public final ByteBufferList encode() {
		// 编码消息体
		byte[] bodyData = new AuthEncoder(username, password).toBytes();
        ByteBufferList packetBuf = new RequestPacket(getCommandId(), getType(), bodyData).toByteBufferList();
		return packetBuf;
    }
}
