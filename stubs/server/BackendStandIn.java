/*
 * Stand-in for the app's backend (the HTTP app gateway behind ApiService, ApiServiceKt and
 * PayApiService), for tests on the JVM. No registry serves the real service.
 */
package server;

import com.lansaren.android.network.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * A local HTTP server that answers in the gateway's envelope,
 * {"code":0,"status":"ok","data":...}.
 * <p>
 * Every path answers code 0 with null data unless a reply was set for it. "region/locator"
 * answers one domain, for the empty region, whose client and gateway hosts are this server, so a
 * login flow stays on it. {@link #install()} points the app's hosts at the server through
 * {@link Settings#getBaseUrl()}. Requests are recorded for inspection.
 */
public final class BackendStandIn {

    /**
     * One request as the server received it.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    private static final class Reply {
        final int httpStatus;
        final String body;

        Reply(int httpStatus, String body) {
            this.httpStatus = httpStatus;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Reply> replies = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private BackendStandIn(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on 127.0.0.1 at a free port.
     */
    public static BackendStandIn start() throws IOException {
        return start(0);
    }

    public static BackendStandIn start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final BackendStandIn standIn = new BackendStandIn(httpServer);
        httpServer.createContext("/", standIn::handle);
        httpServer.setExecutor(Executors.newCachedThreadPool());
        httpServer.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Sends every backend request of the app to this server.
     */
    public BackendStandIn install() {
        Settings.INSTANCE.setBaseUrl(baseUrl());
        return this;
    }

    /**
     * Answers code 0 with {@code dataJson} (a JSON value) as data at {@code path}.
     */
    public BackendStandIn reply(String path, String dataJson) {
        replies.put(normalize(path), new Reply(200, envelope(0, "ok", dataJson)));
        return this;
    }

    /**
     * Answers a business failure: {@code code} and {@code status}, with null data.
     */
    public BackendStandIn fail(String path, int code, String status) {
        replies.put(normalize(path), new Reply(200, envelope(code, status, "null")));
        return this;
    }

    /**
     * Answers {@code body} as is, with the given HTTP status.
     */
    public BackendStandIn replyRaw(String path, int httpStatus, String body) {
        replies.put(normalize(path), new Reply(httpStatus, body));
        return this;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Stops the server and, if it was installed, the app's override of the hosts.
     */
    public void stop() {
        if (baseUrl().equals(Settings.INSTANCE.getBaseUrl())) {
            Settings.INSTANCE.setBaseUrl("");
        }
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getPath());
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders(), readBody(exchange.getRequestBody())));
        Reply reply = replies.get(path);
        if (reply == null) {
            reply = defaultReply(path);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.httpStatus, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply defaultReply(String path) {
        if (path.equals("region/locator")) {
            String host = baseUrl();
            return new Reply(200, envelope(0, "ok", "{\"domain\":[{\"region\":\"\",\"client\":\"" + host
                    + "\",\"gateway\":\"" + host + "\"}]}"));
        }
        return new Reply(200, envelope(0, "ok", "null"));
    }

    private static String envelope(int code, String status, String dataJson) {
        return "{\"code\":" + code + ",\"status\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"data\":" + dataJson + "}";
    }

    /**
     * Paths are kept without the leading slash, so "/app/x.json" and "app/x.json" are the same.
     */
    private static String normalize(String path) {
        String result = path.trim();
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }
}
