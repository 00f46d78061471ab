package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.packet.Command;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * Each handler processes one packet type arriving on the socket.
 */
public interface CommandHandler {

    /**
     * get the packet type that can match the command handler.
     */
    public short getCommandType();

    /**
     * deal with the packet according to the command type
     */
    public void handle(Context context, AsyncNetworkSocket sock, Command command);

}
