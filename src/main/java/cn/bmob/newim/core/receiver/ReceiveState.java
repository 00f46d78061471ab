/*
 * Holds one partial frame between data callbacks: the bytes received so far from the frame start,
 * their count, and the decoded body length, which stays 0 until decoded. reset clears all three
 * after a packet is dispatched or rejected; nothing here is synchronized.
 */
package cn.bmob.newim.core.receiver;

public final class ReceiveState {

    private int packetLength = 0;

    private byte[] buffer;

    private int bufferedLength;

    public final int getPacketLength() {
        return packetLength;
    }

    public final void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public final int getBufferedLength() {
        return bufferedLength;
    }

    public final void setBufferedLength(int bufferedLength) {
        this.bufferedLength = bufferedLength;
    }

    public final byte[] getBuffer() {
        return buffer;
    }

    public final void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public final void reset() {
        this.buffer = null;
        this.packetLength = 0;
        this.bufferedLength = 0;
    }
}
