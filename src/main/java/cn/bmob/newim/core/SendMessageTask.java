/*
 * Sends one message over the client's socket. It registers a SendMessageCommand carrying the next
 * request id and the caller's listener with the request manager, writes the encoded command, and
 * installs a new DataReceiveHandler to read replies.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.receiver.DataReceiveHandler;
import cn.bmob.newim.core.packet.Command;
import cn.bmob.newim.core.packet.SendMessageCommand;
import cn.bmob.newim.listener.MessageListener;

/**

* Description :发送消息
*/
final class SendMessageTask implements Runnable {
    private BmobIMClient client;
    private BmobIMMessage message;
    private MessageListener listener;

    SendMessageTask(BmobIMClient client, BmobIMMessage message, MessageListener listener) {
        this.client = client;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The command is registered before it is written, so the request manager already holds it
        // when any reply comes in.
        Command command = client.requestManager.add(
                new SendMessageCommand(client.requestManager.nextId(), message, listener));
        client.socket.write(command.encode());
        client.socket.setDataCallback(new DataReceiveHandler(client.context, client.socket));
    }
}
