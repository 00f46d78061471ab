/*
 * Writes a handshake command to the client's socket, reusing one already held by the request
 * manager or creating a new one. It then installs a fresh DataReceiveHandler on the socket to read
 * the reply.
 */
package cn.bmob.newim.core;

import cn.bmob.newim.core.receiver.DataReceiveHandler;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.Command;

final class HandshakeTask implements Runnable {
    private BmobIMClient client;

    HandshakeTask(BmobIMClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Looking up an existing handshake first means repeated runs re-send that command rather
        // than creating another.
        Command command = client.requestManager.findByType(CommandType.HANDSKAKE);
        if (command == null) {
            command = BmobIMClient.getInstance().requestManager.createHandshake();
        }
        client.socket.write(command.encode());
        client.socket.setDataCallback(new DataReceiveHandler(client.context, client.socket));
    }
}
