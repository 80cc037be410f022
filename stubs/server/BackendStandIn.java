/*
 * Stand-in for the app's backend (the HTTP app gateway behind ApiService, ApiServiceKt and
 * PayApiService), for tests and local runs on this machine. No registry serves the real service.
 * It is a small stateful server: it keeps users, SMS codes, tokens, projects, notifications and
 * orders in memory and answers the app's endpoints from that state.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansaren.android.network.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local HTTP server that answers the app's backend calls in the gateway's envelope,
 * {"code":0,"status":"ok","data":...}; a refused call carries a non-zero code and the reason in
 * "status".
 * <p>
 * Sign-in: "verify/code" (and "sms/auth/send") makes a 6-digit code for the phone number, keeps it
 * for 5 minutes and hands it back in data.code (the app offers it for pasting, as the test
 * gateway does); "user/login" accepts exactly that code once, creates the user on first login
 * and issues a token. Calls that need a user read the token from the X-Lansaren-Token header; a
 * missing, unknown or logged-out token is refused with code 90002 (login expired). Projects,
 * favourites, notifications and orders belong to the signed-in user. Orders stay unpaid.
 * "region/locator" names this server as the client and gateway host of every region.
 * <p>
 * Tests: {@code BackendStandIn s = BackendStandIn.start().install();} ... {@code s.stop();}
 * ({@link #install()} points the app's hosts at the server through {@link Settings#getBaseUrl()}).
 * Standalone: {@code java -cp <app classes>:<gson jar> server.BackendStandIn [port]}.
 * An endpoint the stand-in does not serve answers HTTP 404.
 */
public final class BackendStandIn {

    /** Code of a call that needs a login but has none (DataRepository logs out on it). */
    public static final int CODE_LOGIN_INVALID = 90002;
    /** Code of a refused sign-in code. */
    public static final int CODE_WRONG_SMS_CODE = 10002;
    /** Code of a missing or malformed parameter. */
    public static final int CODE_BAD_PARAM = 10001;
    /** Code of an unknown project, order or message. */
    public static final int CODE_NOT_FOUND = 10004;
    /** Code of an activation without a paid order. */
    public static final int CODE_NOT_PAID = 10005;

    static final long SMS_CODE_LIFETIME_MS = 5 * 60 * 1000L;
    static final long TOKEN_LIFETIME_S = 7 * 24 * 3600L;
    static final long TOKEN_CRITICAL_PERIOD_S = 24 * 3600L;
    /** Order status "pending payment" (OrderState.PENDING_PAYMENT). */
    static final int ORDER_PENDING_PAYMENT = 10;
    /** Folder of the files that the app PUTs with a storage key ("project/cos/token"); requests() lists them. */
    static final String STORED_FILES = "files/";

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

    static final class User {
        final String userId;
        String phone;
        String displayName;
        String introduction = "";
        String avatarUrl = "";
        /** the account centre's binding page of an account bound there ("new_bind_url"), else empty */
        String newBindUrl = "";
        boolean agreementSigned;
        final long createdAt;

        User(String userId, String phone, long createdAt) {
            this.userId = userId;
            this.phone = phone;
            this.displayName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            this.createdAt = createdAt;
        }
    }

    static final class Session {
        final String token;
        final String userId;
        final long expireAt;

        Session(String token, String userId, long expireAt) {
            this.token = token;
            this.userId = userId;
            this.expireAt = expireAt;
        }
    }

    static final class SmsCode {
        final String code;
        final long expiresAtMs;

        SmsCode(String code, long expiresAtMs) {
            this.code = code;
            this.expiresAtMs = expiresAtMs;
        }
    }

    static final class Project {
        final String projectId;
        final String resourceCode;
        final String workCode;
        final String ownerId;
        String name;
        String remark = "";
        String titlePictureUrl = "";
        String vrType = "mix";
        String offlineId = "";
        int deviceType;
        int locateType;
        int shootType;
        int is16k;
        int status = 1020;
        boolean favourite;
        /** VR hosting is on (a paid activation). */
        boolean active;
        /** Processing progress 0..100 once a task was submitted; -1 before. */
        int processProgress = -1;
        /** The share link asks for {@link #password} ("password/switch.json"). */
        boolean needPassword;
        String password = "";
        /** Scans whose derived images the server has processed ("derived/list.json"). */
        final List<String> derivedScans = new ArrayList<>();
        /** The code of the entity (a store, an order) the project is bound to, else empty. */
        String entityCode = "";
        final long createTime;
        long modifyTime;

        Project(String projectId, String resourceCode, String workCode, String ownerId, String name, long now) {
            this.projectId = projectId;
            this.resourceCode = resourceCode;
            this.workCode = workCode;
            this.ownerId = ownerId;
            this.name = name;
            this.createTime = now;
            this.modifyTime = now;
        }
    }

    static final class Message {
        final long messageId;
        final String userId;
        final String type;
        final String title;
        final String text;
        final long createTime;
        boolean read;
        /** The project the message is about (its message_scheme names it), or null. */
        String projectId;

        Message(long messageId, String userId, String type, String title, String text, long createTime) {
            this.messageId = messageId;
            this.userId = userId;
            this.type = type;
            this.title = title;
            this.text = text;
            this.createTime = createTime;
        }
    }

    static final class Order {
        final String orderNo;
        final String cashierOrderNo;
        final String userId;
        final String skuId;
        final String source;
        final String clientType;
        int status = ORDER_PENDING_PAYMENT;

        Order(String orderNo, String cashierOrderNo, String userId, String skuId, String source, String clientType) {
            this.orderNo = orderNo;
            this.cashierOrderNo = cashierOrderNo;
            this.userId = userId;
            this.skuId = skuId;
            this.source = source;
            this.clientType = clientType;
        }
    }

    /**
     * A cloud algorithm run (pano depth / align) of a project: "running" until the worker's
     * outcome is given through {@link #finishRun} or {@link #failRun}.
     */
    static final class Run {
        final String runId;
        final String taskId;
        final String userId;
        final String projectId;
        String state = "running";
        String status = "";
        JsonObject fileList;

        Run(String runId, String taskId, String userId, String projectId) {
            this.runId = runId;
            this.taskId = taskId;
            this.userId = userId;
            this.projectId = projectId;
        }
    }

    /**
     * A refused call: answered HTTP 200 with this code and status.
     */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String status) {
            super(status);
            this.code = code;
        }
    }

    /**
     * One parsed call: query and form fields together, the JSON body if there is one.
     */
    final class Call {
        final Request request;
        final Map<String, String> params;
        final JsonObject json;

        Call(Request request, Map<String, String> params, JsonObject json) {
            this.request = request;
            this.params = params;
            this.json = json;
        }

        String param(String name) {
            String value = params.get(name);
            if (value == null && json != null && json.has(name) && json.get(name).isJsonPrimitive()) {
                value = json.get(name).getAsString();
            }
            return value == null ? "" : value;
        }

        String required(String name) throws Refusal {
            String value = param(name).trim();
            if (value.isEmpty()) {
                throw new Refusal(CODE_BAD_PARAM, "缺少参数 " + name);
            }
            return value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /**
         * The user whose token the call carries.
         */
        User user() throws Refusal {
            String token = request.header("X-Lansaren-Token");
            synchronized (BackendStandIn.this) {
                Session session = token == null ? null : sessions.get(token);
                // A session of the account centre (the login SDK's web login) counts for its phone's user.
                String ssoPhone = session == null && token != null ? sdkserver.SdkStandIn.phoneOfLoginToken(token) : null;
                if (ssoPhone != null) {
                    return userForPhone(ssoPhone);
                }
                if (session == null || session.expireAt < nowSeconds()) {
                    throw new Refusal(CODE_LOGIN_INVALID, "登录已失效，请重新登录");
                }
                User user = users.get(session.userId);
                if (user == null) {
                    throw new Refusal(CODE_LOGIN_INVALID, "登录已失效，请重新登录");
                }
                return user;
            }
        }
    }

    interface Endpoint {
        JsonElement answer(Call call) throws Refusal;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    // State; guarded by this.
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> userIdByPhone = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Project> projects = new LinkedHashMap<>();
    private final Map<Long, Message> messages = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<String>> grantedPermissions = new HashMap<>();
    private final Map<String, List<String>> enabledCaptures = new HashMap<>();
    private final Map<String, JsonObject> appPackages = new HashMap<>();
    private final Map<String, List<JsonObject>> uploadPlans = new HashMap<>();
    private final Map<String, String> uploadStatus = new HashMap<>();
    private final Map<String, Run> runs = new LinkedHashMap<>();
    private final List<JsonObject> firmwares = new ArrayList<>();
    /** Team identities by user id (source and label), listed after the personal one. */
    private final Map<String, List<String[]>> teamIdentities = new HashMap<>();
    /** User id by WeChat account; the stand-in has no WeChat server, so the auth code names the account. */
    private final Map<String, String> userIdByWechat = new HashMap<>();
    /** Banners by space ("list": the home's card, "splash": the start picture, "popup": the picture pop-up). */
    private final Map<String, List<JsonObject>> banners = new HashMap<>();
    /** Users to whom the phone's brief guide is shown ("onboarding/config.json"). */
    private final List<String> onboardingUsers = new ArrayList<>();
    /** Files published for download (APKs, ROMs, project files), served by GET under "files/". */
    private final Map<String, byte[]> publishedFiles = new HashMap<>();
    /** Entities (stores, orders) by user id: name by code ({@link #addEntity}). */
    private final Map<String, Map<String, String>> entities = new HashMap<>();
    /** Fields added to a user's capture_perms entries, by user id and device ({@link #allowEntityBind}, {@link #bindProjectsToOrders}). */
    private final Map<String, Map<String, JsonObject>> captureFields = new HashMap<>();
    /** Ids stay unique in the process across stand-ins, as a backend's do for good (the app's process-wide caches keep them). */
    private static long nextId = 100001;

    private BackendStandIn(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        registerEndpoints();
    }

    /**
     * Starts a server on 127.0.0.1 at the port of the one started last in the process, else at a free port.
     */
    public static BackendStandIn start() throws IOException {
        try {
            return start(lastPort);
        } catch (java.net.BindException e) {
            return start(0);
        }
    }

    /** The port of the stand-in started last: the next one in the process takes it again, as the app keeps a backend's address for the process (CommonUploadPlan, the upload's keys). */
    private static int lastPort;

    /**
     * Starts a server on 127.0.0.1 at {@code port} (0: a free port).
     */
    public static BackendStandIn start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        final BackendStandIn standIn = new BackendStandIn(httpServer, executor);
        httpServer.createContext("/", standIn::handle);
        httpServer.setExecutor(executor);
        httpServer.start();
        lastPort = httpServer.getAddress().getPort();
        return standIn;
    }

    /**
     * Runs the stand-in until the process ends: {@code server.BackendStandIn [port]} (default 8089).
     * Sent SMS codes are printed, as an SMS gateway would deliver them.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendStandIn standIn = start(port);
        standIn.printSmsCodes = true;
        System.out.println("Backend stand-in serving at " + standIn.baseUrl());
    }

    private volatile boolean printSmsCodes;

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Sends every backend request of the app to this server.
     */
    public BackendStandIn install() {
        Settings.INSTANCE.setBaseUrl(baseUrl());
        return this;
    }

    /**
     * Stops the server and, if it was installed, the app's override of the hosts.
     */
    public void stop() {
        if (baseUrl().equals(Settings.INSTANCE.getBaseUrl())) {
            Settings.INSTANCE.setBaseUrl("");
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The code last sent to {@code phone} and not yet used, or null: what the user reads from the SMS.
     */
    public synchronized String sentSmsCode(String phone) {
        SmsCode code = smsCodes.get(phone);
        return code == null || code.expiresAtMs < System.currentTimeMillis() ? null : code.code;
    }

    /**
     * Adds a project for the user with {@code phone} (the user is created if new), as one made
     * on another device would be. Returns its project_id.
     */
    public synchronized String addProject(String phone, String name) {
        User user = userForPhone(phone);
        return newProject(user, name).projectId;
    }

    /**
     * Marks a project as a favourite of its owner (or not); false if there is no such project.
     */
    public synchronized boolean setFavourite(String projectId, boolean favourite) {
        Project project = projects.get(projectId);
        if (project == null) {
            return false;
        }
        project.favourite = favourite;
        return true;
    }

    /**
     * Turns VR hosting of a project on, as a paid activation made earlier would; false if there is no such project.
     */
    public synchronized boolean setActive(String projectId) {
        Project project = projects.get(projectId);
        if (project == null) {
            return false;
        }
        project.active = true;
        return true;
    }

    /** Marks a project as processed (status 4: its VR page is generated); false if there is no such project. */
    public synchronized boolean setProcessed(String projectId) {
        Project project = projects.get(projectId);
        if (project == null) {
            return false;
        }
        project.status = 4;
        return true;
    }

    /** The address of a project's VR page, as the list and the share panel give it. */
    public synchronized String vrUrlOf(String projectId) {
        return vrUrl(projects.get(projectId));
    }

    /**
     * Sends a notification of {@code type} (e.g. "project_status", "vr_comment", "common") to the
     * user with {@code phone}. Returns its message_id.
     */
    public synchronized long addMessage(String phone, String type, String title, String text) {
        User user = userForPhone(phone);
        long id = nextId++;
        messages.put(id, new Message(id, user.userId, type, title, text, nowSeconds()));
        return id;
    }

    /**
     * Grants the gateway permission {@code key} (e.g. "root:lansaren_vr_root:ui:vr_app:mine:message")
     * to the user with {@code phone}; "app/permission/list.json" lists the granted ones.
     */
    public synchronized void grantPermission(String phone, String key) {
        User user = userForPhone(phone);
        List<String> keys = grantedPermissions.computeIfAbsent(user.userId, id -> new ArrayList<>());
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    /**
     * Lets the user with {@code phone} shoot with {@code device}, the user config's capture_perms
     * key ("galois", "pan_tilt", "pano_camera", "phone", "poincare"): the config lists it enabled.
     */
    public synchronized void enableCapture(String phone, String device) {
        User user = userForPhone(phone);
        List<String> devices = enabledCaptures.computeIfAbsent(user.userId, id -> new ArrayList<>());
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    /**
     * Publishes {@code version} of the app package {@code project} (e.g. "dimensionplus"); clients
     * older than it are offered it with {@code upgradeType} ("force" or "guide").
     */
    public synchronized void publishAppVersion(String project, String version, String upgradeType, String title,
                                               String content, String url) {
        JsonObject record = new JsonObject();
        record.addProperty("id", String.valueOf(nextId++));
        record.addProperty("platform", "android");
        record.addProperty("version", version);
        record.addProperty("upgrade_type", upgradeType);
        record.addProperty("title", title);
        record.addProperty("content", content);
        record.addProperty("url", url);
        record.addProperty("content_url", url);
        appPackages.put(project, record);
    }

    /**
     * Publishes firmware {@code version} of package {@code name} for the devices whose SN matches
     * {@code snPattern} (a regex); "app/device/upgrade" lists every published one.
     */
    public synchronized void publishFirmware(String snPattern, String name, String version, String filename,
                                             boolean force, String description) {
        JsonObject release = new JsonObject();
        release.addProperty("Version", version);
        release.addProperty("Filename", filename);
        JsonArray releases = new JsonArray();
        releases.add(release);
        JsonObject pkg = new JsonObject();
        pkg.addProperty("Name", name);
        pkg.add("Releases", releases);
        JsonArray packages = new JsonArray();
        packages.add(pkg);
        JsonObject config = new JsonObject();
        config.addProperty("DeviceSN_Pattern_RE", snPattern);
        config.add("Packages", packages);
        JsonObject upgrade = new JsonObject();
        upgrade.add("config", config);
        upgrade.addProperty("force_upgrade", force ? 1 : 0);
        upgrade.addProperty("description", description);
        firmwares.add(upgrade);
    }

    /**
     * The upload plans submitted for {@code projectId}, oldest first.
     */
    public synchronized List<String> uploadPlans(String projectId) {
        List<String> plans = new ArrayList<>();
        for (JsonObject plan : uploadPlans.getOrDefault(projectId, Collections.<JsonObject>emptyList())) {
            plans.add(gson.toJson(plan));
        }
        return plans;
    }

    /**
     * The last upload status reported for {@code projectId}, or null.
     */
    public synchronized String uploadStatus(String projectId) {
        return uploadStatus.get(projectId);
    }

    /**
     * The cloud worker finished run {@code runId} with {@code fileListJson} (a JSON object);
     * false if there is no such run.
     */
    public synchronized boolean finishRun(String runId, String fileListJson) {
        Run run = runs.get(runId);
        if (run == null) {
            return false;
        }
        run.state = "success";
        run.status = "ok";
        run.fileList = JsonParser.parseString(fileListJson).getAsJsonObject();
        return true;
    }

    /**
     * The cloud worker gave up run {@code runId}; false if there is no such run.
     */
    public synchronized boolean failRun(String runId, String reason) {
        Run run = runs.get(runId);
        if (run == null) {
            return false;
        }
        run.state = "failed";
        run.status = reason;
        return true;
    }

    /**
     * The processing of {@code projectId} (started by a submitted task) reached {@code progress}
     * (0..100); false if there is no such project.
     */
    public synchronized boolean setProcessProgress(String projectId, int progress) {
        Project project = projects.get(projectId);
        if (project == null) {
            return false;
        }
        project.processProgress = progress;
        project.modifyTime = nowSeconds();
        return true;
    }

    /**
     * The project names the user with {@code phone} holds, newest first.
     */
    public synchronized List<String> projectNames(String phone) {
        List<String> names = new ArrayList<>();
        String userId = userIdByPhone.get(phone);
        for (Project project : projectsOf(userId, "create_time", true)) {
            names.add(project.name);
        }
        return names;
    }

    /** The name the user of {@code phone} has on the server; null when no account has that phone. */
    public synchronized String displayName(String phone) {
        User user = users.get(userIdByPhone.get(phone));
        return user == null ? null : user.displayName;
    }

    /** The avatar address the user of {@code phone} has on the server; null when no account has that phone. */
    public synchronized String avatarUrl(String phone) {
        User user = users.get(userIdByPhone.get(phone));
        return user == null ? null : user.avatarUrl;
    }

    /** Binds the user of {@code phone} to the account centre: the login answers its binding page as new_bind_url. */
    public synchronized void bindAccountCentre(String phone) {
        userForPhone(phone).newBindUrl = baseUrl() + "/account/bind";
    }

    /** Ends every session of the user of {@code phone}, as when their login expires. */
    public synchronized void expireSessions(String phone) {
        String userId = userIdByPhone.get(phone);
        sessions.values().removeIf(session -> session.userId.equals(userId));
    }

    /**
     * The titles of the notifications the user with {@code phone} holds, newest first; unread ones end in " (unread)".
     */
    public synchronized List<String> messages(String phone) {
        List<String> titles = new ArrayList<>();
        for (Message message : messagesOf(userIdByPhone.get(phone), "")) {
            titles.add(message.title + (message.read ? "" : " (unread)"));
        }
        return titles;
    }

    /**
     * The orders of the user with {@code phone}, oldest first, as "sku_id:status" (10 = pending payment).
     */
    public synchronized List<String> orders(String phone) {
        List<String> result = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.userId.equals(userIdByPhone.get(phone))) {
                result.add(order.skuId + ":" + order.status);
            }
        }
        return result;
    }

    /** Gives the user of {@code phone} a team identity {@code source} labelled {@code text}. */
    public synchronized void addTeamIdentity(String phone, String source, String text) {
        teamIdentities.computeIfAbsent(userForPhone(phone).userId, id -> new ArrayList<>()).add(new String[]{source, text});
    }

    /** Whether VR hosting of a project is on; false if there is no such project. */
    public synchronized boolean isActive(String projectId) {
        Project project = projects.get(projectId);
        return project != null && project.active;
    }

    /** The password the share link of a project asks for, or null when it asks for none. */
    public synchronized String sharePassword(String projectId) {
        Project project = projects.get(projectId);
        return project == null || !project.needPassword ? null : project.password;
    }

    /**
     * Puts a banner in {@code space}: "list" (the home's banner card), "splash" (the start picture)
     * or "popup" (the picture pop-up, shown to each user once), showing {@code pictureUrl} and
     * opening {@code url}.
     */
    public synchronized void addBanner(String space, String title, String pictureUrl, String url) {
        JsonObject banner = new JsonObject();
        banner.addProperty("title", title);
        banner.addProperty("picture", pictureUrl);
        banner.addProperty("url", url);
        banner.addProperty("content_code", String.valueOf(nextId++));
        banner.add("shown_to", new JsonArray());
        banners.computeIfAbsent(space, key -> new ArrayList<>()).add(banner);
    }

    /** Shows the phone's brief guide to the user of {@code phone} (made if new) as the guide opens. */
    public synchronized void showOnboarding(String phone) {
        onboardingUsers.add(userForPhone(phone).userId);
    }

    /** Publishes {@code content} for download under {@code name}; returns its address on this server. */
    public synchronized String publishFile(String name, byte[] content) {
        publishedFiles.put(STORED_FILES + name, content);
        return baseUrl() + "/" + STORED_FILES + name;
    }

    /**
     * As {@link #publishAppVersion(String, String, String, String, String, String)}, with the APK
     * published too: the package names its file_url and file_md5.
     */
    public synchronized void publishAppVersion(String project, String version, String upgradeType, String title,
                                               String content, String url, byte[] apk) {
        publishAppVersion(project, version, upgradeType, title, content, url);
        JsonObject record = appPackages.get(project);
        record.addProperty("file_url", publishFile("apk/" + project + "-" + version + ".apk", apk));
        record.addProperty("file_md5", md5(apk));
    }

    /**
     * Sends the owner of {@code projectId} a notification of {@code type} about that project: its
     * message_scheme names the project. Returns its message_id, or -1 if there is no such project.
     */
    public synchronized long addProjectMessage(String projectId, String type, String title, String text) {
        Project project = projects.get(projectId);
        if (project == null) {
            return -1;
        }
        long id = nextId++;
        Message message = new Message(id, project.ownerId, type, title, text, nowSeconds());
        message.projectId = projectId;
        messages.put(id, message);
        return id;
    }

    /** The server has processed the derived images of scan {@code scanId} of a project; false if there is no such project. */
    public synchronized boolean addDerivedScan(String projectId, String scanId) {
        Project project = projects.get(projectId);
        if (project == null) {
            return false;
        }
        project.derivedScans.add(scanId);
        return true;
    }

    // ---------------------------------------------------------------- endpoints

    private void registerEndpoints() {
        // sign-in and account
        endpoints.put("app/v1/hi/verify/code.json", this::sendSmsCode);
        endpoints.put("app/v1/sms/auth/send.json", this::sendSmsCode);
        endpoints.put("app/v1/hi/user/login.json", this::login);
        endpoints.put("app/v1/hi/module/config.json", this::userInfo);
        endpoints.put("app/v1/hi/module/refresh.json", this::refreshToken);
        endpoints.put("app/v1/hi/user/logout.json", this::logout);
        endpoints.put("app/v1/hi/user/modify.json", this::modifyUser);
        endpoints.put("app/v1/hi/user/account/modify.json", this::changePhone);
        endpoints.put("app/v1/hi/user/account/delete.json", this::deleteAccount);
        endpoints.put("app/v1/hi/user/tag/detail.json", call -> new JsonArray());
        endpoints.put("app/v1/hi/v3/user/agreement/update.json", this::signAgreement);
        endpoints.put("app/v1/hi/v3/user/config.json", this::userConfig);
        endpoints.put("app/v1/hi/user/identity/search.json", this::identities);
        endpoints.put("app/v1/login/wechat", this::wechatLogin);
        endpoints.put("region/locator", call -> businessHosts());
        endpoints.put("app/v1/hi/entry.json", call -> appConfig());
        endpoints.put("app/permission/list.json", this::permissions);
        endpoints.put("app/v1/hi/client/package/detail.json", this::appVersion);
        endpoints.put("app/v1/hi/client/package/version/detail.json", this::appVersionDetail);
        endpoints.put("app/device/upgrade", call -> firmwareList());
        endpoints.put("app/device/team/batch/check.json", this::checkDevices);
        endpoints.put("app/v1/hi/v3/user/device/config.json", this::deviceConfig);
        // projects
        endpoints.put("app/v1/hi/v3/project/search.json", this::searchProjects);
        endpoints.put("app/v1/client/project/search.json", this::searchProjectsByPage);
        endpoints.put("app/v1/hi/v3/project/sug.json", this::projectSuggestions);
        endpoints.put("app/v1/hi/v3/project/create.json", this::createProject);
        endpoints.put("app/v1/hi/v3/custom/rename.json", this::renameProject);
        endpoints.put("app/v1/hi/v3/project/edit/verify.json", this::verifyEdit);
        endpoints.put("app/v1/hi/project/modify.json", this::modifyProject);
        endpoints.put("app/v1/hi/v3/project/entity/validate.json", this::validateEntity);
        endpoints.put("app/v1/hi/v3/user/project/order/sug.json", this::entitySuggestions);
        endpoints.put("app/v1/hi/project/remove.json", this::removeProject);
        endpoints.put("app/v1/hi/v3/user/project/cache/list.json", this::clearList);
        endpoints.put("app/project/v1/item.json", this::projectItem);
        endpoints.put("app/v1/hi/v3/project/detail.json", this::projectDetail);
        endpoints.put("app/v1/hi/work/share/detail.json", this::shareDetail);
        endpoints.put("app/favorite/list", this::favourites);
        // upload
        endpoints.put("app/v1/hi/work/task/plan/submit.json", this::submitPlan);
        endpoints.put("app/v1/hi/project/cos/token.json", this::storageKey);
        endpoints.put("app/v1/hi/work/task/upload/status.json", this::reportUploadStatus);
        endpoints.put("app/vrdata/v1/validate/file", this::validateFile);
        endpoints.put("app/v1/hi/work/task/submit.json", this::submitTask);
        endpoints.put("app/v1/hi/project/process/progress.json", this::processProgress);
        // a Poincare scanner's own upload: its token, its progress reports, the app's progress poll
        endpoints.put("app/poincare/scan/upload/token.json", this::poincareUploadToken);
        endpoints.put("app/v1/point/report.json", this::reportPointProgress);
        endpoints.put("app/v1/point/progress.json", this::pointProgress);
        // cloud algorithm runs
        endpoints.put("app/vrcarryout/cyclops/pano/depth/submit.json", this::submitRun);
        endpoints.put("app/vrcarryout/cyclops/pano/depth/detail.json", this::runDetail);
        endpoints.put("app/vrcarryout/cyclops/align/resource.json", this::alignResource);
        // notifications
        endpoints.put("app/message/overview.json", this::messageOverview);
        endpoints.put("app/message/list.json", this::messageList);
        endpoints.put("app/message/read/single.json", this::readMessage);
        endpoints.put("app/message/read/all.json", this::readAllMessages);
        endpoints.put("app/message/delete.json", this::deleteMessage);
        // activation (VR hosting) and orders
        endpoints.put("app/v1/vr/active/precede", this::activePrecede);
        endpoints.put("app/v1/vr/active/extend/precede", this::activePrecede);
        endpoints.put("app/v1/vr/active", this::activate);
        endpoints.put("app/v1/vr/active/extend", this::activate);
        endpoints.put("app/v1/trade/order/create", this::createOrder);
        endpoints.put("app/v1/trade/order/detail", this::queryOrder);
        endpoints.put("app/v1/trade/account/info", this::accountInfo);
        // home banners
        endpoints.put("app/banner/list.json", this::bannerList);
        endpoints.put("app/banner/v2/detail.json", this::splashBanner);
        endpoints.put("app/banner/popup", this::popupBanner);
        // share
        endpoints.put("app/v1/hi/v3/custom/recall.json", this::recall);
        endpoints.put("app/project/v1/password/switch.json", this::switchPassword);
        endpoints.put("app/project/v1/password/update.json", this::updatePassword);
        // wake-up from another app, onboarding, storage
        endpoints.put("app/v1/project/wakeup/create.json", this::wakeUpCreate);
        endpoints.put("app/onboarding/config.json", this::onboarding);
        endpoints.put("app/v1/hi/project/derived/list.json", this::derivedList);
        // one-tap sign-in (Geetest OneLogin)
        endpoints.put("app/v1/hi/user/geetest/v2/login.json", this::geetestLogin);
        // processing times, phone cache, event tracking
        endpoints.put("app/v1/hi/project/estimatefinish.json", this::estimateFinish);
        endpoints.put("app/v1/hi/project/queuetime.json", this::queueTime);
        endpoints.put("app/v1/hi/user/cache/detail.json", this::cacheDetail);
        endpoints.put("app/v1/event/tracking/create", this::tracking);
        // close-up pictures (the close-up list's cloud download)
        endpoints.put("app/v1/project/closeup/pictures.json", this::closeupPictures);
    }

    private synchronized JsonElement sendSmsCode(Call call) throws Refusal {
        String phone = call.required("phone");
        if (!phone.matches("\\+?[0-9]{5,15}")) {
            throw new Refusal(CODE_BAD_PARAM, "手机号格式错误");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, new SmsCode(code, System.currentTimeMillis() + SMS_CODE_LIFETIME_MS));
        if (printSmsCodes) {
            System.out.println("SMS to " + phone + ": " + code);
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        return data;
    }

    /**
     * Uses up the code sent to {@code phone} if it is {@code code}; else refuses.
     */
    private void takeSmsCode(String phone, String code) throws Refusal {
        SmsCode sent = smsCodes.get(phone);
        if (sent == null || sent.expiresAtMs < System.currentTimeMillis() || !sent.code.equals(code)) {
            throw new Refusal(CODE_WRONG_SMS_CODE, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    private synchronized JsonElement login(Call call) throws Refusal {
        String phone = call.required("phone");
        takeSmsCode(phone, call.param("message_code").trim());
        boolean isNew = !userIdByPhone.containsKey(phone);
        User user = userForPhone(phone);
        Session session = newSession(user);
        JsonObject data = userJson(user, session);
        data.addProperty("is_new", isNew);
        return data;
    }

    /**
     * WeChat login ("code" is the WeChat auth code). An account bound to a user logs in. Else
     * phone_type "phone_otp" with phone_otp {phone, otp} binds it to that phone's user (made if
     * new) once the SMS code checks out; a phone already bound to another WeChat account answers
     * phone_is_bind until force_bind is set. Without a phone the answer asks for one (no token).
     * "geetest" (carrier one-tap) cannot be checked here and is refused.
     */
    private synchronized JsonElement wechatLogin(Call call) throws Refusal {
        String wechat = call.required("code");
        JsonObject data = new JsonObject();
        data.addProperty("type", call.param("type"));
        String boundUserId = userIdByWechat.get(wechat);
        User user = boundUserId == null ? null : users.get(boundUserId);
        if (user == null) {
            String phoneType = call.param("phone_type");
            if ("geetest".equals(phoneType)) {
                throw new Refusal(CODE_BAD_PARAM, "本机号码认证不可用");
            }
            JsonObject otp = call.json != null && call.json.has("phone_otp") && call.json.get("phone_otp").isJsonObject()
                    ? call.json.getAsJsonObject("phone_otp") : null;
            String phone = otp != null && otp.has("phone") && !otp.get("phone").isJsonNull()
                    ? otp.get("phone").getAsString().trim() : "";
            if (!"phone_otp".equals(phoneType) || phone.isEmpty()) {
                data.addProperty("phone_is_bind", false);
                return data;
            }
            String code = otp.has("otp") && !otp.get("otp").isJsonNull() ? otp.get("otp").getAsString().trim() : "";
            SmsCode sent = smsCodes.get(phone);
            if (sent == null || sent.expiresAtMs < System.currentTimeMillis() || !sent.code.equals(code)) {
                throw new Refusal(CODE_WRONG_SMS_CODE, "验证码错误");
            }
            boolean isNew = !userIdByPhone.containsKey(phone);
            String phoneUserId = userIdByPhone.get(phone);
            boolean phoneBound = phoneUserId != null && userIdByWechat.containsValue(phoneUserId);
            if (phoneBound && !"true".equals(call.param("force_bind"))) {
                data.addProperty("phone_is_bind", true);
                return data;
            }
            takeSmsCode(phone, code);
            user = userForPhone(phone);
            userIdByWechat.values().removeIf(id -> id.equals(phoneUserId));
            userIdByWechat.put(wechat, user.userId);
            data.addProperty("is_register", isNew);
        }
        Session session = newSession(user);
        data.addProperty("token", session.token);
        data.addProperty("expire_at", String.valueOf(session.expireAt));
        data.addProperty("user_id", Long.parseLong(user.userId));
        data.addProperty("user_code", user.userId);
        data.addProperty("phone", Long.parseLong(user.phone.replace("+", "")));
        data.addProperty("phone_is_bind", true);
        return data;
    }

    private synchronized JsonElement userInfo(Call call) throws Refusal {
        return userJson(call.user(), tokenOf(call));
    }

    private synchronized JsonElement refreshToken(Call call) throws Refusal {
        String token = call.param("token");
        if (token.isEmpty()) {
            token = tokenOf(call) == null ? "" : tokenOf(call).token;
        }
        Session old = sessions.get(token);
        if (old == null || old.expireAt < nowSeconds() || !users.containsKey(old.userId)) {
            throw new Refusal(CODE_LOGIN_INVALID, "登录已失效，请重新登录");
        }
        sessions.remove(token);
        Session session = newSession(users.get(old.userId));
        JsonObject data = new JsonObject();
        data.addProperty("token", session.token);
        data.addProperty("expire_at", session.expireAt);
        data.addProperty("critical_period", TOKEN_CRITICAL_PERIOD_S);
        data.addProperty("source", "Android");
        return data;
    }

    private synchronized JsonElement logout(Call call) throws Refusal {
        User user = call.user();
        Session session = tokenOf(call);
        sessions.remove(session.token);
        return userJson(user, null);
    }

    private synchronized JsonElement modifyUser(Call call) throws Refusal {
        User user = call.user();
        if (call.params.containsKey("display_name")) {
            user.displayName = call.param("display_name");
        }
        if (call.params.containsKey("name")) {
            user.displayName = call.param("name");
        }
        if (call.params.containsKey("introduction")) {
            user.introduction = call.param("introduction");
        }
        if (call.params.containsKey("avatar_url")) {
            user.avatarUrl = call.param("avatar_url");
        }
        if (call.params.containsKey("avatar")) {
            user.avatarUrl = call.param("avatar");
        }
        JsonObject data = new JsonObject();
        data.addProperty("avatar_url", user.avatarUrl);
        return data;
    }

    private synchronized JsonElement changePhone(Call call) throws Refusal {
        User user = call.user();
        String newPhone = call.required("new_phone");
        takeSmsCode(newPhone, call.param("message_code").trim());
        if (userIdByPhone.containsKey(newPhone)) {
            throw new Refusal(CODE_BAD_PARAM, "该手机号已注册");
        }
        userIdByPhone.remove(user.phone);
        user.phone = newPhone;
        userIdByPhone.put(newPhone, user.userId);
        JsonObject data = new JsonObject();
        data.addProperty("code", "");
        return data;
    }

    private synchronized JsonElement deleteAccount(Call call) throws Refusal {
        User user = call.user();
        takeSmsCode(user.phone, call.param("message_code").trim());
        users.remove(user.userId);
        userIdByPhone.remove(user.phone);
        sessions.values().removeIf(session -> session.userId.equals(user.userId));
        projects.values().removeIf(project -> project.ownerId.equals(user.userId));
        messages.values().removeIf(message -> message.userId.equals(user.userId));
        JsonObject data = new JsonObject();
        data.addProperty("code", "");
        return data;
    }

    private synchronized JsonElement signAgreement(Call call) throws Refusal {
        call.user().agreementSigned = true;
        return new JsonObject();
    }

    private synchronized JsonElement userConfig(Call call) throws Refusal {
        User user = call.user();
        JsonObject data = new JsonObject();
        data.addProperty("is_need_agreement", !user.agreementSigned);
        data.addProperty("can_edit_avatar", true);
        JsonObject captures = new JsonObject();
        for (String device : enabledCaptures.getOrDefault(user.userId, Collections.<String>emptyList())) {
            JsonObject permission = new JsonObject();
            permission.addProperty("enable", true);
            captureFields.getOrDefault(user.userId, Collections.emptyMap()).getOrDefault(device, new JsonObject())
                    .entrySet().forEach(field -> permission.add(field.getKey(), field.getValue()));
            captures.add(device, permission);
        }
        data.add("capture_perms", captures);
        addUserCentrePages(user, data);
        return data;
    }

    private synchronized JsonElement identities(Call call) throws Refusal {
        User user = call.user();
        JsonObject identity = new JsonObject();
        identity.addProperty("user_id", user.userId);
        identity.addProperty("name", user.displayName);
        identity.addProperty("nick_name", user.displayName);
        identity.addProperty("identity_code", "");
        identity.addProperty("source", "personal");
        identity.addProperty("is_owner", true);
        identity.addProperty("is_default", true);
        identity.addProperty("introduction", user.introduction);
        identity.addProperty("avatar", user.avatarUrl);
        JsonArray list = new JsonArray();
        list.add(identity);
        for (String[] team : teamIdentities.getOrDefault(user.userId, Collections.<String[]>emptyList())) {
            JsonObject teamIdentity = new JsonObject();
            teamIdentity.addProperty("user_id", user.userId);
            teamIdentity.addProperty("name", team[1]);
            teamIdentity.addProperty("source", team[0]);
            teamIdentity.addProperty("text", team[1]);
            teamIdentity.addProperty("is_biz", true);
            list.add(teamIdentity);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("is_need_select_source", false);
        return data;
    }

    /** A temporary storage key for a folder: its files go by PUT to this server under "files/". */
    private JsonElement storageKey(Call call) throws Refusal {
        call.user();
        JsonObject key = new JsonObject();
        key.addProperty("TmpSecretId", "stand-in-id");
        key.addProperty("TmpSecretKey", "stand-in-key");
        key.addProperty("SessionToken", "stand-in-token");
        key.addProperty("Bucket", "stand-in");
        key.addProperty("Prefix", "/" + STORED_FILES);
        key.addProperty("Host", baseUrl());
        key.addProperty("StartTime", nowSeconds());
        key.addProperty("ExpiredTime", nowSeconds() + 3600);
        key.addProperty("expire", 3600);
        return key;
    }

    private JsonElement businessHosts() {
        JsonObject domain = new JsonObject();
        domain.addProperty("region", "");
        domain.addProperty("client", baseUrl());
        domain.addProperty("gateway", baseUrl());
        JsonArray list = new JsonArray();
        list.add(domain);
        JsonObject data = new JsonObject();
        data.add("domain", list);
        return data;
    }

    private JsonElement appConfig() {
        JsonObject data = new JsonObject();
        data.addProperty("is_new_guide", false);
        data.addProperty("is_open_app", true);
        return data;
    }

    private synchronized JsonElement permissions(Call call) throws Refusal {
        User user = call.user();
        JsonArray list = new JsonArray();
        for (String key : grantedPermissions.getOrDefault(user.userId, Collections.<String>emptyList())) {
            JsonObject item = new JsonObject();
            item.addProperty("name", key);
            item.addProperty("key", key);
            item.addProperty("is_access", 1);
            item.addProperty("is_existed", 1);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("config", new JsonObject());
        // The URLs that a Poincare scanner is handed for its own upload ("realse.premission.DEVICE_COLLECT_API").
        JsonObject collectApi = new JsonObject();
        collectApi.addProperty("scan_cos_url", baseUrl() + "/app/poincare/scan/upload/token.json");
        collectApi.addProperty("scan_progress_report", baseUrl() + "/app/v1/point/report.json");
        data.getAsJsonObject("config").add("device_collect_api", collectApi);
        return data;
    }

    /**
     * The published package of "project"; upgrade_type is "none" unless the client's version (from
     * its User-Agent, "D+/3.54.2 (...)") is older than the published one.
     */
    private synchronized JsonElement appVersion(Call call) {
        JsonObject record = appPackages.get(call.param("project"));
        JsonObject data = record == null ? new JsonObject() : record.deepCopy();
        String clientVersion = clientVersion(call.request.header("User-Agent"));
        boolean older = record != null && compareVersions(clientVersion, record.get("version").getAsString()) < 0;
        if (!older) {
            data.addProperty("upgrade_type", "none");
        }
        return data;
    }

    private synchronized JsonElement appVersionDetail(Call call) {
        JsonObject data = new JsonObject();
        JsonObject record = appPackages.get("dimensionplus");
        if (record != null) {
            data.add("content_url", record.get("content_url"));
        }
        return data;
    }

    private synchronized JsonElement firmwareList() {
        JsonArray list = new JsonArray();
        for (JsonObject upgrade : firmwares) {
            list.add(upgrade.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** Device SN to the id of the user it is bound to; "batch/check" refuses it to every other user. */
    private final Map<String, String> deviceOwners = new HashMap<>();

    /** Binds device {@code sn} to the user of {@code phone} (made if new), as the web console does. */
    public synchronized void bindDevice(String phone, String sn) {
        deviceOwners.put(sn, userForPhone(phone).userId);
    }

    /** The id of the signed-in user, or null. */
    private String signedInOrNull(Call call) {
        try {
            return call.user().userId;
        } catch (Refusal notSignedIn) {
            return null;
        }
    }

    /** "sns" (comma-separated): each is allowed unless it is bound to another user. */
    private synchronized JsonElement checkDevices(Call call) throws Refusal {
        String userId = signedInOrNull(call);
        JsonObject res = new JsonObject();
        for (String listed : call.required("sns").split(",")) {
            String sn = listed.trim();
            String owner = deviceOwners.get(sn);
            JsonObject result = new JsonObject();
            result.addProperty("sn", sn);
            result.addProperty("allow", owner == null || owner.equals(userId));
            res.add(sn, result);
        }
        JsonObject data = new JsonObject();
        data.add("res", res);
        return data;
    }

    /** A device's config for the user: one bound to the user is on its whitelist (add_indicator). */
    private synchronized JsonElement deviceConfig(Call call) throws Refusal {
        String userId = call.user().userId;
        String sn = call.required("serial_number");
        boolean bound = userId.equals(deviceOwners.get(sn));
        JsonObject config = new JsonObject();
        config.addProperty("add_indicator", bound);
        JsonObject data = new JsonObject();
        data.addProperty("type", call.param("type"));
        data.addProperty("serial_number", sn);
        data.addProperty("running_status", bound ? "bound" : "unbound");
        data.add("config", config);
        return data;
    }

    private synchronized JsonElement submitPlan(Call call) throws Refusal {
        call.user();
        if (call.json == null) {
            throw new Refusal(CODE_BAD_PARAM, "缺少上传计划");
        }
        String projectId = call.required("project_id");
        uploadPlans.computeIfAbsent(projectId, id -> new ArrayList<>()).add(call.json);
        return new JsonObject();
    }

    private synchronized JsonElement reportUploadStatus(Call call) throws Refusal {
        Project project = ownProject(call);
        uploadStatus.put(project.projectId, call.required("status"));
        project.modifyTime = nowSeconds();
        // The upload of a submitted plan is complete: its processing starts.
        if ("success".equals(call.param("status")) && uploadPlans.containsKey(project.projectId)) {
            project.status = 1;
            project.processProgress = 0;
        }
        return new JsonObject();
    }

    /** Stored files (under "files/") whose next check finds them missing, as after a transfer that lost them. */
    private final java.util.Set<String> refusedChecks = new java.util.HashSet<>();

    /** The next check (validate/file) of the stored file {@code name} (under "files/") refuses it as missing. */
    public synchronized void refuseCheck(String name) {
        refusedChecks.add(STORED_FILES + name);
    }

    /** Whether checks wait to be answered. */
    private boolean checksHeld;

    /** While held, checks (validate/file) wait, as a busy server answers them late; released, they are answered. */
    public synchronized void holdChecks(boolean held) {
        checksHeld = held;
        notifyAll();
    }

    /** Whether a file the app PUT under "files/" arrived whole: its size and CRC-64 (XZ) as the app sent them. */
    private synchronized JsonElement validateFile(Call call) throws Refusal {
        ownProject(call);
        while (checksHeld) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new Refusal(CODE_BAD_PARAM, "interrupted");
            }
        }
        String path = STORED_FILES + normalize(call.required("path").replaceAll("/+", "/").replaceFirst("^/?" + STORED_FILES, ""));
        byte[] file = refusedChecks.remove(path) ? null : publishedFiles.get(path);
        String reason = file == null ? "文件不存在" : file.length != Long.parseLong(call.required("total_size")) ? "文件大小不符"
                : !Long.toUnsignedString(crc64(file)).equals(call.required("checksum")) ? "文件校验不符" : "";
        JsonObject data = new JsonObject();
        data.addProperty("is_valid", reason.isEmpty());
        data.addProperty("bad_file", reason.isEmpty() ? "" : call.param("path"));
        data.addProperty("reason", reason);
        return data;
    }

    private static long crc64(byte[] bytes) {
        long crc = -1;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }

    private synchronized JsonElement submitTask(Call call) throws Refusal {
        Project project = ownProject(call);
        project.processProgress = 0;
        JsonObject task = new JsonObject();
        task.addProperty("task_id", String.valueOf(nextId++));
        task.addProperty("project_path", "projects/" + project.projectId);
        task.addProperty("db_version", call.param("db_version"));
        task.addProperty("create_time", formatTime(nowSeconds()));
        JsonArray data = new JsonArray();
        data.add(task);
        return data;
    }

    // generate VR from a card: whether the project's uploaded files can be processed, and the processing resubmitted
    {
        endpoints.put("app/project/v1/generate/vr/verify.json", this::verifyGenerate);
        endpoints.put("app/work/v1/task/resubmit.json", this::resubmitTask);
    }

    private synchronized JsonElement verifyGenerate(Call call) throws Refusal {
        Project project = ownProject(call);
        JsonObject data = new JsonObject();
        boolean uploaded = uploadPlans.containsKey(project.projectId);
        boolean processing = project.processProgress >= 0 && project.processProgress < 100;
        data.addProperty("can_generate", uploaded && !processing);
        data.addProperty("message", !uploaded ? "项目未上传" : processing ? "项目处理中" : "");
        return data;
    }

    private synchronized JsonElement resubmitTask(Call call) throws Refusal {
        if (!verifyGenerate(call).getAsJsonObject().get("can_generate").getAsBoolean()) {
            throw new Refusal(CODE_BAD_PARAM, "项目不能生成");
        }
        return submitTask(call);
    }

    /**
     * The user's latest project whose processing is under way (0..99), or null when none is.
     */
    private synchronized JsonElement processProgress(Call call) throws Refusal {
        User user = call.user();
        for (Project project : projectsOf(user.userId, "modify_time", true)) {
            if (project.processProgress >= 0 && project.processProgress < 100) {
                JsonObject data = new JsonObject();
                data.addProperty("title", project.name);
                data.addProperty("small_title", "处理中");
                data.addProperty("content", "项目处理中 " + project.processProgress + "%");
                data.addProperty("black_content", "");
                data.addProperty("progress", project.processProgress);
                return data;
            }
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Starts a cloud run for the user's project; it stays "running" until the worker's outcome.
     */
    private synchronized JsonElement submitRun(Call call) throws Refusal {
        Project project = ownProject(call);
        Run run = new Run("run" + (nextId++), String.valueOf(nextId++), project.ownerId, project.projectId);
        runs.put(run.runId, run);
        JsonObject result = new JsonObject();
        result.addProperty("runid", run.runId);
        result.addProperty("task_id", run.taskId);
        return gateway(run, result);
    }

    private synchronized JsonElement runDetail(Call call) throws Refusal {
        Run run = ownRun(call);
        JsonObject result = new JsonObject();
        result.add("filelist", run.fileList == null ? new JsonObject() : run.fileList);
        return gateway(run, result);
    }

    /**
     * The file list of a finished run; null while it runs; a failed run is refused.
     */
    private synchronized JsonElement alignResource(Call call) throws Refusal {
        Run run = ownRun(call);
        if ("failed".equals(run.state)) {
            throw new Refusal(CODE_NOT_FOUND, run.status.isEmpty() ? "failed" : run.status);
        }
        return run.fileList == null ? JsonNull.INSTANCE : run.fileList;
    }

    private Run ownRun(Call call) throws Refusal {
        User user = call.user();
        Run run = runs.get(call.required("runid"));
        if (run == null || !run.userId.equals(user.userId)) {
            throw new Refusal(CODE_NOT_FOUND, "任务不存在");
        }
        return run;
    }

    private static JsonObject gateway(Run run, JsonObject result) {
        JsonObject data = new JsonObject();
        data.addProperty("code", 0);
        data.addProperty("state", run.state);
        data.addProperty("status", run.status);
        data.add("data", result);
        return data;
    }

    /**
     * search.json: the user's projects, filtered by name (contains) or project_id, sorted by
     * "order" (create_time or modify_time) and "desc", paged by divide_id (the offset of the page;
     * each answer names the next one).
     */
    private synchronized JsonElement searchProjects(Call call) throws Refusal {
        User user = call.user();
        List<Project> found = filter(projectsOf(user.userId, call.param("order"), !"asc".equals(call.param("desc"))),
                call.param("name"), call.param("project_id"));
        int offset = Math.max(0, call.intParam("divide_id", 0));
        int size = call.intParam("page_size", 20);
        if (size <= 0) {
            size = 20;
        }
        List<Project> page = found.subList(Math.min(offset, found.size()), Math.min(offset + size, found.size()));
        JsonObject data = projectList(page);
        data.addProperty("divide_id", String.valueOf(Math.min(offset + size, found.size())));
        data.addProperty("orderby", call.param("order"));
        data.addProperty("desc", call.param("desc"));
        return data;
    }

    /**
     * client/project/search.json: by page (from 1) and page_size, or one project by project_id.
     */
    private synchronized JsonElement searchProjectsByPage(Call call) throws Refusal {
        User user = call.user();
        List<Project> found = filter(projectsOf(user.userId, "create_time", true), "", call.param("project_id"));
        int size = call.intParam("page_size", 20);
        if (size <= 0) {
            size = 20;
        }
        int offset = Math.max(0, call.intParam("page", 1) - 1) * size;
        List<Project> page = found.subList(Math.min(offset, found.size()), Math.min(offset + size, found.size()));
        return projectList(page);
    }

    private synchronized JsonElement projectSuggestions(Call call) throws Refusal {
        User user = call.user();
        List<Project> found = filter(projectsOf(user.userId, call.param("order"), !"asc".equals(call.param("desc"))),
                call.param("name"), "");
        int size = call.intParam("page_size", 50);
        JsonArray list = new JsonArray();
        for (Project project : found.subList(0, Math.min(Math.max(size, 0), found.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("project_id", project.projectId);
            item.addProperty("work_code", project.workCode);
            item.addProperty("name", project.name);
            list.add(item);
        }
        return list;
    }

    private synchronized JsonElement createProject(Call call) throws Refusal {
        User user = call.user();
        Project project = newProject(user, call.required("name"));
        project.remark = call.param("remark");
        project.vrType = call.param("vr_type").isEmpty() ? "mix" : call.param("vr_type");
        project.deviceType = call.intParam("device_type", 0);
        project.locateType = call.intParam("locate_type", 0);
        project.shootType = call.intParam("shoot_type", 0);
        project.is16k = call.intParam("is_shoot_16k", 0);
        project.offlineId = call.param("offline_id");
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.userId);
        data.addProperty("work_code", project.workCode);
        data.addProperty("project_id", project.projectId);
        data.addProperty("offline_id", project.offlineId);
        data.addProperty("is_align", false);
        data.addProperty("device_type", project.deviceType);
        data.addProperty("create_time", formatTime(project.createTime));
        data.addProperty("shoot_type", project.shootType);
        data.addProperty("name", project.name);
        data.addProperty("createTimeStamp", project.createTime);
        return data;
    }

    private synchronized JsonElement projectItem(Call call) throws Refusal {
        return projectJson(ownProject(call));
    }

    private synchronized JsonElement renameProject(Call call) throws Refusal {
        Project project = ownProject(call);
        project.name = call.required("name");
        project.modifyTime = nowSeconds();
        return new JsonObject();
    }

    /** Whether the signed-in user may change a project's capture: their own, or one not on the server yet (no id). */
    private synchronized JsonElement verifyEdit(Call call) throws Refusal {
        call.user();
        if (!call.param("project_id").isEmpty()) {
            ownProject(call);
        }
        JsonObject data = new JsonObject();
        data.addProperty("can_edit", true);
        data.addProperty("message", "");
        return data;
    }

    private synchronized JsonElement modifyProject(Call call) throws Refusal {
        Project project = ownProject(call);
        if (!call.param("name").isEmpty()) {
            project.name = call.param("name");
        }
        if (!call.param("title_picture_url").isEmpty()) {
            project.titlePictureUrl = call.param("title_picture_url");
        }
        if (!call.param("remark").isEmpty()) {
            project.remark = call.param("remark");
        }
        if (!call.param("entity_code").isEmpty()) {
            project.entityCode = ownEntity(project.ownerId, call.param("entity_code"));
        }
        project.modifyTime = nowSeconds();
        return projectJson(project);
    }

    /** project/entity/validate: whether bind_code names one of the user's entities, and its name; the project is bound to it. */
    private synchronized JsonElement validateEntity(Call call) throws Refusal {
        Project project = ownProject(call);
        String code = call.required("bind_code");
        String name = entities.getOrDefault(project.ownerId, Collections.emptyMap()).get(code);
        if (name != null) {
            project.entityCode = code;
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_validate_res", name != null);
        data.addProperty("entity_code", code);
        data.addProperty("entity_name", name == null ? "" : name);
        return data;
    }

    /** user/project/order/sug: the user's entities whose names hold "name", a page of them. */
    private synchronized JsonElement entitySuggestions(Call call) throws Refusal {
        User user = call.user();
        JsonArray found = new JsonArray();
        entities.getOrDefault(user.userId, Collections.emptyMap()).forEach((code, name) -> {
            if (name.contains(call.param("name"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", code);
                item.addProperty("name", name);
                found.add(item);
            }
        });
        int page = Math.max(call.intParam("page", 1), 1);
        int size = Math.max(call.intParam("page_size", 20), 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, found.size()); i++) {
            list.add(found.get(i));
        }
        return page(list, found.size(), page, size);
    }

    /** The code, if it names one of the user's entities; else refused. */
    private String ownEntity(String userId, String code) throws Refusal {
        if (!entities.getOrDefault(userId, Collections.emptyMap()).containsKey(code)) {
            throw new Refusal(CODE_NOT_FOUND, "实体不存在");
        }
        return code;
    }

    /**
     * Adds an entity (a store, an order) with {@code code} and {@code name} to the user with {@code phone}: the
     * user's projects may be bound to it, by its code (entity/validate) or picked by name (order/sug, then
     * project/modify).
     */
    public synchronized void addEntity(String phone, String code, String name) {
        entities.computeIfAbsent(userForPhone(phone).userId, id -> new LinkedHashMap<>()).put(code, name);
    }

    /** The code of the entity that {@code projectId} is bound to, else empty. */
    public synchronized String boundEntity(String projectId) {
        Project project = projects.get(projectId);
        return project == null ? "" : project.entityCode;
    }

    private JsonObject captureFields(String phone, String device) {
        return captureFields.computeIfAbsent(userForPhone(phone).userId, id -> new HashMap<>())
                .computeIfAbsent(device, name -> new JsonObject());
    }

    /** Lets the user with {@code phone} bind the projects of {@code device} to an entity by its code. */
    public synchronized void allowEntityBind(String phone, String device) {
        captureFields(phone, device).addProperty("bind_entity_code_enable", true);
    }

    /**
     * Binds the projects of {@code device} of the user with {@code phone} to orders: the config's bind_info holds
     * the order field's {@code notice} and whether an order is required.
     */
    public synchronized void bindProjectsToOrders(String phone, String device, String notice, boolean required) {
        JsonObject info = new JsonObject();
        info.addProperty("notice", notice);
        info.addProperty("is_required", required);
        captureFields(phone, device).addProperty("project_bind_enable", true);
        captureFields(phone, device).add("bind_info", info);
    }

    private synchronized JsonElement removeProject(Call call) throws Refusal {
        Project project = ownProject(call);
        projects.remove(project.projectId);
        return new JsonObject();
    }

    /**
     * Sorts the phone's project ids ("project_ids", comma-separated): can_clean holds the caller's
     * processed projects (status 4, the server keeps their data) last changed at least date_value
     * months ago (date_value 0: any time), can_delete the caller's other projects, not_found ids
     * the caller has no project under.
     */
    private synchronized JsonElement clearList(Call call) throws Refusal {
        User user = call.user();
        int months = "month".equals(call.param("date_unit")) ? call.intParam("date_value", 0) : 0;
        long before = nowSeconds() - months * 30L * 24 * 3600;
        JsonArray canClean = new JsonArray();
        JsonArray canDelete = new JsonArray();
        JsonArray notFound = new JsonArray();
        for (String id : call.param("project_ids").split(",")) {
            Project project = projects.get(id.trim());
            if (id.trim().isEmpty()) {
                continue;
            } else if (project == null || !project.ownerId.equals(user.userId)) {
                notFound.add(id.trim());
            } else if (project.status == 4 && project.modifyTime <= before) {
                canClean.add(project.projectId);
            } else if (project.status != 4) {
                canDelete.add(project.projectId);
            }
        }
        JsonObject data = new JsonObject();
        data.add("can_clean", canClean);
        data.add("can_delete", canDelete);
        data.add("not_found", notFound);
        data.add("error_data", new JsonObject());
        return data;
    }

    private synchronized JsonElement favourites(Call call) throws Refusal {
        User user = call.user();
        List<Project> found = new ArrayList<>();
        for (Project project : projectsOf(user.userId, "modify_time", true)) {
            if (project.favourite) {
                found.add(project);
            }
        }
        int size = call.intParam("page_size", 20);
        if (size <= 0) {
            size = 20;
        }
        int offset = Math.max(0, call.intParam("page", 1) - 1) * size;
        JsonArray list = new JsonArray();
        for (Project project : found.subList(Math.min(offset, found.size()), Math.min(offset + size, found.size()))) {
            list.add(projectJson(project));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", found.size());
        data.addProperty("total_pages", (found.size() + size - 1) / size);
        return data;
    }

    private synchronized JsonElement messageOverview(Call call) throws Refusal {
        User user = call.user();
        Map<String, List<Message>> byType = new LinkedHashMap<>();
        int unread = 0;
        for (Message message : messagesOf(user.userId, "")) {
            byType.computeIfAbsent(message.type, type -> new ArrayList<>()).add(message);
            if (!message.read) {
                unread++;
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<Message>> entry : byType.entrySet()) {
            Message latest = entry.getValue().get(0);
            int typeUnread = 0;
            for (Message message : entry.getValue()) {
                if (!message.read) {
                    typeUnread++;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("message_id", latest.messageId);
            item.addProperty("message_type", latest.type);
            item.addProperty("title", latest.title);
            item.addProperty("content", latest.text);
            item.addProperty("icon", "");
            item.addProperty("create_time", formatTime(latest.createTime));
            item.addProperty("create_timestamp", latest.createTime);
            item.addProperty("unread_total", typeUnread);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("unread_total", unread);
        data.add("list", list);
        return data;
    }

    private synchronized JsonElement messageList(Call call) throws Refusal {
        User user = call.user();
        List<Message> found = messagesOf(user.userId, call.param("message_type"));
        int size = call.intParam("page_size", 20);
        if (size <= 0) {
            size = 20;
        }
        int pageNumber = Math.max(1, call.intParam("page", 1));
        int offset = (pageNumber - 1) * size;
        JsonArray list = new JsonArray();
        for (Message message : found.subList(Math.min(offset, found.size()), Math.min(offset + size, found.size()))) {
            JsonObject content = new JsonObject();
            Project about = message.projectId == null ? null : projects.get(message.projectId);
            content.addProperty("project_name", about == null ? null : about.name);
            content.add("device_name", JsonNull.INSTANCE);
            content.addProperty("title", message.title);
            content.addProperty("content_preview", message.text);
            JsonObject scheme = new JsonObject();
            if (about != null) {
                scheme.addProperty("project_id", about.projectId);
                scheme.addProperty("h5_url", "");
                scheme.addProperty("status", about.status);
                scheme.addProperty("show_nav", true);
            }
            content.add("message_scheme", scheme);
            JsonObject item = new JsonObject();
            item.addProperty("user_id", Long.parseLong(message.userId));
            item.addProperty("message_id", message.messageId);
            item.addProperty("read", message.read ? 1 : 0);
            item.addProperty("source", "stand-in");
            item.addProperty("message_type", message.type);
            item.addProperty("platform", "android");
            item.addProperty("create_time", formatTime(message.createTime));
            item.addProperty("modify_time", formatTime(message.createTime));
            item.addProperty("create_timestamp", message.createTime);
            item.addProperty("modify_timestamp", message.createTime);
            item.add("content", content);
            item.addProperty("icon", "");
            list.add(item);
        }
        return page(list, found.size(), pageNumber, size);
    }

    /** A list's page as the list endpoints answer it: its items, the whole count and the paging. */
    private static JsonObject page(JsonArray list, int total, int page, int size) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", total);
        data.addProperty("total_page", (total + size - 1) / size);
        data.addProperty("page", page);
        data.addProperty("page_size", size);
        return data;
    }

    private synchronized JsonElement readMessage(Call call) throws Refusal {
        ownMessage(call).read = true;
        return new JsonObject();
    }

    private synchronized JsonElement readAllMessages(Call call) throws Refusal {
        User user = call.user();
        String type = call.param("message_type");
        for (Message message : messagesOf(user.userId, "all".equals(type) ? "" : type)) {
            message.read = true;
        }
        return new JsonObject();
    }

    private synchronized JsonElement deleteMessage(Call call) throws Refusal {
        messages.remove(ownMessage(call).messageId);
        return new JsonObject();
    }

    /**
     * The goods offered for activating a project: the stand-in's catalogue, one paid year of
     * hosting (sku "vr_active_1y"). Paying goes through an order, which stays unpaid.
     */
    private synchronized JsonElement activePrecede(Call call) throws Refusal {
        Project project = ownProject(call);
        if (project.active) {
            JsonObject data = new JsonObject();
            data.addProperty("action_type", "other");
            return data;
        }
        JsonObject sku = new JsonObject();
        sku.addProperty("goods_id", "vr_active");
        sku.addProperty("is_goods", true);
        sku.addProperty("is_free", false);
        sku.addProperty("button_name", "立即激活");
        sku.addProperty("active_button_name", "立即激活");
        sku.addProperty("sku_id", "vr_active_1y");
        sku.addProperty("description", "VR 托管 1 年");
        sku.addProperty("subscript", "");
        sku.addProperty("action_description", "");
        sku.addProperty("free_description", "");
        sku.addProperty("action_num", 1);
        sku.addProperty("action_num_text", "1 年");
        sku.addProperty("charging_identity", "personal");
        sku.addProperty("sum_left", 0);
        sku.addProperty("name", "VR 托管");
        sku.addProperty("iap_product_id", "");
        sku.addProperty("sku_price", 99.0f);
        sku.addProperty("original_price", 99.0f);
        sku.addProperty("currency_symbol", "¥");
        sku.add("replace_vr_list", new JsonArray());
        JsonArray items = new JsonArray();
        items.add(sku);
        JsonObject goods = new JsonObject();
        goods.addProperty("agreement_url", "");
        goods.addProperty("agreement_tips", "");
        goods.addProperty("title", "激活 " + project.name);
        goods.addProperty("sub_title", "");
        goods.addProperty("buy_more_url", "");
        goods.addProperty("buy_more_text", "");
        goods.add("items", items);
        JsonObject data = new JsonObject();
        data.addProperty("action_type", "pay_pop");
        data.addProperty("active_point_url", "");
        data.add("pop_content", goods);
        return data;
    }

    /**
     * Activation needs a paid order of the user; orders stay unpaid here, so it is refused.
     */
    private synchronized JsonElement activate(Call call) throws Refusal {
        Project project = ownProject(call);
        if (project.active) {
            JsonObject data = new JsonObject();
            data.addProperty("resource_code", project.resourceCode);
            return data;
        }
        for (Order order : orders.values()) {
            if (order.userId.equals(project.ownerId) && order.status != ORDER_PENDING_PAYMENT) {
                JsonObject data = new JsonObject();
                data.addProperty("resource_code", project.resourceCode);
                return data;
            }
        }
        throw new Refusal(CODE_NOT_PAID, "订单未支付");
    }

    private synchronized JsonElement createOrder(Call call) throws Refusal {
        User user = call.user();
        String orderNo = "RS" + (nextId++);
        Order order = new Order(orderNo, "C" + orderNo, user.userId, call.required("sku_id"), call.param("source"),
                call.param("client_type"));
        orders.put(orderNo, order);
        JsonObject data = new JsonObject();
        data.addProperty("order_no", order.orderNo);
        data.addProperty("cashier_order_no", order.cashierOrderNo);
        data.addProperty("cashier_url", baseUrl() + "/cashier?order_no=" + order.cashierOrderNo);
        return data;
    }

    private synchronized JsonElement queryOrder(Call call) throws Refusal {
        User user = call.user();
        Order order = orders.get(call.required("order_no"));
        if (order == null || !order.userId.equals(user.userId)) {
            throw new Refusal(CODE_NOT_FOUND, "订单不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_no", order.orderNo);
        data.addProperty("order_status", order.status);
        data.addProperty("order_status_str", "待支付");
        data.addProperty("pay_status", 0);
        return data;
    }

    /** The user's resources: activations left from paid orders (orders stay unpaid here, so none). */
    private synchronized JsonElement accountInfo(Call call) throws Refusal {
        User user = call.user();
        int paid = 0;
        for (Order order : orders.values()) {
            if (order.userId.equals(user.userId) && order.status != ORDER_PENDING_PAYMENT) {
                paid++;
            }
        }
        JsonObject account = new JsonObject();
        account.addProperty("sum_left", String.valueOf(paid));
        account.addProperty("is_infinite", false);
        account.addProperty("unit", "次");
        account.addProperty("is_charged", true);
        JsonObject data = new JsonObject();
        data.addProperty("card_title", "VR 激活");
        data.addProperty("card_icon_url", "");
        data.addProperty("card_skip_url", "");
        data.add("account", account);
        data.addProperty("buy_url", baseUrl() + "/cashier");
        data.addProperty("buy_btn_name", "购买");
        data.addProperty("resource_center_url", "");
        data.addProperty("resource_center_btn_name", "");
        return data;
    }

    private static JsonObject pictures(JsonObject banner) {
        JsonObject pictures = new JsonObject();
        pictures.add("phone", banner.get("picture"));
        pictures.add("pad_landscape", banner.get("picture"));
        pictures.add("pad_portrait", banner.get("picture"));
        return pictures;
    }

    private synchronized JsonElement bannerList(Call call) throws Refusal {
        call.user();
        JsonArray list = new JsonArray();
        for (JsonObject banner : banners.getOrDefault("list", Collections.<JsonObject>emptyList())) {
            JsonObject item = new JsonObject();
            item.add("title", banner.get("title"));
            item.add("url", banner.get("url"));
            item.add("content_code", banner.get("content_code"));
            item.addProperty("opspace_code", "list");
            item.add("picture_adaptation", pictures(banner));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The newest start picture, or null when there is none. */
    private synchronized JsonElement splashBanner(Call call) {
        List<JsonObject> splash = banners.getOrDefault("splash", Collections.<JsonObject>emptyList());
        if (splash.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        JsonObject banner = splash.get(splash.size() - 1);
        JsonObject data = new JsonObject();
        data.add("url", banner.get("url"));
        data.add("picture_adaptation", pictures(banner));
        return data;
    }

    /** The oldest pop-up picture the user has not been shown yet (it counts as shown now), or null. */
    private synchronized JsonElement popupBanner(Call call) throws Refusal {
        User user = call.user();
        for (JsonObject banner : banners.getOrDefault("popup", Collections.<JsonObject>emptyList())) {
            JsonArray shownTo = banner.getAsJsonArray("shown_to");
            if (shownTo.contains(new com.google.gson.JsonPrimitive(user.userId))) {
                continue;
            }
            shownTo.add(user.userId);
            JsonObject skip = new JsonObject();
            skip.addProperty("show_nav", true);
            skip.add("url", banner.get("url"));
            JsonArray skipUrls = new JsonArray();
            skipUrls.add(skip);
            JsonObject pictures = new JsonObject();
            pictures.add("primaryUrl", banner.get("picture"));
            pictures.add("secondaryUrl", banner.get("picture"));
            JsonObject data = new JsonObject();
            data.add("skip_urls", skipUrls);
            data.addProperty("project_id", "");
            data.add("picture_adaptation", pictures);
            return data;
        }
        return JsonNull.INSTANCE;
    }

    /** custom/recall.json: turns the VR hosting of the project of resource_code off. */
    private synchronized JsonElement recall(Call call) throws Refusal {
        Project project = ownProject(call);
        project.active = false;
        project.modifyTime = nowSeconds();
        return new JsonObject();
    }

    /** The signed-in user's project whose share link is link_code, named by custom_id (its project id). */
    private Project sharedProject(Call call) throws Refusal {
        User user = call.user();
        Project project = projects.get(call.required("custom_id"));
        if (project == null || !project.ownerId.equals(user.userId) || !project.workCode.equals(call.param("link_code"))) {
            throw new Refusal(CODE_NOT_FOUND, "项目不存在");
        }
        return project;
    }

    private static JsonObject passwordJson(Project project) {
        JsonObject data = new JsonObject();
        data.addProperty("enable", project.needPassword ? 1 : 0);
        data.addProperty("link_code", project.workCode);
        data.addProperty("password", project.password);
        return data;
    }

    /** password/switch.json: enable 1 makes the share link ask for a password (a new 6-digit one if none was set). */
    private synchronized JsonElement switchPassword(Call call) throws Refusal {
        Project project = sharedProject(call);
        project.needPassword = call.intParam("enable", 0) == 1;
        if (project.needPassword && project.password.isEmpty()) {
            project.password = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        }
        return passwordJson(project);
    }

    /** password/update.json: a new password of 6 letters or digits. */
    private synchronized JsonElement updatePassword(Call call) throws Refusal {
        Project project = sharedProject(call);
        String password = call.param("password");
        if (!password.matches("[0-9A-Za-z]{6}")) {
            throw new Refusal(CODE_BAD_PARAM, "密码须为 6 位字母或数字");
        }
        project.password = password;
        return passwordJson(project);
    }

    /**
     * wakeup/create.json: the link another app opened (url_params, URL-encoded). A link naming a
     * project_id opens that project of the user; else a project is created from its name,
     * device_type and is_shoot_16k; a wake_up link naming neither only wakes the app. action names the
     * link's action_type, and for custom_editor the project's page that the editor opens.
     */
    private synchronized JsonElement wakeUpCreate(Call call) throws Refusal {
        User user = call.user();
        java.net.URI link;
        try {
            link = java.net.URI.create(URLDecoder.decode(call.required("url_params"), "UTF-8"));
        } catch (IOException | IllegalArgumentException e) {
            throw new Refusal(CODE_BAD_PARAM, "链接格式错误");
        }
        Map<String, String> query = new LinkedHashMap<>();
        try {
            parseForm(link.getRawQuery(), query);
        } catch (IOException e) {
            throw new Refusal(CODE_BAD_PARAM, "链接格式错误");
        }
        String projectId = query.getOrDefault("project_id", "");
        String type = query.getOrDefault("action_type", "");
        Project project;
        if (projectId.isEmpty() && "wake_up".equals(type) && !query.containsKey("name")) {
            project = null;
        } else if (!projectId.isEmpty()) {
            project = projects.get(projectId);
            if (project == null || !project.ownerId.equals(user.userId)) {
                throw new Refusal(CODE_NOT_FOUND, "项目不存在");
            }
        } else {
            String name = query.getOrDefault("name", "").trim();
            if (name.isEmpty()) {
                throw new Refusal(CODE_BAD_PARAM, "缺少参数 name");
            }
            project = newProject(user, name);
            project.offlineId = call.param("offline_id");
            project.vrType = query.getOrDefault("vr_type", "mix");
            project.deviceType = parseIntOrZero(query.getOrDefault("device_type", "0"));
            project.is16k = parseIntOrZero(query.getOrDefault("is_shoot_16k", "0"));
        }
        JsonObject action = new JsonObject();
        action.addProperty("type", type);
        action.addProperty("url", project != null && "custom_editor".equals(type) ? vrUrl(project) : "");
        JsonObject data = new JsonObject();
        if (project != null) {
            data.addProperty("name", project.name);
            data.addProperty("offline_id", project.offlineId);
            data.addProperty("project_id", project.projectId);
            data.addProperty("is_shoot_16k", project.is16k);
            data.addProperty("device_type", project.deviceType);
        }
        data.add("action", action);
        data.addProperty("app_id", query.getOrDefault("appid", ""));
        data.addProperty("callback_url", query.getOrDefault("callback_url", ""));
        return data;
    }

    /** The caller's projects named in project_ids (comma-separated); ids of others are left out. */
    private List<Project> namedProjects(Call call) throws Refusal {
        User user = call.user();
        List<Project> named = new ArrayList<>();
        for (String id : call.param("project_ids").split(",")) {
            Project project = projects.get(id.trim());
            if (project != null && project.ownerId.equals(user.userId)) {
                named.add(project);
            }
        }
        return named;
    }

    /** estimatefinish.json: for each project in processing, the time left at one minute per percent. */
    private synchronized JsonElement estimateFinish(Call call) throws Refusal {
        JsonArray list = new JsonArray();
        for (Project project : namedProjects(call)) {
            if (project.processProgress >= 0 && project.processProgress < 100) {
                JsonObject item = new JsonObject();
                item.addProperty("project_id", project.projectId);
                item.addProperty("estimate_finish", formatTime(nowSeconds() + (100 - project.processProgress) * 60L));
                list.add(item);
            }
        }
        return list;
    }

    /** queuetime.json: a submitted project not started yet (progress 0) waits in the queue; others wait no time. */
    private synchronized JsonElement queueTime(Call call) throws Refusal {
        JsonArray list = new JsonArray();
        for (Project project : namedProjects(call)) {
            JsonObject item = new JsonObject();
            item.addProperty("project_id", project.projectId);
            item.addProperty("status", project.processProgress == 0 ? 1 : 0);
            item.addProperty("queue_time", project.processProgress == 0 ? "1分钟" : "");
            list.add(item);
        }
        return list;
    }

    /** cache/detail.json: the named projects the server holds processed (status 4) and unchanged for "days" days. */
    private synchronized JsonElement cacheDetail(Call call) throws Refusal {
        long before = nowSeconds() - call.intParam("days", 0) * 24L * 3600;
        JsonArray ids = new JsonArray();
        for (Project project : namedProjects(call)) {
            if (project.status == 4 && project.modifyTime <= before) {
                ids.add(project.projectId);
            }
        }
        JsonObject data = new JsonObject();
        data.add("project_ids", ids);
        return data;
    }

    /** event/tracking/create: the event is kept (requests() lists it). */
    private JsonElement tracking(Call call) {
        return new JsonObject();
    }

    /** onboarding/config.json: the phone's brief guide is shown to the users {@link #showOnboarding} named. */
    private synchronized JsonElement onboarding(Call call) throws Refusal {
        int trigger = onboardingUsers.contains(call.user().userId) ? 1 : 0;
        JsonObject data = new JsonObject();
        data.addProperty("is_trigger", trigger);
        data.addProperty("collection_is_trigger", trigger);
        return data;
    }

    private synchronized JsonElement derivedList(Call call) throws Refusal {
        Project project = ownProject(call);
        JsonArray list = new JsonArray();
        for (String scan : project.derivedScans) {
            list.add(scan);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /**
     * geetest/v2/login.json: the one-tap token, checked with the Geetest OneLogin stand-in (which
     * plays Geetest's server too), names the phone; its user logs in (created if new).
     */
    private synchronized JsonElement geetestLogin(Call call) throws Refusal {
        String phone = com.geetest.onelogin.OneLoginHelper.phoneOfToken(call.required("token"), call.param("process_id"));
        if (phone == null) {
            throw new Refusal(CODE_WRONG_SMS_CODE, "本机号码认证失败");
        }
        boolean isNew = !userIdByPhone.containsKey(phone);
        User user = userForPhone(phone);
        JsonObject data = userJson(user, newSession(user));
        data.addProperty("is_new", isNew);
        return data;
    }

    // download of a finished project: its info zip and each scan's derived files, published by setDownloadable;
    // a firmware's address by its file name ("download/rom.json")
    {
        endpoints.put("app/v1/hi/project/download/collect/verify.json", this::downloadVerify);
        endpoints.put("app/v1/hi/project/download/collect/info.json", this::downloadInfo);
        endpoints.put("app/v1/hi/project/download/collect/point.json", this::downloadPoint);
        endpoints.put("app/v1/hi/project/download/rom.json", this::romUrl);
    }

    /**
     * Puts a project in the finished state whose card offers the download (status 2) and publishes
     * its files: {@code infoZip} (the txt.zip of its scans) and, by scan id, each scan's derived
     * files by name (e.g. "pano.jpg", "pano_mask.png"); false if there is no such project. A project
     * made on another device gets the offline id that its shooting phone gave it.
     */
    public synchronized boolean setDownloadable(String projectId, byte[] infoZip, Map<String, Map<String, byte[]>> scanFiles) {
        Project project = projects.get(projectId);
        if (project == null) {
            return false;
        }
        project.status = 2;
        if (project.offlineId.isEmpty()) {
            project.offlineId = "RSCapture-" + projectId;
        }
        publishFile("projects/" + projectId + "/txt.zip", infoZip);
        for (Map.Entry<String, Map<String, byte[]>> scan : scanFiles.entrySet()) {
            for (Map.Entry<String, byte[]> file : scan.getValue().entrySet()) {
                publishFile("projects/" + projectId + "/derived/" + scan.getKey() + "/" + file.getKey(), file.getValue());
            }
        }
        return true;
    }

    private synchronized JsonElement downloadVerify(Call call) throws Refusal {
        Project project = ownProject(call);
        boolean ready = project.status == 2 && publishedFiles.containsKey(STORED_FILES + "projects/" + project.projectId + "/txt.zip");
        JsonObject data = new JsonObject();
        data.addProperty("can_download", ready);
        data.addProperty("message", ready ? "" : "项目文件未就绪");
        return data;
    }

    private synchronized JsonElement downloadInfo(Call call) throws Refusal {
        Project project = ownProject(call);
        JsonObject data = new JsonObject();
        data.addProperty("db_version", "");
        data.addProperty("machine_id", "");
        data.addProperty("hardware_version", "");
        data.add("download_list", publishedList("projects/" + project.projectId + "/txt.zip"));
        return data;
    }

    private synchronized JsonElement downloadPoint(Call call) throws Refusal {
        Project project = ownProject(call);
        String subpath = call.required("subpath");
        if (!subpath.startsWith(project.projectId + "/derived/")) {
            throw new Refusal(CODE_BAD_PARAM, "subpath 不属于该项目");
        }
        JsonObject data = new JsonObject();
        data.add("downloadList", publishedList("projects/" + subpath + "/"));
        return data;
    }

    private synchronized JsonElement romUrl(Call call) throws Refusal {
        call.user();
        String filename = call.required("filename");
        JsonArray urls = new JsonArray();
        for (JsonElement file : publishedList("rom/" + filename)) {
            urls.add(file.getAsJsonObject().get("presigned_url"));
        }
        if (urls.size() == 0) {
            throw new Refusal(CODE_NOT_FOUND, "固件不存在");
        }
        JsonObject data = new JsonObject();
        data.add("url", urls);
        data.addProperty("status", "done");
        return data;
    }

    // the user config's H5 pages of the user centre, set by setUserCentrePages
    private final Map<String, String[]> userCentrePages = new HashMap<>();

    /**
     * Gives the user with {@code phone} the user centre's H5 pages (as the web console would): its
     * data centre, shop and help centre; the config then turns the centre's card of them on.
     */
    public synchronized void setUserCentrePages(String phone, String dataCentre, String shop, String helpCentre) {
        userCentrePages.put(userForPhone(phone).userId, new String[]{dataCentre, shop, helpCentre});
    }

    private void addUserCentrePages(User user, JsonObject config) {
        String[] pages = userCentrePages.get(user.userId);
        config.addProperty("open_member_switch", pages != null);
        if (pages != null) {
            config.addProperty("my_datacenter_url", pages[0]);
            config.addProperty("buy_h5_url", pages[1]);
            config.addProperty("help_center_url", pages[2]);
        }
    }

    /** The published files whose name starts with {@code prefix}, as the download calls list them. */
    private JsonArray publishedList(String prefix) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, byte[]> file : new java.util.TreeMap<>(publishedFiles).entrySet()) {
            if (file.getKey().startsWith(STORED_FILES + prefix)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("remote_path", file.getKey().substring(STORED_FILES.length()));
                entry.addProperty("presigned_url", baseUrl() + "/" + file.getKey());
                entry.addProperty("md5", md5(file.getValue()));
                entry.addProperty("file_size", file.getValue().length);
                list.add(entry);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- state helpers

    private User userForPhone(String phone) {
        String userId = userIdByPhone.get(phone);
        if (userId != null) {
            return users.get(userId);
        }
        User user = new User(String.valueOf(nextId++), phone, nowSeconds());
        users.put(user.userId, user);
        userIdByPhone.put(phone, user.userId);
        return user;
    }

    private Session newSession(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", b));
        }
        Session session = new Session(token.toString(), user.userId, nowSeconds() + TOKEN_LIFETIME_S);
        sessions.put(session.token, session);
        return session;
    }

    private Session tokenOf(Call call) {
        String token = call.request.header("X-Lansaren-Token");
        synchronized (this) {
            return token == null ? null : sessions.get(token);
        }
    }

    private Project newProject(User user, String name) {
        long id = nextId++;
        Project project = new Project(String.valueOf(id), "rc" + id, "W" + id, user.userId, name, nowSeconds());
        projects.put(project.projectId, project);
        return project;
    }

    /**
     * The signed-in user's project named by project_id or resource_code.
     */
    private Project ownProject(Call call) throws Refusal {
        User user = call.user();
        String projectId = call.param("project_id");
        String resourceCode = call.param("resource_code");
        for (Project project : projects.values()) {
            boolean named = (!projectId.isEmpty() && project.projectId.equals(projectId))
                    || (projectId.isEmpty() && !resourceCode.isEmpty() && project.resourceCode.equals(resourceCode));
            if (named && project.ownerId.equals(user.userId)) {
                return project;
            }
        }
        throw new Refusal(CODE_NOT_FOUND, "项目不存在");
    }

    private Message ownMessage(Call call) throws Refusal {
        User user = call.user();
        Message message;
        try {
            message = messages.get(Long.parseLong(call.required("message_id")));
        } catch (NumberFormatException e) {
            message = null;
        }
        if (message == null || !message.userId.equals(user.userId)) {
            throw new Refusal(CODE_NOT_FOUND, "消息不存在");
        }
        return message;
    }

    private List<Project> projectsOf(String userId, String order, boolean descending) {
        List<Project> result = new ArrayList<>();
        for (Project project : projects.values()) {
            if (project.ownerId.equals(userId)) {
                result.add(project);
            }
        }
        Comparator<Project> comparator = "modify_time".equals(order)
                ? Comparator.comparingLong((Project p) -> p.modifyTime)
                : Comparator.comparingLong((Project p) -> p.createTime);
        // Same second: the later-made project counts as newer.
        comparator = comparator.thenComparingLong(p -> Long.parseLong(p.projectId));
        result.sort(descending ? comparator.reversed() : comparator);
        return result;
    }

    private static List<Project> filter(List<Project> list, String name, String projectId) {
        List<Project> result = new ArrayList<>();
        for (Project project : list) {
            if (!projectId.isEmpty() && !project.projectId.equals(projectId)) {
                continue;
            }
            if (!name.isEmpty() && !project.name.contains(name)) {
                continue;
            }
            result.add(project);
        }
        return result;
    }

    private List<Message> messagesOf(String userId, String type) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages.values()) {
            if (message.userId.equals(userId) && (type.isEmpty() || message.type.equals(type))) {
                result.add(message);
            }
        }
        result.sort(Comparator.comparingLong((Message m) -> m.messageId).reversed());
        return result;
    }

    // ---------------------------------------------------------------- JSON

    private JsonObject userJson(User user, Session session) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.userId);
        data.addProperty("display_name", user.displayName);
        data.addProperty("phone", user.phone);
        data.addProperty("introduction", user.introduction);
        data.addProperty("avatarUrl", user.avatarUrl);
        data.addProperty("new_bind_url", user.newBindUrl);
        data.addProperty("identity", "");
        data.addProperty("is_active", true);
        data.addProperty("is_new", false);
        if (session != null) {
            data.addProperty("token", session.token);
            data.addProperty("tokenExpireAt", session.expireAt);
            data.addProperty("tokenCriticalPeriod", TOKEN_CRITICAL_PERIOD_S);
        }
        return data;
    }

    private JsonObject projectList(List<Project> page) {
        JsonArray list = new JsonArray();
        for (Project project : page) {
            list.add(projectJson(project));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("is_commerce", false);
        data.addProperty("source", "");
        return data;
    }

    private JsonObject projectJson(Project project) {
        JsonObject item = new JsonObject();
        item.addProperty("project_id", project.projectId);
        item.addProperty("resource_code", project.resourceCode);
        item.addProperty("work_code", project.workCode);
        item.addProperty("offline_id", project.offlineId);
        item.addProperty("name", project.name);
        item.addProperty("remark_text", project.remark);
        item.addProperty("title_picture_url", project.titlePictureUrl);
        item.addProperty("vr_type", project.vrType);
        item.addProperty("device_type", project.deviceType);
        item.addProperty("shoot_type", project.shootType);
        item.addProperty("is_shoot_16k", project.is16k);
        item.addProperty("status", project.status);
        item.addProperty("create_timestamp", project.createTime);
        item.addProperty("modify_timestamp", project.modifyTime);
        item.addProperty("create_time", String.valueOf(project.createTime));
        item.addProperty("modify_time", String.valueOf(project.modifyTime));
        item.addProperty("format_create_time", formatTime(project.createTime));
        item.addProperty("format_modify_time", formatTime(project.modifyTime));
        item.addProperty("is_favorite", project.favourite);
        item.addProperty("is_active", project.active);
        // A hosted VR can be shared (the card shows its share button).
        item.addProperty("share_enable_switch", project.active);
        item.addProperty("vr_url", vrUrl(project));
        item.addProperty("project_detail_url", vrUrl(project));
        item.add("new_drawer", drawer());
        return item;
    }

    /**
     * The actions the project's "more" drawer offers (ProjectFuncModel types): 1 VR hosting switch;
     * 4 details, 6 rename, 5 delete, 100 export to local storage.
     */
    private static JsonArray drawer() {
        JsonArray first = new JsonArray();
        first.add(drawerItem(1, "VR 托管"));
        JsonArray third = new JsonArray();
        third.add(drawerItem(4, "项目详情"));
        third.add(drawerItem(6, "重命名"));
        third.add(drawerItem(5, "删除"));
        third.add(drawerItem(100, "导出到本地"));
        JsonArray drawer = new JsonArray();
        drawer.add(first);
        drawer.add(new JsonArray());
        drawer.add(third);
        return drawer;
    }

    private static JsonObject drawerItem(int type, String title) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("title", title);
        item.addProperty("enable", true);
        return item;
    }

    private String vrUrl(Project project) {
        return baseUrl() + "/vr/" + project.resourceCode;
    }

    /** work/share/detail.json: what the share panel offers for the project of resource_code. */
    private synchronized JsonElement shareDetail(Call call) throws Refusal {
        Project project = ownProject(call);
        JsonObject link = new JsonObject();
        link.addProperty("link_code", project.workCode);
        link.addProperty("need_password", project.needPassword ? 1 : 0);
        link.addProperty("password", project.needPassword ? project.password : "");
        JsonArray items = new JsonArray();
        for (String item : new String[]{"wechat", "timeline", "weibo", "image", "link"}) {
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("resource_code", project.resourceCode);
        data.addProperty("work_code", project.workCode);
        data.addProperty("custom_id", Long.parseLong(project.projectId));
        data.addProperty("name", project.name);
        data.addProperty("title", project.name);
        data.addProperty("sub_title", "");
        data.addProperty("vr_url", vrUrl(project));
        data.addProperty("share_picture_url", project.titlePictureUrl);
        // A hosted VR (active) can be shared behind a password.
        data.addProperty("access_password_show", project.active);
        data.add("link_info", link);
        data.add("share_items", items);
        return data;
    }

    /** v3/project/detail.json: the VR info page's header (custom_info) and its tabs' lists. */
    private synchronized JsonElement projectDetail(Call call) throws Refusal {
        Project project = ownProject(call);
        User owner = users.get(project.ownerId);
        JsonObject info = new JsonObject();
        info.addProperty("name", project.name);
        info.addProperty("project_id", project.projectId);
        info.addProperty("create_time", formatTime(project.createTime));
        info.addProperty("user_name", owner.displayName);
        info.addProperty("phone_or_email", owner.phone);
        info.addProperty("status_text", project.status == 1020 ? "未激活" : "");
        JsonObject data = new JsonObject();
        data.add("custom_info", info);
        data.add("operation_log", new JsonArray());
        data.add("shoot_lists", new JsonArray());
        data.add("product_lists", new JsonArray());
        return data;
    }

    /**
     * "3.54.2" from a User-Agent like "D+/3.54.2 (Android 13; Pixel 7)"; "" if there is none.
     */
    private static String clientVersion(String userAgent) {
        if (userAgent == null || !userAgent.startsWith("D+/")) {
            return "";
        }
        String rest = userAgent.substring(3);
        int space = rest.indexOf(' ');
        return space < 0 ? rest : rest.substring(0, space);
    }

    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int x = i < left.length ? parseIntOrZero(left[i]) : 0;
            int y = i < right.length ? parseIntOrZero(right[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- a Poincare scanner's own upload

    /** The latest progress that each scan (a "point") reported of its upload, by scan id. */
    private final Map<String, JsonObject> pointProgress = new LinkedHashMap<>();

    /** The upload token of a scan ("scan_id"): its files go by PUT under "files/poincare/<scan_id>/". */
    private JsonElement poincareUploadToken(Call call) throws Refusal {
        String scanId = call.required("scan_id");
        JsonObject key = new JsonObject();
        key.addProperty("TmpSecretId", "stand-in-id");
        key.addProperty("TmpSecretKey", "stand-in-key");
        key.addProperty("SessionToken", "stand-in-token");
        key.addProperty("Bucket", "stand-in");
        key.addProperty("Prefix", "/" + STORED_FILES + "poincare/" + scanId + "/");
        key.addProperty("Host", baseUrl());
        key.addProperty("expire", 3600);
        JsonObject data = new JsonObject();
        data.addProperty("scan_id", scanId);
        data.addProperty("storage_type", "cos");
        data.add("token_info", key);
        return data;
    }

    /** A scanner's progress report (JSON: point_id, status, up_progress, device_type, file_count) is kept. */
    private synchronized JsonElement reportPointProgress(Call call) throws Refusal {
        if (call.json == null) {
            throw new Refusal(CODE_BAD_PARAM, "缺少进度");
        }
        pointProgress.put(call.required("point_id"), call.json.deepCopy());
        return JsonNull.INSTANCE;
    }

    /** The reported progress of the scans named by "point_ids" (a JSON array), those that reported any. */
    private synchronized JsonElement pointProgress(Call call) throws Refusal {
        call.user();
        JsonArray list = new JsonArray();
        for (JsonElement id : JsonParser.parseString(call.required("point_ids")).getAsJsonArray()) {
            JsonObject progress = pointProgress.get(id.getAsString());
            if (progress != null) {
                list.add(progress.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The upload status that scan {@code scanId} last reported (start, uploading, finished, failed), or null. */
    public synchronized String reportedUpload(String scanId) {
        JsonObject progress = pointProgress.get(scanId);
        return progress == null || !progress.has("status") ? null : progress.get("status").getAsString();
    }

    /** The bytes that were PUT under "files/" at {@code path} (e.g. "poincare/<scan id>/meta.json"), or null. */
    public synchronized byte[] storedFile(String path) {
        return publishedFiles.get(STORED_FILES + path);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        // Each answer closes its connection and says so: once the JDK's server holds 200 idle connections (the app's
        // clients leave one per request), it closes each connection after its answer without a word, and a client's
        // next request on it (a scanner's upload PUT) failed.
        exchange.getResponseHeaders().set("Connection", "close");
        try {
            String path = normalize(exchange.getRequestURI().getPath());
            String query = exchange.getRequestURI().getRawQuery();
            byte[] raw = readBody(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders(), body);
            requests.add(request);
            if ("PUT".equals(request.method) && path.startsWith(STORED_FILES)) {
                synchronized (this) {
                    publishedFiles.put(path, raw);
                }
                send(exchange, 200, "");
                return;
            }
            if ("GET".equals(request.method) && path.startsWith(STORED_FILES)) {
                byte[] file;
                synchronized (this) {
                    file = publishedFiles.get(path);
                }
                if (file != null) {
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, file.length == 0 ? -1 : file.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(file);
                    }
                    return;
                }
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, envelope(404, "not served by the backend stand-in: " + path, JsonNull.INSTANCE));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(query, params);
            JsonObject json = null;
            String contentType = request.header("Content-Type");
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                try {
                    json = JsonParser.parseString(trimmed).getAsJsonObject();
                } catch (RuntimeException e) {
                    json = null;
                }
            } else if (contentType == null || contentType.contains("x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            String answer;
            try {
                JsonElement data = endpoint.answer(new Call(request, params, json));
                answer = envelope(0, "ok", data == null ? JsonNull.INSTANCE : data);
            } catch (Refusal refusal) {
                answer = envelope(refusal.code, refusal.getMessage(), JsonNull.INSTANCE);
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            send(exchange, 500, envelope(500, String.valueOf(e), JsonNull.INSTANCE));
        }
    }

    private void send(HttpExchange exchange, int httpStatus, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String envelope(int code, String status, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("status", status);
        envelope.add("data", data);
        return gson.toJson(envelope);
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
     * Paths are kept without the leading slash and trailing blanks, so "/app/x.json" and
     * "app/x.json" are the same.
     */
    private static String normalize(String path) {
        String result = path.trim();
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }

    /** A close-up picture of a project, bound to one of its scans, as its upload left it on the server; false if there is no such project. */
    public synchronized boolean addCloseup(String projectId, String name, byte[] content) {
        if (!projects.containsKey(projectId)) {
            return false;
        }
        publishFile("projects/" + projectId + "/resource/" + name, content);
        return true;
    }

    /** closeup/pictures.json: a download address for each named close-up that the project holds. */
    private synchronized JsonElement closeupPictures(Call call) throws Refusal {
        Project project = ownProject(call);
        JsonArray resources = new JsonArray();
        for (JsonElement name : JsonParser.parseString(call.required("resource_ids")).getAsJsonArray()) {
            String key = STORED_FILES + "projects/" + project.projectId + "/resource/" + name.getAsString();
            if (publishedFiles.containsKey(key)) {
                JsonObject resource = new JsonObject();
                resource.add("resource_id", name);
                resource.addProperty("expired", 3600);
                resource.addProperty("presigned_url", baseUrl() + "/" + key);
                resources.add(resource);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("project_id", project.projectId);
        data.add("resources", resources);
        return data;
    }
}
