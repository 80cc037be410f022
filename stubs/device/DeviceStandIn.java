/*
 * The plumbing that the device stand-ins of this folder share (GaloisCameraStandIn, OscCameraStandIn,
 * PoincareScannerStandIn): a small HTTP/1.1 server on 127.0.0.1, and the settings that point the app at it in place of
 * a device's fixed address. It stands in for no device of its own.
 */
package device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A device's server: {@link #listen} binds it to 127.0.0.1 and takes connections, each request (a body by length or
 * chunked) is kept ({@link #received()}) and answered by {@link #handle}, on the same connection until the client
 * closes it or asks "Connection: close". A client that reaches it through the proxy selector sends the absolute form
 * ("http://host/path"); the host it asked for is kept. {@link #point} sets the system property that the native
 * stand-in reads for the device's address, and a JVM {@link ProxySelector} that sends plain connections for the
 * device's fixed addresses to this server (other hosts keep the previous selector); {@link #stop()} takes both back.
 */
public abstract class DeviceStandIn {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        /** The host the client asked for (the absolute form's, else the Host header). */
        public final String host;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, String query, String host, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.host = host;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String param(String name) {
            if (query == null) return null;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (key.equals(name)) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        /** The OSC command name of a JSON body's "name" (an execute request), or null. */
        public String command() {
            if (body.length == 0) return null;
            JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            return o.has("name") ? o.get("name").getAsString() : null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    static final class Response {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Request> requests = new ArrayList<>();
    private ServerSocket serverSocket;
    private ProxySelector previousSelector;
    private String property;
    volatile boolean running = true;

    /** The answer to a request (a 404 for what the device does not serve). */
    abstract Response handle(Request request);

    /** Takes the connection over after its request (a WebSocket's upgrade): false answers it with {@link #handle}. */
    boolean takeOver(Request request, InputStream in, OutputStream out) throws IOException {
        return false;
    }

    /** Binds the server to 127.0.0.1 at {@code port} (0: a free port) and starts taking connections. */
    void listen(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        executor.execute(this::acceptLoop);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The requests served so far. */
    List<Request> received() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Points the app at this server for the whole JVM: the system property {@code property} (null: none) names it as
     * "127.0.0.1:port"; connections with one of {@code schemes} to one of {@code hosts} at {@code hostPort} go to it
     * through the proxy selector (HTTP and WebSocket clients that use the default selector: OkHttp, HttpURLConnection).
     * A second call changes nothing.
     */
    synchronized void point(String property, Collection<String> hosts, int hostPort, String... schemes) {
        if (this.property != null || previousSelector != null) return;
        this.property = property;
        if (property != null) System.setProperty(property, "127.0.0.1:" + port());
        if (hosts.isEmpty()) return;
        final ProxySelector previous = ProxySelector.getDefault();
        previousSelector = previous;
        final Proxy toStandIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                int port = uri.getPort() == -1 ? hostPort : uri.getPort();
                String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
                if (Arrays.asList(schemes).contains(scheme) && hosts.contains(uri.getHost()) && port == hostPort) {
                    return Collections.singletonList(toStandIn);
                }
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                if (previous != null && !sa.equals(toStandIn.address())) previous.connectFailed(uri, sa, ioe);
            }
        });
    }

    /** Stops the server and takes back what {@link #point} set: the property and the JVM's previous proxy selector. */
    public synchronized void stop() {
        if (property != null) {
            System.clearProperty(property);
            property = null;
        }
        if (previousSelector != null) {
            ProxySelector.setDefault(previousSelector);
            previousSelector = null;
        }
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (running) {
                Request request = readRequest(in);
                if (request == null) return;
                synchronized (requests) {
                    requests.add(request);
                }
                if (takeOver(request, in, out)) return;
                writeResponse(out, handle(request));
                if ("close".equalsIgnoreCase(request.header("connection"))) return;
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static Request readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) throw new IOException("bad request line: " + line);
        String target = parts[1];
        String host = null;
        // A client that reaches us through the proxy selector sends the absolute form.
        if (target.startsWith("http://") || target.startsWith("ws://")) {
            int start = target.indexOf("//") + 2;
            int slash = target.indexOf('/', start);
            host = target.substring(start, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? null : target.substring(q + 1);
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        if (host == null) host = headers.get("host");
        byte[] body = new byte[0];
        String length = headers.get("content-length");
        if (length != null) {
            body = readFully(in, Integer.parseInt(length));
        } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream chunks = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) { /* trailers */ }
                    break;
                }
                chunks.write(readFully(in, n));
                readLine(in);
            }
            body = chunks.toByteArray();
        }
        return new Request(parts[0], path, query, host, headers, body);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return line.toString("UTF-8");
    }

    static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(bytes, off, n - off);
            if (r < 0) throw new IOException("body ended early");
            off += r;
        }
        return bytes;
    }

    static void writeResponse(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(response.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 101: return "Switching Protocols";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            default: return "Status";
        }
    }
}
