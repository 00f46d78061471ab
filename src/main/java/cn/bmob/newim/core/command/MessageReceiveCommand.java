/*
 * Turns a packet pushed by the server into an app-facing message event. The body is decoded as
 * UTF-8 JSON, wrapped in ReceivedMessage and then BmobIMMessage, and paired with the current
 * user's id through BmobIMClient.getOrCreateMessageEvent. The same event is delivered twice: first
 * on the default EventBus, then as a broadcast limited to the app's own package. Bad JSON and any
 * other failure are only logged, and nothing is written back to the socket.
 */
package cn.bmob.newim.core.command;

import android.content.Context;
import android.content.Intent;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.protocol.Packet;
import cn.bmob.newim.core.packet.Command;
import cn.bmob.newim.core.protocol.model.ReceivedMessage;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;

import de.greenrobot.event.EventBus;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a message pushed by the server.
 */
public class MessageReceiveCommand implements CommandHandler {

    /**
     * get the packet type which match this command
     */
    @Override
    public final short getCommandType() {
        return packet.getType();
    }
    private Packet packet;

    @Override
    public final void handle(Context context, AsyncNetworkSocket socket, Command command) {
        packet = command.getSession();
        try {
            byte[] body = packet.getBody();
            // Passing the charset explicitly keeps non-ASCII text intact whatever the device
            // default is.
            String json = new String(body, Charset.forName("utf-8"));
            //收到信息
            try {
                IMLogger.i("msg:"+json);
                // An invalid JSON body throws JSONException here and lands in the inner catch, so
                // neither the EventBus post nor the broadcast happens.
                ReceivedMessage msg = new ReceivedMessage(new JSONObject(json));
                BmobIMMessage message = new BmobIMMessage(msg);
                MessageEvent event = BmobIMClient.getInstance()
                        .getOrCreateMessageEvent(BmobIMClient.getInstance().getCurrentUid(), message);
                EventBus.getDefault().post(event);
                Intent intent = new Intent("cn.bmob.im.action.MESSAGE");
                // Setting the package keeps receivers in other apps from getting this broadcast.
                intent.setPackage(context.getPackageName());
                // Intent extras only take Serializable or Parcelable objects, so MessageEvent must
                // be one of these for this call to compile.
                intent.putExtra("event", event);
                context.sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                IMLogger.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMLogger.logException(e);
        }
    }
}
