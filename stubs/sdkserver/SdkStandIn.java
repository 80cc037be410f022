/*
 * Stand-in for the SDK servers (cloud config, APM/crash upload, non-fatal error reports and rules,
 * dig analytics, salvage gateway, S3 log store, login token gateway) that the com/ke, com/cydetec
 * and com/calroto SDKs upload to, for tests and local runs on this machine. No registry serves them.
 * It keeps what the SDKs post in memory and answers from that state.
 */
package sdkserver;

import com.calroto.android.api.request.SdkApi;
import com.calroto.android.api.request.SdkInit;
import com.calroto.android.sdk.net.LoginUri;
import com.cydetec.httpservice.RetrofitClient;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rxadapter.RxJavaCallAdapterFactory;
import com.cydetec.httpservice.config.AppRetrofitConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * A local HTTP server for the SDKs' uploads. It serves, by path:
 * <ul>
 * <li>{@code control/getControlConfig} (LJCloudControlApi, via SdkShadowApi): answers the entries
 * published with {@link #publishConfig} that changed after the version the client sends
 * (error_code 200, version = the config version), removed keys as {"status":-1};</li>
 * <li>{@code apm/<type>} (LJQUploadUtils: crash, basic, netstats, custom_event, ...): keeps each
 * posted record bean ({@link #apmRecords});</li>
 * <li>{@code pocerror.gif} (non-fatal CustomErrorUpload) and the dig endpoints {@code t.gif},
 * {@code alliance.gif}, {@code bigc.gif}, {@code appsdk.gif}, {@code globalinfo.gif}, {@code c.gif},
 * {@code check.gif} (DigUpload for DigHelper's events, LjDigApiService, crash UploadClient): keep
 * form field "d" ({@link #events});</li>
 * <li>{@code custom/report/rule/limits} (NonFatalErrorClient.init): the rules added with
 * {@link #addErrorRule};</li>
 * <li>{@code netstat/neteye/salvage/getRecord} and {@code getFinished} (SalvageApi): the open salvage
 * commands of the asking device ({@link #requestSalvage}); a finished report closes its command
 * ({@link #salvageReport});</li>
 * <li>{@code app/v1/login/token} (RsLoginSdk): exchanges a ticket from {@link #issueLoginTicket}
 * (once) for a session token;</li>
 * <li>{@code sdk/v2/startup/cold.json} (SdkInit.fetchConfig, from WsUtils.initSdk): the SDK start
 * config, whose websocket endpoint is the one set with {@link #setWebSocket} (none: no keep-alive);</li>
 * <li>any other PUT: an S3 object store (LJS3Api, via the AWS SDK) that keeps the bytes
 * ({@link #storedObject}) and answers the content MD5 as ETag.</li>
 * </ul>
 * Bodies sent with Content-Encoding gzip are unpacked first. Another path answers HTTP 404.
 * <p>
 * Tests: {@code SdkStandIn s = SdkStandIn.start().install();} ... {@code s.stop();}. {@link #install()}
 * reaches the SDKs four ways: RetrofitClient's app-wide config gets {@link #interceptor()} (clients
 * RetrofitClient builds afterwards: cloud config, APM records), LoginUri's hosts name this
 * server, SdkInit's start-config service is built on this server, and the JVM's default ProxySelector sends plain-http requests for the SDK hosts here
 * (the SDKs' debug hosts; clients built afterwards). SDKs that take interceptors at init
 * (NonFatalErrorClient.init, DigUpload) get {@link #interceptor()} directly.
 * Standalone: {@code java -cp <app classes>:<gson, okhttp jars> sdkserver.SdkStandIn [port]}.
 */
public final class SdkStandIn {

    /** Hosts of the SDK servers (a host or any sub-host of it, e.g. an S3 bucket host). */
    static final String[] SDK_HOSTS = {
            "api.example", "test.api.example",
            "apm.example", "test.apm.example", "apm-gateway.example", "test.apm-gateway.example",
            "upload.example", "test.upload.example", "rules.example", "test-rules.example",
            "dig.example", "test.dig.example", "dig.tracking.example", "test.dig.tracking.example",
            "app.testapi.tracking.example", "dig.analytics.example", "s3.example", "test.s3.example",
            "gateway.example", "gateway-test.example", "intranet-client.example", "client-jp.example",
            "login.example", "test-login.example"};

    /** Header that carries the host a request was meant for when the interceptor re-routed it. */
    public static final String HEADER_SDK_HOST = "X-Sdk-Host";

    static final String[] DIG_PATHS = {"pocerror.gif", "t.gif", "alliance.gif", "bigc.gif", "appsdk.gif",
            "globalinfo.gif", "c.gif", "check.gif"};

    /** Login code of an unknown or used ticket. */
    public static final int CODE_BAD_TICKET = 10002;
    static final long LOGIN_TOKEN_LIFETIME_S = 7 * 24 * 3600L;

    /**
     * One request as the server received it.
     */
    public static final class Request {
        public final String method;
        /** The host the SDK addressed (before it was routed here). */
        public final String host;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + "/" + path + (query == null ? "" : "?" + query);
        }
    }

    static final class Salvage {
        final String recordId;
        final String udid;
        final int infoType;
        final long startTime;
        final long endTime;
        final long expireTime;
        JsonObject report;

        Salvage(String recordId, String udid, int infoType, long startTime, long endTime, long expireTime) {
            this.recordId = recordId;
            this.udid = udid;
            this.infoType = infoType;
            this.startTime = startTime;
            this.endTime = endTime;
            this.expireTime = expireTime;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    // State; guarded by this.
    private final Map<String, JsonObject> configs = new LinkedHashMap<>();
    private final Map<String, Long> configVersions = new HashMap<>();
    private long configVersion;
    private final Map<String, List<JsonObject>> apmRecords = new LinkedHashMap<>();
    private final Map<String, List<JsonElement>> events = new LinkedHashMap<>();
    private final List<JsonObject> errorRules = new ArrayList<>();
    private final Map<String, Salvage> salvages = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final Map<String, String> ticketPhones = new HashMap<>();
    private final Map<String, String> loginTokens = new LinkedHashMap<>();
    private final Map<String, Long> userIdByPhone = new HashMap<>();
    private String webSocketEndpoint;
    private String webSocketHeartbeat;
    private final List<String> startConfigTokens = new ArrayList<>();
    private long nextId = 1;

    // What install() replaced; restored by stop().
    private ProxySelector previousProxySelector;
    private String[] previousLoginHosts;
    private SdkApi previousSdkApi;
    private boolean installed;

    private SdkStandIn(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts a server on 127.0.0.1 at a free port.
     */
    public static SdkStandIn start() throws IOException {
        return start(0);
    }

    /**
     * Starts a server on 127.0.0.1 at {@code port} (0: a free port).
     */
    public static SdkStandIn start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        final SdkStandIn standIn = new SdkStandIn(httpServer, executor);
        httpServer.createContext("/", standIn::handle);
        httpServer.setExecutor(executor);
        httpServer.start();
        return standIn;
    }

    /**
     * Runs the stand-in until the process ends: {@code sdkserver.SdkStandIn [port]} (default 8090).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        SdkStandIn standIn = start(port);
        System.out.println("SDK server stand-in serving at " + standIn.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    static boolean isSdkHost(String host) {
        if (host == null) {
            return false;
        }
        String lower = host.toLowerCase(Locale.ROOT);
        for (String sdkHost : SDK_HOSTS) {
            if (lower.equals(sdkHost) || lower.endsWith("." + sdkHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An OkHttp interceptor that sends requests for the SDK hosts (http or https) to this server.
     */
    public Interceptor interceptor() {
        return chain -> route(chain, this);
    }

    /**
     * Routes to the installed stand-in, or lets the request through when none is installed.
     * RetrofitClient takes only one app config per process, so that config holds this one
     * interceptor and each install() only changes where it points.
     */
    private static volatile SdkStandIn active;
    private static boolean routerInstalled;
    static final Interceptor ROUTER = chain -> route(chain, active);

    private static okhttp3.Response route(Interceptor.Chain chain, SdkStandIn target) throws IOException {
        okhttp3.Request request = chain.request();
        HttpUrl url = request.url();
        if (target == null || !isSdkHost(url.host())) {
            return chain.proceed(request);
        }
        HttpUrl routed = url.newBuilder().scheme("http").host("127.0.0.1").port(target.port()).build();
        return chain.proceed(request.newBuilder().url(routed).header(HEADER_SDK_HOST, url.host()).build());
    }

    /**
     * Points the SDKs at this server (see the class comment for what it reaches). RetrofitClient
     * takes only the first app config of the process: install before the app starts its SDKs, or
     * make sure nothing else called RetrofitClient.initAppConfig first.
     */
    public synchronized SdkStandIn install() {
        if (installed) {
            return this;
        }
        installed = true;
        active = this;
        synchronized (SdkStandIn.class) {
            if (!routerInstalled) {
                routerInstalled = true;
                RetrofitClient.initAppConfig(null, new AppRetrofitConfig().addInterceptor(ROUTER));
            }
        }
        previousLoginHosts = new String[]{LoginUri.intranetHost, LoginUri.japanClientHost,
                LoginUri.autoenvGatewayHost, LoginUri.gatewayHost};
        LoginUri.intranetHost = baseUrl();
        LoginUri.japanClientHost = baseUrl();
        LoginUri.autoenvGatewayHost = baseUrl();
        LoginUri.gatewayHost = baseUrl();
        previousSdkApi = SdkInit.sdkApi;
        SdkInit.sdkApi = com.calroto.android.api.request.HttpManager.getInstance().createService(baseUrl() + "/",
                false, response -> { }, response -> { }, SdkApi.class);
        previousProxySelector = ProxySelector.getDefault();
        final ProxySelector fallback = previousProxySelector;
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("http".equalsIgnoreCase(uri.getScheme()) && isSdkHost(uri.getHost())) {
                    return Collections.singletonList(proxy);
                }
                return fallback != null ? fallback.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                if (fallback != null) {
                    fallback.connectFailed(uri, sa, ioe);
                }
            }
        });
        return this;
    }

    /**
     * Stops the server and restores the proxy selector and login hosts install() replaced
     * (RetrofitClient keeps its app config, whose interceptor then lets requests through).
     */
    public synchronized void stop() {
        if (installed) {
            if (active == this) {
                active = null;
            }
            ProxySelector.setDefault(previousProxySelector);
            LoginUri.intranetHost = previousLoginHosts[0];
            LoginUri.japanClientHost = previousLoginHosts[1];
            LoginUri.autoenvGatewayHost = previousLoginHosts[2];
            LoginUri.gatewayHost = previousLoginHosts[3];
            SdkInit.sdkApi = previousSdkApi;
            installed = false;
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---------------------------------------------------------------- state, for tests

    /**
     * Publishes (or replaces) the cloud config entry {@code key}; the next config request carries it.
     */
    public synchronized void publishConfig(String key, JsonObject value) {
        configVersion++;
        configs.put(key, value.deepCopy());
        configVersions.put(key, configVersion);
    }

    /**
     * Withdraws the entry {@code key}; the next config request tells the client to drop it.
     */
    public synchronized void removeConfig(String key) {
        JsonObject removed = new JsonObject();
        removed.addProperty("status", -1);
        publishConfig(key, removed);
    }

    public synchronized long configVersion() {
        return configVersion;
    }

    /**
     * The record beans posted to apm/{@code type}, oldest first.
     */
    public synchronized List<JsonObject> apmRecords(String type) {
        List<JsonObject> records = apmRecords.get(type);
        return records == null ? new ArrayList<JsonObject>() : new ArrayList<>(records);
    }

    /**
     * The "d" payloads posted to {@code endpoint} ("pocerror.gif", "t.gif", "globalinfo.gif", ...),
     * oldest first; JSON payloads parsed, others as strings.
     */
    public synchronized List<JsonElement> events(String endpoint) {
        List<JsonElement> list = events.get(endpoint);
        return list == null ? new ArrayList<JsonElement>() : new ArrayList<>(list);
    }

    /**
     * Adds a non-fatal report rule (category "white" reports, "black" blocks) for every app version.
     */
    public synchronized void addErrorRule(String module, String type, String subtype, String scene, String category) {
        JsonObject rule = new JsonObject();
        rule.addProperty("appID", 0);
        rule.addProperty("operator", "==");
        rule.addProperty("appReleaseVersion", "*");
        rule.addProperty("category", category);
        rule.addProperty("module", module);
        rule.addProperty("type", type);
        rule.addProperty("subtype", subtype);
        rule.addProperty("scene", scene);
        errorRules.add(rule);
    }

    /**
     * Asks the device {@code udid} (null: any device) to upload its logs of the window; the SDK
     * picks the command up at its next poll. Returns the record id.
     */
    public synchronized String requestSalvage(String udid, int infoType, long startTime, long endTime, long expireTime) {
        String recordId = "salvage" + nextId++;
        salvages.put(recordId, new Salvage(recordId, udid, infoType, startTime, endTime, expireTime));
        return recordId;
    }

    /**
     * The finished report of a salvage command (recordId, status, msg, logPaths), or null while open.
     */
    public synchronized JsonObject salvageReport(String recordId) {
        Salvage salvage = salvages.get(recordId);
        return salvage == null || salvage.report == null ? null : salvage.report.deepCopy();
    }

    /**
     * The bytes stored at {@code host + "/" + key} by an S3 upload, or null.
     */
    public synchronized byte[] storedObject(String hostAndKey) {
        byte[] bytes = objects.get(hostAndKey);
        return bytes == null ? null : bytes.clone();
    }

    public synchronized List<String> storedObjectNames() {
        return new ArrayList<>(objects.keySet());
    }

    /**
     * The ticket the login page hands the app after {@code phone} signed in there.
     */
    public synchronized String issueLoginTicket(String phone) {
        String ticket = randomHex(16);
        ticketPhones.put(ticket, phone);
        return ticket;
    }

    /** The phone of a session token that the running stand-in issued at login, or null (the backend checks tokens so). */
    public static String phoneOfLoginToken(String token) {
        SdkStandIn standIn = active;
        return standIn == null ? null : standIn.loginPhone(token);
    }

    /**
     * The phone of a session token issued at login, or null.
     */
    public synchronized String loginPhone(String token) {
        return loginTokens.get(token);
    }

    /**
     * Sets the websocket endpoint (and heartbeat period in seconds, may be null) that the SDK start
     * config names, e.g. the URL of stubs/ws WsServerStandIn; null: the config names none.
     */
    public synchronized void setWebSocket(String endpoint, String heartbeatPeriod) {
        webSocketEndpoint = endpoint;
        webSocketHeartbeat = heartbeatPeriod;
    }

    /**
     * The X-Lansaren-Token of each start-config request, oldest first (null: sent without a login).
     */
    public synchronized List<String> startConfigTokens() {
        return new ArrayList<>(startConfigTokens);
    }

    // ---------------------------------------------------------------- endpoints

    private synchronized JsonObject controlConfig(JsonObject body) {
        long clientVersion = 0;
        try {
            clientVersion = Long.parseLong(body.getAsJsonObject("formData").getAsJsonObject("conditions")
                    .get("version").getAsString());
        } catch (RuntimeException e) {
            clientVersion = 0;
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonObject> entry : configs.entrySet()) {
            if (configVersions.get(entry.getKey()) > clientVersion) {
                data.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", 200);
        answer.addProperty("error_msg", "ok");
        answer.addProperty("version", configVersion);
        answer.add("data", data);
        return answer;
    }

    private synchronized int keepApmRecord(String type, String body) {
        List<JsonObject> list = apmRecords.get(type);
        if (list == null) {
            list = new ArrayList<>();
            apmRecords.put(type, list);
        }
        list.add(JsonParser.parseString(body).getAsJsonObject());
        return list.size();
    }

    private synchronized int keepEvent(String endpoint, String payload) {
        List<JsonElement> list = events.get(endpoint);
        if (list == null) {
            list = new ArrayList<>();
            events.put(endpoint, list);
        }
        JsonElement element;
        try {
            element = JsonParser.parseString(payload);
        } catch (RuntimeException e) {
            element = new JsonPrimitive(payload);
        }
        list.add(element);
        return list.size();
    }

    private synchronized JsonObject errorRules() {
        JsonArray data = new JsonArray();
        for (JsonObject rule : errorRules) {
            data.add(rule.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.addProperty("error", "");
        answer.add("data", data);
        return answer;
    }

    private synchronized JsonObject salvageRecords(String udid) {
        JsonArray data = new JsonArray();
        for (Salvage salvage : salvages.values()) {
            if (salvage.report != null || (salvage.udid != null && !salvage.udid.equals(udid))) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.addProperty("recordId", salvage.recordId);
            info.addProperty("infoType", salvage.infoType);
            info.addProperty("startTime", salvage.startTime);
            info.addProperty("endTime", salvage.endTime);
            info.addProperty("expireTime", salvage.expireTime);
            data.add(info);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    private synchronized JsonObject salvageFinished(JsonObject report) {
        JsonObject answer = new JsonObject();
        String recordId = report != null && report.has("recordId") ? report.get("recordId").getAsString() : null;
        Salvage salvage = recordId == null ? null : salvages.get(recordId);
        if (salvage == null) {
            answer.addProperty("code", 404);
            answer.addProperty("msg", "unknown record " + recordId);
            return answer;
        }
        salvage.report = report.deepCopy();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        return answer;
    }

    private synchronized JsonObject loginToken(Map<String, String> form) {
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", randomHex(8));
        answer.addProperty("cost", 0);
        String phone = ticketPhones.remove(form.get("ticket"));
        if (phone == null) {
            answer.addProperty("code", CODE_BAD_TICKET);
            answer.addProperty("status", "invalid ticket");
            return answer;
        }
        boolean isNew = !userIdByPhone.containsKey(phone);
        if (isNew) {
            userIdByPhone.put(phone, 100000L + nextId++);
        }
        String token = randomHex(24);
        loginTokens.put(token, phone);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", userIdByPhone.get(phone));
        data.addProperty("phone", phone.replaceAll("\\D", "").isEmpty() ? null : Long.valueOf(phone.replaceAll("\\D", "")));
        data.addProperty("display_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        data.addProperty("is_new", isNew);
        data.addProperty("token", token);
        // The region the backend stand-in's locator lists (its only one).
        data.addProperty("region", "");
        data.addProperty("expire_time", String.valueOf(System.currentTimeMillis() / 1000 + LOGIN_TOKEN_LIFETIME_S));
        answer.addProperty("code", 0);
        answer.addProperty("status", "ok");
        answer.add("data", data);
        return answer;
    }

    private synchronized JsonObject startConfig(String token) {
        startConfigTokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("connect_websocket_immediately", webSocketEndpoint != null ? 1 : 0);
        if (webSocketEndpoint != null) {
            JsonObject websocket = new JsonObject();
            websocket.addProperty("endpoint", webSocketEndpoint);
            websocket.addProperty("heartbeat_period", webSocketHeartbeat);
            data.add("websocket", websocket);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", randomHex(8));
        answer.addProperty("code", 0);
        answer.addProperty("status", "ok");
        answer.addProperty("cost", 0);
        answer.add("data", data);
        return answer;
    }

    private synchronized String storeObject(String hostAndKey, byte[] bytes) {
        objects.put(hostAndKey, bytes);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = normalize(uri.getPath());
            String query = uri.getRawQuery();
            String host = exchange.getRequestHeaders().getFirst(HEADER_SDK_HOST);
            if (host == null) {
                host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            }
            byte[] raw = readBody(exchange);
            String body = new String(raw, StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            requests.add(new Request(method, host, path, query, body));
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(query, form);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
                parseForm(body, form);
            }

            if ("POST".equals(method) && path.equals("control/getControlConfig")) {
                sendJson(exchange, 200, gson.toJson(controlConfig(JsonParser.parseString(body).getAsJsonObject())));
            } else if ("POST".equals(method) && path.startsWith("apm/") && path.length() > 4) {
                int count = keepApmRecord(path.substring(4), body);
                sendJson(exchange, 200, gson.toJson(new JsonPrimitive("stored " + count)));
            } else if ("POST".equals(method) && isDigPath(path)) {
                String payload = form.get("d");
                if (payload == null) {
                    sendJson(exchange, 400, gson.toJson(new JsonPrimitive("missing d")));
                    return;
                }
                int count = keepEvent(path, payload);
                sendJson(exchange, 200, gson.toJson(new JsonPrimitive("stored " + count)));
            } else if ("GET".equals(method) && path.equals("custom/report/rule/limits")) {
                sendJson(exchange, 200, gson.toJson(errorRules()));
            } else if ("GET".equals(method) && path.equals("netstat/neteye/salvage/getRecord")) {
                if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                    sendJson(exchange, 401, "{\"code\":401,\"msg\":\"unsigned request\"}");
                    return;
                }
                sendJson(exchange, 200, gson.toJson(salvageRecords(exchange.getRequestHeaders().getFirst("udid"))));
            } else if ("POST".equals(method) && path.equals("netstat/neteye/salvage/getFinished")) {
                if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                    sendJson(exchange, 401, "{\"code\":401,\"msg\":\"unsigned request\"}");
                    return;
                }
                sendJson(exchange, 200, gson.toJson(salvageFinished(JsonParser.parseString(body).getAsJsonObject())));
            } else if ("GET".equals(method) && path.equals("sdk/v2/startup/cold.json")) {
                sendJson(exchange, 200, gson.toJson(startConfig(exchange.getRequestHeaders().getFirst("X-Lansaren-Token"))));
            } else if ("POST".equals(method) && path.equals("app/v1/login/token")) {
                sendJson(exchange, 200, gson.toJson(loginToken(form)));
            } else if ("PUT".equals(method) && !path.isEmpty()) {
                byte[] content = exchange.getRequestHeaders().getFirst("x-amz-decoded-content-length") != null
                        ? decodeAwsChunked(raw) : raw;
                String etag = storeObject(host + "/" + path, content);
                exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            } else {
                sendJson(exchange, 404, gson.toJson(new JsonPrimitive("not served by the SDK stand-in: " + path)));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, gson.toJson(new JsonPrimitive(String.valueOf(e))));
        }
    }

    private static boolean isDigPath(String path) {
        for (String digPath : DIG_PATHS) {
            if (path.equals(digPath)) {
                return true;
            }
        }
        return false;
    }

    private void sendJson(HttpExchange exchange, int httpStatus, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
        }
    }

    /**
     * Paths are kept without the leading slash, so "/apm/crash" and "apm/crash" are the same.
     */
    private static String normalize(String path) {
        String result = path == null ? "" : path.trim();
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * The request body, unpacked when it was sent gzipped.
     */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("gzip")) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }

    /**
     * The payload of an S3 "aws-chunked" body: chunks of "hex-size;chunk-signature=...\r\n" + data + "\r\n".
     */
    private static byte[] decodeAwsChunked(byte[] raw) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            if (line.length() == 0) {
                break;
            }
            int semicolon = line.indexOf(";");
            int size = Integer.parseInt(semicolon < 0 ? line.toString() : line.substring(0, semicolon), 16);
            if (size == 0) {
                break;
            }
            byte[] data = new byte[size];
            int read = in.read(data, 0, size);
            out.write(data, 0, Math.max(read, 0));
            in.read();
            in.read();
        }
        return out.toByteArray();
    }
}
