/*
 * Reassembles length-prefixed packets from socket data that can arrive split or merged across
 * callbacks, and dispatches each complete packet. Every frame is a 4-byte big-endian body length
 * followed by that many bytes: 2 for version, 4 for type, 4 for command id, then the payload.
 * onDataAvailable walks the chunk, decoding headers and calling parseData, which either consumes
 * one whole frame and returns the count of bytes still unread, or stores the incomplete tail in
 * ReceiveState and returns 0. A dispatched packet's handler is run, then its cached handler and
 * pending request are removed.
 */
package cn.bmob.newim.core.receiver;

import android.content.Context;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.command.CommandHandler;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.common.CommandStore;
import cn.bmob.newim.core.common.CommandStoreProvider;
import cn.bmob.newim.core.common.ImUtils;
import cn.bmob.newim.core.packet.PacketBody;
import cn.bmob.newim.core.packet.Command;
import cn.bmob.newim.core.packet.CommandManager;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

public final class DataReceiveHandler implements DataCallback {

    /**
     * Scratch space reused for every 4-byte length header decoded.
     */
    private final byte[] headerBuffer = new byte[4];

    /**
     * Carries an incomplete frame, header included, from one callback to the next.
     */
    private final ReceiveState receiveState = new ReceiveState();

    private CommandManager commandManager;

    private Context context;

    private final CommandStore commandStore = CommandStoreProvider.getStore();

    private AsyncNetworkSocket socket;

    public DataReceiveHandler(Context context, AsyncNetworkSocket socket) {
        this.socket = socket;
        this.context = context;
        this.commandManager = CommandManager.getInstance(context);
    }

    @Override
    public final void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList) {
        try {
            InetSocketAddress socketAddress = socket
                    .getRemoteAddress();
            // Registers this socket under its remote address on every callback, before any packet
            // is handled.
            commandStore.addSocket(socketAddress, socket);

            // 每一段收到的数据可能不完整，需要与上次缓存的数据做拼接
            byte[] data = byteBufferList.getAllByteArray();
            // total counts bytes not yet consumed and dataTmpOffset is where they start; after
            // each parseData the offset is recomputed as current minus the new total.
            int total = data.length, current = data.length;
            int dataTmpOffset = 0;

            while (total > 0) {
                int bufferedLen = receiveState.getBufferedLength();
                int packetLen = 0;
                // Buffered data can exist only on the first pass of a callback, since parseData
                // either resets the state or ends the loop, so the offset is 0 here.
                if (bufferedLen > 0) {// 上次还有未处理完的缓存数据
                    if (bufferedLen <= 3) {
                        IMLogger.debug("接收不足3个字节:" + receiveState.getBuffer().length);
                        for (int i = 0; i < 4; i++) {
                            // A header split across callbacks: with 2 bytes buffered, header bytes
                            // 0 and 1 come from the buffer and bytes 2 and 3 from data[0] and
                            // data[1].
                            headerBuffer[i] = i < bufferedLen ? receiveState.getBuffer()[i] : data[i - bufferedLen];
                        }
                        packetLen = ImUtils.bytesToInt(headerBuffer);
                        receiveState.setPacketLength(packetLen);
                        total = parseData(socketAddress, total, bufferedLen, packetLen, dataTmpOffset, data);
                        dataTmpOffset = current - total;
                    } else {
                        packetLen = receiveState.getPacketLength();
                        IMLogger.debug("已经接收了4个以上的字节:" + packetLen);

                        // A tail stored through the unbuffered path keeps packet length 0, so the
                        // header is decoded again from the first four buffered bytes.
                        if (packetLen <= 0) {
                            headerBuffer[0] = receiveState.getBuffer()[0];
                            headerBuffer[1] = receiveState.getBuffer()[1];
                            headerBuffer[2] = receiveState.getBuffer()[2];
                            headerBuffer[3] = receiveState.getBuffer()[3];
                            packetLen = ImUtils.bytesToInt(headerBuffer);
                            IMLogger.debug("包长度不足1：" + packetLen);
                            receiveState.setPacketLength(packetLen);
                        }
                        total = parseData(socketAddress, total, bufferedLen, packetLen, dataTmpOffset, data);
                        dataTmpOffset = current - total;
                    }
                } else {
                    // Fewer than 4 bytes cannot hold a header; they are kept and the chunk ends.
                    if (total < 4) {
                        receiveState.setBufferedLength(total);
                        receiveState.setBuffer(Arrays.copyOfRange(data, dataTmpOffset, dataTmpOffset + total));
                        break;
                    }
                    headerBuffer[0] = data[dataTmpOffset];
                    headerBuffer[1] = data[dataTmpOffset + 1];
                    headerBuffer[2] = data[dataTmpOffset + 2];
                    headerBuffer[3] = data[dataTmpOffset + 3];
                    packetLen = ImUtils.bytesToInt(headerBuffer);
                    total = parseData(socketAddress, total, 0, packetLen, dataTmpOffset, data);
                    dataTmpOffset = current - total;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMLogger.error("BTPReceiveDataHandler 异常：" + e.getMessage());
        }
    }

    private int parseData(SocketAddress socketAddress, int total, int bufferedLen, final int packetLen,
                          int dataTmpOffset, byte[] data) {
        // 包体至少包含版本(2)、类型(4)、命令ID(4)，且长度加上4字节包头不能溢出
        if (packetLen < 2 + 4 + 4 || packetLen > Integer.MAX_VALUE - 4) {
            IMLogger.error("包长度无效：" + packetLen);
            receiveState.reset();
            return 0;
        }
        // A frame is complete when buffered plus new bytes cover the 4-byte header and the whole
        // body; long arithmetic keeps the sum from overflowing.
        if ((long) total + bufferedLen >= (long) packetLen + 4) {
            byte[] bytes = new byte[packetLen];
            // Buffer past the header supplies the first bytes of the body: with 6 buffered and a
            // 20-byte body, 2 come from the buffer and 18 from data.
            if (bufferedLen > 4) {
                final byte[] bufferData = receiveState.getBuffer();
                for (int i = 0; i < bufferedLen - 4; i++) {
                    bytes[i] = bufferData[i + 4];
                }
                for (int i = 0; i < packetLen - bufferedLen + 4; i++) {
                    bytes[i + bufferedLen - 4] = data[i + dataTmpOffset];
                }
            } else {
                for (int i = 0; i < packetLen; i++) {
                    // Skips any header bytes still in data: with 2 header bytes buffered, the body
                    // begins at data[offset + 2].
                    bytes[i] = data[i + dataTmpOffset + 4 - bufferedLen];
                }
            }

            byte[] verData = new byte[]{bytes[0], bytes[1]};
            byte[] typeData = new byte[]{bytes[2], bytes[3],
                    bytes[4], bytes[5]};
            byte[] cmdIdData = new byte[]{bytes[6], bytes[7],
                    bytes[8], bytes[9]};

            int type = ImUtils.bytesToInt(typeData);
            int cmdId = ImUtils.bytesToInt(cmdIdData);

            // Everything after the 10 fixed bytes is the payload handed to PacketBody.
            byte[] sessionData = new byte[bytes.length - 2 - 4 - 4];
            int pos = bytes.length - 2 - 4 - 4;
            for (int i = 0; i < pos; i++) {
                sessionData[i] = bytes[i + 10];
            }

            // The 4-byte command id is narrowed to 16 bits for PacketBody and Command, while the
            // store and request lookups use the full int.
            PacketBody session = new PacketBody((short) cmdId,
                    CommandType.fromValue(type), sessionData);
            CommandHandler handler = commandStore
                    .getCommand(socketAddress, cmdId);
            if (handler == null) {
                handler = commandStore.obtainCommand(
                        socketAddress, cmdId, CommandType.fromValue(type));
            }
            Command command = commandManager.findById(cmdId);
            if (command == null) {
                command = new Command((short) cmdId, CommandType
                        .fromValue(type), null);
            }
            command.setSession(session);
            // The handler runs first; only afterwards are its cached handler and the matching
            // pending request removed, then the state reset for the next frame.
            handler.handle(context, socket, command);

            commandStore.removeCommand(socketAddress, cmdId);
            //并移除消息队列
            BmobIMClient.getInstance().requestManager.remove(cmdId);
            receiveState.reset();
            // Bytes left in this chunk: with 30 new, 6 buffered and a 20-byte body, 30 + 6 - 20 -
            // 4 = 12 remain.
            total = total + bufferedLen - packetLen - 4;
        } else {
            IMLogger.debug("不足一个完整数据包..." + total + "," + bufferedLen);
            // Keeps the buffered bytes followed by all unread data, header included, so the next
            // callback sees the frame from its start.
            byte[] merged = new byte[total + bufferedLen];
            if (bufferedLen > 0) {
                final byte[] bufferData = receiveState.getBuffer();
                for (int i = 0; i < bufferedLen; i++) {
                    merged[i] = bufferData[i];
                }
            }

            for (int i = 0; i < total; i++) {
                merged[i + bufferedLen] = data[i + dataTmpOffset];
            }
            receiveState.setBuffer(merged);
            receiveState.setBufferedLength(merged.length);
            total = 0;
        }
        return total;
    }
}
