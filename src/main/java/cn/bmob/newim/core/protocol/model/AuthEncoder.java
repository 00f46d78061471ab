/*
 * Builds the AUTH body from the app key and user id, each as a 2-byte length followed by its
 * bytes. Example: a 3-byte key and a 5-byte uid give 2+3+2+5 = 12 bytes.
 */
package cn.bmob.newim.core.protocol.model;

import cn.bmob.newim.core.common.ImUtils;

import java.nio.ByteBuffer;

/**
 * AUTH的消息体（大端序）：2字节appKey长度、appKey(UTF-8)、2字节uid长度、uid(UTF-8)
 */
public final class AuthEncoder extends ProtocolMessage {

    private static final long serialVersionUID = 1L;
    private String appKey;
    private String uid;

    public AuthEncoder(String appKey, String uid) {
        this.appKey = appKey;
        this.uid = uid;
    }

    @Override
    public final byte[] toBytes() {
        byte[] key = ImUtils.stringToBytes(appKey);
        byte[] id = ImUtils.stringToBytes(uid);
        // Lengths are cast to short, so each field must stay under 32768 bytes to encode
        // correctly.
        return ByteBuffer.allocate(2 + key.length + 2 + id.length)
                .putShort((short) key.length).put(key).putShort((short) id.length).put(id).array();
    }
}
