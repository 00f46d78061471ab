/*
 * Copies the fields of a BmobIMMessage at construction and serializes them as a JSON object, whose
 * bytes become an outgoing message body. The KEY_ names come from ProtocolMessage. If a put fails,
 * the exception is printed and the partly built object is still converted, rather than any error
 * reaching the caller.
 */
package cn.bmob.newim.core.protocol.model;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.util.IMLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outgoing chat message, serialized as JSON.
 */
public final class MessagePacket extends ProtocolMessage {


	private static final long serialVersionUID = 1L;
	/**
	 * Values are copied once in the constructor, so later setter calls on the source message do
	 * not change this packet.
	 */
	private String toId;
	private String msgType;
	private String content;
	private String extra;
	private int conversationType;

	public MessagePacket(BmobIMMessage msg) {
		this.toId = msg.getToId();
		this.msgType=msg.getMsgType();
		this.content=msg.getContent();
		this.extra=msg.getExtra();
		this.conversationType=msg.getConversationType();
	}

	@Override
	public final byte[] toBytes() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a null toId, msgType, content
			// or extra is simply missing from the output.
			json.put(KEY_TO_ID,toId);
			json.put(KEY_MSG_TYPE,msgType);
			json.put(KEY_CONVERSATION_TYPE,conversationType);
			json.put(KEY_CONTENT,content);
			json.put(KEY_EXTRA,extra);
			IMLogger.i("send json:"+json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ImUtils.stringToBytes(json.toString());
	}
}
