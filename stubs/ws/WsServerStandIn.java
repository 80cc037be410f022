/*
 * Stand-in for the app's WebSocket access server (the endpoint behind com.lansaren.android.ws.RsWs and
 * the keep-alive channel com.calroto.android.wsupload.KeepAliveService), for tests and local runs on
 * this machine. No registry serves the real service.
 */
package ws;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A local WebSocket server on 127.0.0.1 that keeps every text frame it receives.
 * <p>
 * On open it answers with the access server's connect result, {"code":0,"command":7,"data":
 * {"connection_id":..,"create_connection":..,"ws_config":{"app_ws_life_cycle":..,"cdn_file_link":"",
 * "ping_interval":30}}}, which is what KeepAliveService waits for before it flushes the queued dig,
 * action and system-info commands (RsWs ignores it). A system-info "ping" (command 9) is answered with
 * {"code":0,"command":9,"data":{"ws_ping_result":"pong"}}; other frames get no answer.
 * <p>
 * Tests: {@code WsServerStandIn s = WsServerStandIn.start();} then point the client at
 * {@link #url()} ({@code RsWs.setup(s.url(), ua, token)}, or {@code KeepAliveService.sendRawMessage(s.url())}),
 * read what arrived with {@link #awaitMessage(String, long)} / {@link #messages()}, and {@code s.stop()}.
 * Standalone: {@code java -cp <app classes>:<gson>:<Java-WebSocket>:<slf4j> ws.WsServerStandIn [port]}.
 */
public final class WsServerStandIn {

    /** Command code of the access server's connect result (Command.CONNECT). */
    public static final int COMMAND_CONNECT = 7;
    /** Command code of the client's system-info upload, whose "ping" event is the heartbeat (Command.UPLOAD_SYSTEM). */
    public static final int COMMAND_UPLOAD_SYSTEM = 9;
    /** Lifetime (seconds) handed to the client in ws_config. */
    public static final int APP_WS_LIFE_CYCLE = 600;

    /** One text frame as the server received it. */
    public static final class Frame {
        public final String connectionId;
        public final String text;
        public final long receivedAt;

        Frame(String connectionId, String text) {
            this.connectionId = connectionId;
            this.text = text;
            this.receivedAt = System.currentTimeMillis();
        }

        /** The frame as a JSON object, or null when it is not one. */
        public JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(text);
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private final Server server;
    private final CountDownLatch started = new CountDownLatch(1);
    private final List<Frame> frames = new ArrayList<>();
    /** Handshake headers of each connection (lower-case names), by connection id. */
    private final Map<String, Map<String, String>> handshakes = new LinkedHashMap<>();
    private volatile Exception startError;

    private WsServerStandIn(int port) {
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setReuseAddr(true);
    }

    /** Starts a server on a free port. */
    public static WsServerStandIn start() {
        return start(0);
    }

    public static WsServerStandIn start(int port) {
        WsServerStandIn standIn = new WsServerStandIn(port);
        standIn.server.start();
        try {
            if (!standIn.started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("WebSocket stand-in did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (standIn.startError != null) {
            throw new IllegalStateException("WebSocket stand-in did not start", standIn.startError);
        }
        return standIn;
    }

    public int port() {
        return server.getPort();
    }

    /** The address clients connect to, e.g. ws://127.0.0.1:40123/ws. */
    public String url() {
        return "ws://127.0.0.1:" + port() + "/ws";
    }

    public void stop() {
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Every text frame received so far, oldest first. */
    public List<Frame> messages() {
        synchronized (frames) {
            return Collections.unmodifiableList(new ArrayList<>(frames));
        }
    }

    public void clearMessages() {
        synchronized (frames) {
            frames.clear();
        }
    }

    /**
     * Waits until a frame containing {@code fragment} (null: any frame) has arrived and returns the
     * first such frame, or null after {@code timeoutMs}.
     */
    public Frame awaitMessage(String fragment, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (frames) {
            while (true) {
                for (Frame frame : frames) {
                    if (fragment == null || frame.text.contains(fragment)) {
                        return frame;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    frames.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /** The handshake headers of each connection, oldest first (names in lower case). */
    public List<Map<String, String>> handshakes() {
        synchronized (handshakes) {
            return new ArrayList<>(handshakes.values());
        }
    }

    /** Number of connections open now. */
    public int openConnections() {
        return server.getConnections().size();
    }

    /** Sends {@code text} to every open connection (a server push). */
    public void broadcast(String text) {
        server.broadcast(text);
    }

    static String connectResult(String connectionId) {
        JsonObject config = new JsonObject();
        config.addProperty("app_ws_life_cycle", APP_WS_LIFE_CYCLE);
        config.addProperty("cdn_file_link", "");
        config.addProperty("ping_interval", 30);
        JsonObject data = new JsonObject();
        data.addProperty("connection_id", connectionId);
        data.addProperty("create_connection", String.valueOf(System.currentTimeMillis()));
        data.add("ws_config", config);
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("command", COMMAND_CONNECT);
        result.addProperty("message", "ok");
        result.add("data", data);
        return result.toString();
    }

    static String pingResult() {
        JsonObject data = new JsonObject();
        data.addProperty("ws_ping_result", "pong");
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("command", COMMAND_UPLOAD_SYSTEM);
        result.addProperty("message", "ok");
        result.add("data", data);
        return result.toString();
    }

    private final class Server extends WebSocketServer {

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String connectionId = UUID.randomUUID().toString();
            conn.setAttachment(connectionId);
            Map<String, String> headers = new LinkedHashMap<>();
            for (Iterator<String> it = handshake.iterateHttpFields(); it.hasNext(); ) {
                String name = it.next();
                headers.put(name.toLowerCase(java.util.Locale.ROOT), handshake.getFieldValue(name));
            }
            headers.put(":path", handshake.getResourceDescriptor());
            synchronized (handshakes) {
                handshakes.put(connectionId, headers);
            }
            conn.send(connectResult(connectionId));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Frame frame = new Frame(conn.<String>getAttachment(), message);
            synchronized (frames) {
                frames.add(frame);
                frames.notifyAll();
            }
            JsonObject json = frame.json();
            if (json != null && json.has("command") && json.get("command").isJsonPrimitive()
                    && json.get("command").getAsInt() == COMMAND_UPLOAD_SYSTEM
                    && json.has("event") && "ping".equals(json.get("event").getAsString())) {
                conn.send(pingResult());
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                // A server-level error (e.g. the port is taken) before onStart.
                startError = ex;
                started.countDown();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        WsServerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("WebSocket stand-in at " + standIn.url());
        Thread.currentThread().join();
    }
}
