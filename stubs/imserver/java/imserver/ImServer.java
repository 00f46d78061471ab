// Stand-in for the Bmob IM server (HTTP + socket on 127.0.0.1), written for this project from the
// client's code (cn.bmob.newim: BmobIMClient, HandshakeCallback, OfflineMessagesCallback,
// DataReceiveHandler, RequestPacket, AuthEncoder, MessagePacket, ReceivedMessage, ResponseCode).
package imserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImServer {
    // frame types (CommandType) and reply codes (ResponseCode)
    private static final int AUTH = 1, AUTH_REPLY = 2, HANDSKAKE = 3, HANDSKAKE_REPLY = 4,
            SEND_MESSAGE = 5, MESSAGE_REPLY = 6, RECEIVE_MESSAGE = 7;
    private static final int SUCCESS = 20000, ERROR_AUTH_PARAMS = 20201, ERROR_SEND_MESSAGE_PARAMS = 20203,
            ERROR_AUTH_INIT = 20302, ERROR_AUTH_PARAMS_NULL = 20304;
    /** heartbeat interval handed out by /getServer, in seconds */
    private static final long HANDSHAKE_SECONDS = 60;

    private final HttpServer http;
    private final ServerSocket server;
    private final Thread acceptThread;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    /** "appKey:uid" -> messages kept for that user, oldest first */
    private final Map<String, List<JSONObject>> offline = new HashMap<>();
    /** push frames use ids above the client's short ids */
    private final AtomicInteger pushId = new AtomicInteger(65536);
    private long lastTime;

    private ImServer(int httpPort) throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        server = new ServerSocket(0, 50, local);
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/getServer", ex -> {
            String uid = query(ex).get("key");
            JSONObject res = new JSONObject();
            if (uid == null || uid.isEmpty()) {
                put(res, "ok", "no");
                put(res, "msg", "key is empty");
            } else {
                put(res, "ok", "yes");
                put(res, "server", "127.0.0.1:" + server.getLocalPort());
                put(res, "handshakeTime", HANDSHAKE_SECONDS);
            }
            reply(ex, res);
        });
        http.createContext("/getOfflineMsg", ex -> {
            Map<String, String> q = query(ex);
            String v = q.get("version");
            long version = v == null || v.isEmpty() ? 0 : Long.parseLong(v);
            JSONArray results = new JSONArray();
            synchronized (offline) {
                for (JSONObject m : offline.getOrDefault(q.get("appKey") + ":" + q.get("id"), List.of())) {
                    if (m.optLong("createTime") > version) {
                        results.put(m);
                    }
                }
            }
            reply(ex, put(new JSONObject(), "results", results));
        });
        acceptThread = new Thread(this::acceptLoop, "imserver-accept");
    }

    public static ImServer start(int httpPort) {
        try {
            ImServer s = new ImServer(httpPort);
            s.http.start();
            s.acceptThread.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        try {
            server.close();
            acceptThread.join(5000);
            for (Conn c : conns) {
                c.socket.close();
            }
            for (Conn c : conns) {
                c.join(5000);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                c.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** the create time of a new message: ms, strictly increasing so "newer than version" loses none */
    private synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** pushes msg to every open connection of its receiver, else keeps it as an offline message */
    private void deliver(String appKey, JSONObject msg) {
        String key = appKey + ":" + msg.optString("toId");
        byte[] body = msg.toString().getBytes(StandardCharsets.UTF_8);
        boolean sent = false;
        for (Conn c : conns) {
            if (key.equals(c.key)) {
                try {
                    c.send(RECEIVE_MESSAGE, pushId.getAndIncrement(), body);
                    sent = true;
                } catch (IOException e) {
                    // that connection is gone; its thread removes it
                }
            }
        }
        if (!sent) {
            synchronized (offline) {
                offline.computeIfAbsent(key, k -> new ArrayList<>()).add(msg);
            }
        }
    }

    /** one client connection: reads frames, answers them */
    private final class Conn extends Thread {
        final Socket socket;
        final DataOutputStream out;
        String appKey;
        volatile String key;

        Conn(Socket socket) throws IOException {
            super("imserver-conn");
            this.socket = socket;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] body = new byte[in.readInt() - 10];
                    in.readShort(); // version
                    int type = in.readInt();
                    int id = in.readInt();
                    in.readFully(body);
                    if (type == AUTH) {
                        send(AUTH_REPLY, id, code(auth(body)));
                    } else if (type == HANDSKAKE) {
                        send(HANDSKAKE_REPLY, id, code(key == null ? ERROR_AUTH_INIT : SUCCESS));
                    } else if (type == SEND_MESSAGE) {
                        send(MESSAGE_REPLY, id, code(key == null ? ERROR_AUTH_INIT : message(body)));
                    }
                }
            } catch (IOException e) {
                // closed by the client or by stop()
            } finally {
                conns.remove(this);
            }
        }

        /** AuthEncoder's body: 2-byte length + appKey, 2-byte length + uid (UTF-8) */
        private int auth(byte[] body) {
            try {
                ByteBuffer b = ByteBuffer.wrap(body);
                String k = text(b), uid = text(b);
                if (k.isEmpty() || uid.isEmpty()) {
                    return ERROR_AUTH_PARAMS_NULL;
                }
                appKey = k;
                key = k + ":" + uid;
                return SUCCESS;
            } catch (RuntimeException e) {
                return ERROR_AUTH_PARAMS;
            }
        }

        /** MessagePacket's JSON: stamped with the sender and the create time, then delivered */
        private int message(byte[] body) {
            try {
                JSONObject msg = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (msg.optString("toId").isEmpty() || msg.optString("content").isEmpty()) {
                    return ERROR_SEND_MESSAGE_PARAMS;
                }
                msg.put("fromId", key.substring(appKey.length() + 1));
                msg.put("createTime", nextTime());
                deliver(appKey, msg);
                return SUCCESS;
            } catch (JSONException e) {
                return ERROR_SEND_MESSAGE_PARAMS;
            }
        }

        synchronized void send(int type, int id, byte[] body) throws IOException {
            out.writeInt(10 + body.length);
            out.writeShort(1);
            out.writeInt(type);
            out.writeInt(id);
            out.write(body);
            out.flush();
        }
    }

    private static String text(ByteBuffer b) {
        byte[] s = new byte[b.getShort() & 0xFFFF];
        b.get(s);
        return new String(s, StandardCharsets.UTF_8);
    }

    private static byte[] code(int code) {
        return new byte[]{(byte) (code >> 8), (byte) code};
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static JSONObject put(JSONObject o, String name, Object value) {
        try {
            return o.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, JSONObject res) throws IOException {
        byte[] b = res.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
