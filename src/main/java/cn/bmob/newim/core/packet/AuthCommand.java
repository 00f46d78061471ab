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

    private String appKey;//应用的appKey
    private String uid;//用户id

    public AuthCommand(short commandId, String appKey, String uid,AuthListener listener) {
        super(commandId, CommandType.AUTH,listener);
        this.appKey = appKey;
        this.uid = uid;
    }

    /**
     * Builds the AUTH packet: AuthEncoder turns the app key and user id into the body, and
     * RequestPacket adds this command's id and type as the header.
     */
    @Override
    public final ByteBufferList encode() {
		// 编码消息体
		byte[] bodyData = new AuthEncoder(appKey, uid).toBytes();
        return new RequestPacket(getCommandId(), getType(), bodyData).toByteBufferList();
    }
}
