/*
 * Stand-in for the Poincare scanner's Wi-Fi side (its HTTP API at the fixed address 192.168.49.1:80), for tests and
 * local runs on this machine. The scanner is hardware and is not here; its native controller (libRSDeviceController)
 * is a stand-in too (stubs/native), which connects and sends the app's requests here over HTTP.
 */
package device;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A small stateful server that answers the scanner's HTTP API (the paths of the app's
 * {@code device/poincare/utils/ApiService}) from its state: its name, battery, storage, Wi-Fi and
 * the scans it holds.
 * <p>
 * {@code /api/system/info} (name, serial, battery and storage: the controller's connect asks it),
 * {@code /api/system/wifi/info}, {@code /api/system/rpkg/list} and
 * {@code /api/system/rpkg/auto_update/status} (no update pending); {@code /app/api/scans/ls} (the
 * scans, each {"ScanID","BSize","Date":{"Start","End"},"MetaData":{"projectName"},"Upload":{"Status"}}),
 * {@code /app/api/scans/info} (the scan running, if any), {@code /app/api/scans/start?scan_id=..}
 * and {@code /app/api/scans/stop?scan_id=..} (a stopped scan is kept, not uploaded), and
 * {@code /app/api/scans/rm?scan_id=..}; {@code /user/login} (the scanner's own account:
 * {@link #USER}/{@link #PASSWORD}). Answers use the scanner's envelope {"Success","Error","Result"};
 * a refused call has Success false and Error {"Code","String"} (HTTP status 400).
 * {@code /api/system/storage} answers the storage summary that the controller hands the app's
 * storage page: used and available bytes, the used share and its level (0 below 70 %, 1 below 90 %,
 * else 2), and the scans split by their upload status ("Uploaded", "Uploading", others) with their sizes.
 * <p>
 * The scanner uploads its scans itself (its system info says {@code "ProductRawData": false}, so the app hands it no
 * product files to fetch): {@code /app/api/scans/upload_enqueue} (ScanID, CosURL, TaskURL, DefaultDBVersion, as
 * query or form) uploads a stopped scan's files on a thread of its own: it asks CosURL{@code ?scan_id=..} for the
 * upload token (the backend's envelope, data.token_info's Host and Prefix), PUTs each file (the scan's
 * {@code meta.json} record and its {@code data.bin}, BSize bytes) to Host + Prefix + name, and POSTs its progress to
 * TaskURL as JSON ({"point_id","status": start, uploading, finished or failed,"up_progress","device_type","file_count"})
 * at the start and after each file; the scan's upload status goes Uploading, then Uploaded (or back to NotUploaded).
 * <p>
 * The address: {@link #install()} sets the system property {@code poincare.scanner.address} to this
 * server, which the native controller stand-in reads instead of 192.168.49.1:80; {@link #stop()}
 * clears it. Standalone: {@code java -cp <app classes>:<gson> device.PoincareScannerStandIn [port]}.
 */
public final class PoincareScannerStandIn extends DeviceStandIn {

    public static final String ADDRESS_PROPERTY = "poincare.scanner.address";
    public static final String USER = "admin";
    public static final String PASSWORD = "poincare";
    /** Error code of an unknown scan or a missing parameter. */
    public static final int CODE_NO_SCAN = 40041005;
    /** Error code of a refused login. */
    public static final int CODE_LOGIN_REFUSED = 40041001;

    public static final String UPLOADED = "Uploaded";
    public static final String UPLOADING = "Uploading";
    public static final String NOT_UPLOADED = "NotUploaded";

    private static final class Scan {
        final String id;
        final long start;
        long end;
        long size;
        String projectName = "";
        String uploadStatus = NOT_UPLOADED;

        Scan(String id, long start) {
            this.id = id;
            this.start = start;
        }
    }

    private final Gson gson = new Gson();
    private final String name;
    private final Map<String, Scan> scans = new LinkedHashMap<>();
    private int battery = 90;
    private final long storageTotal = 256L << 30;
    private final long storageSystem = 8L << 30;
    private String runningScan;

    private PoincareScannerStandIn(String name) {
        this.name = name;
    }

    /** Starts a scanner named {@code name} (its Wi-Fi and Bluetooth name, e.g. "Poincare-P0001") on 127.0.0.1 at a free port. */
    public static PoincareScannerStandIn start(String name) throws IOException {
        return start(name, 0);
    }

    public static PoincareScannerStandIn start(String name, int port) throws IOException {
        PoincareScannerStandIn standIn = new PoincareScannerStandIn(name);
        standIn.listen(port);
        return standIn;
    }

    /** Runs the stand-in until the process ends: {@code device.PoincareScannerStandIn [port]} (default 8091). */
    public static void main(String[] args) throws IOException {
        PoincareScannerStandIn standIn = start("Poincare-P0001", args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Poincare scanner stand-in serving at 127.0.0.1:" + standIn.port());
    }

    /** Points the native controller at this server (instead of the scanner's fixed 192.168.49.1:80). */
    public PoincareScannerStandIn install() {
        point(ADDRESS_PROPERTY, Collections.emptyList(), 80);
        return this;
    }

    /** The requests served, as "METHOD path?query". */
    public List<String> requests() {
        return received().stream().map(Request::toString).collect(Collectors.toList());
    }

    /** A scan the scanner holds, of {@code size} bytes, for {@code projectName}, with its upload status. */
    public synchronized void addScan(String scanId, long size, String projectName, String uploadStatus) {
        Scan scan = new Scan(scanId, System.currentTimeMillis() / 1000 - 600);
        scan.end = scan.start + 300;
        scan.size = size;
        scan.projectName = projectName;
        scan.uploadStatus = uploadStatus;
        scans.put(scanId, scan);
    }

    public synchronized List<String> scanIds() {
        return new ArrayList<>(scans.keySet());
    }

    public synchronized String runningScan() {
        return runningScan;
    }

    public synchronized void setBattery(int percent) {
        battery = percent;
    }

    @Override
    Response handle(Request request) {
        Map<String, String> params = params(request.query);
        params.putAll(params(new String(request.body, StandardCharsets.UTF_8)));
        JsonElement answer = handle(request.path.startsWith("/") ? request.path : "/" + request.path, params);
        Response response = new Response();
        response.contentType = "application/json";
        response.body = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        boolean refused = answer instanceof JsonObject && answer.getAsJsonObject().has("Success")
                && !answer.getAsJsonObject().get("Success").getAsBoolean();
        response.status = answer == null ? 404 : refused ? 400 : 200;
        return response;
    }

    private synchronized JsonElement handle(String path, Map<String, String> params) {
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "/api/system/info": {
                JsonObject info = new JsonObject();
                info.addProperty("DeviceName", name);
                info.addProperty("SN", name.substring(name.indexOf('-') + 1));
                info.addProperty("Battery", battery);
                info.addProperty("ProductRawData", false);
                info.add("Storage", storage());
                return ok(info);
            }
            case "/api/system/wifi/info": {
                JsonObject wifi = new JsonObject();
                JsonObject ap = new JsonObject();
                ap.addProperty("ssid", name);
                ap.addProperty("ipv4", "192.168.49.1");
                wifi.add("ap", ap);
                return ok(wifi);
            }
            case "/api/system/rpkg/list": {
                JsonArray packages = new JsonArray();
                JsonObject app = new JsonObject();
                app.addProperty("Name", "poincare_app");
                app.addProperty("Version", "1.0.0");
                app.addProperty("Removable", false);
                packages.add(app);
                return ok(packages);
            }
            case "/api/system/rpkg/auto_update/status": {
                JsonObject status = new JsonObject();
                status.addProperty("Status", "Idle");
                status.add("Pending", JsonNull.INSTANCE);
                return ok(status);
            }
            case "/app/api/scans/ls": {
                JsonArray list = new JsonArray();
                for (Scan scan : scans.values()) list.add(describe(scan));
                return ok(list);
            }
            case "/app/api/scans/info": {
                JsonObject info = new JsonObject();
                info.addProperty("ScanID", runningScan == null ? "" : runningScan);
                info.addProperty("Running", runningScan != null);
                return ok(info);
            }
            case "/app/api/scans/start": {
                String id = params.get("scan_id");
                if (id == null || id.isEmpty()) return error(CODE_NO_SCAN, "scan_id missing");
                scans.put(id, new Scan(id, now));
                runningScan = id;
                JsonObject preview = new JsonObject();
                preview.addProperty("ScanID", id);
                return ok(preview);
            }
            case "/app/api/scans/stop": {
                Scan scan = scans.get(params.get("scan_id"));
                if (scan == null || !scan.id.equals(runningScan)) return error(CODE_NO_SCAN, "no such scan running");
                scan.end = now;
                scan.size = Math.max(1, now - scan.start) * (1L << 20);
                runningScan = null;
                return ok(describe(scan));
            }
            case "/app/api/scans/upload_enqueue": {
                Scan scan = scans.get(params.get("ScanID"));
                String cosUrl = params.get("CosURL");
                if (scan == null || scan.id.equals(runningScan) || cosUrl == null || cosUrl.isEmpty()) {
                    return error(CODE_NO_SCAN, "no such stopped scan, or no upload URL");
                }
                scan.uploadStatus = UPLOADING;
                new Thread(() -> upload(scan, cosUrl, params.getOrDefault("TaskURL", "")), "scanner upload " + scan.id).start();
                return ok(JsonNull.INSTANCE);
            }
            case "/app/api/scans/rm": {
                if (scans.remove(params.get("scan_id")) == null) return error(CODE_NO_SCAN, "no such scan");
                return ok(JsonNull.INSTANCE);
            }
            case "/api/system/storage": {
                return storageSummary();
            }
            case "/user/login": {
                boolean accepted = USER.equals(params.get("username")) && PASSWORD.equals(params.get("password"));
                JsonObject answer = new JsonObject();
                answer.addProperty("code", accepted ? 0 : CODE_LOGIN_REFUSED);
                answer.addProperty("msg", accepted ? "ok" : "wrong user name or password");
                if (accepted) {
                    JsonObject user = new JsonObject();
                    user.addProperty("username", USER);
                    answer.add("data", user);
                }
                return answer;
            }
            default:
                return null;
        }
    }

    /** Uploads a scan's files with the token that {@code cosUrl} hands out, reporting the progress at {@code taskUrl}. */
    private void upload(Scan scan, String cosUrl, String taskUrl) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        synchronized (this) {
            files.put("meta.json", gson.toJson(describe(scan)).getBytes(StandardCharsets.UTF_8));
            files.put("data.bin", new byte[(int) scan.size]);
        }
        try {
            report(taskUrl, scan, "start", 0, files.size());
            String answer = new String(http("GET", cosUrl + (cosUrl.contains("?") ? "&" : "?") + "scan_id="
                    + URLEncoder.encode(scan.id, StandardCharsets.UTF_8), null, null), StandardCharsets.UTF_8);
            JsonObject token = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data")
                    .getAsJsonObject("token_info");
            String base = token.get("Host").getAsString() + token.get("Prefix").getAsString();
            int done = 0;
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                http("PUT", base + (base.endsWith("/") ? "" : "/") + file.getKey(), "application/octet-stream", file.getValue());
                report(taskUrl, scan, "uploading", ++done * 100 / files.size(), files.size());
            }
            report(taskUrl, scan, "finished", 100, files.size());
            synchronized (this) {
                scan.uploadStatus = UPLOADED;
            }
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                scan.uploadStatus = NOT_UPLOADED;
            }
            try {
                report(taskUrl, scan, "failed", 0, files.size());
            } catch (IOException ignored) {
                // the report URL is not reachable either
            }
        }
    }

    private void report(String taskUrl, Scan scan, String status, int progress, int fileCount) throws IOException {
        if (taskUrl.isEmpty()) return;
        JsonObject report = new JsonObject();
        report.addProperty("point_id", scan.id);
        report.addProperty("status", status);
        report.addProperty("up_progress", progress);
        report.addProperty("device_type", "poincare");
        report.addProperty("file_count", fileCount);
        http("POST", taskUrl, "application/json", gson.toJson(report).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] http(String method, String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException(method + " " + url + " answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private long used() {
        long used = storageSystem;
        for (Scan scan : scans.values()) used += scan.size;
        return used;
    }

    private JsonObject storage() {
        JsonObject storage = new JsonObject();
        storage.addProperty("MountPoint", "/data");
        storage.addProperty("FileSystem", "ext4");
        storage.addProperty("Total", storageTotal);
        storage.addProperty("Used", used());
        storage.addProperty("Capacity", used() * 100 / storageTotal + "%");
        return storage;
    }

    private JsonObject storageSummary() {
        long used = used();
        double share = (double) used / storageTotal;
        JsonObject summary = new JsonObject();
        summary.addProperty("storageUsed", used);
        summary.addProperty("storageAvailable", storageTotal - used);
        summary.addProperty("storageProgress", share);
        summary.addProperty("storageStatus", share < 0.7 ? 0 : share < 0.9 ? 1 : 2);
        String[][] groups = {{"uploadedData", UPLOADED}, {"uploadingData", UPLOADING}, {"otherData", null}};
        for (String[] group : groups) {
            JsonArray list = new JsonArray();
            long size = 0;
            for (Scan scan : scans.values()) {
                boolean other = !UPLOADED.equals(scan.uploadStatus) && !UPLOADING.equals(scan.uploadStatus);
                if (group[1] == null ? other : group[1].equals(scan.uploadStatus)) {
                    list.add(describe(scan));
                    size += scan.size;
                }
            }
            summary.add(group[0] + "List", list);
            summary.addProperty(group[0] + "Size", size);
        }
        return summary;
    }

    private static JsonObject describe(Scan scan) {
        JsonObject json = new JsonObject();
        json.addProperty("ScanID", scan.id);
        json.addProperty("BSize", scan.size);
        JsonObject date = new JsonObject();
        date.addProperty("Start", scan.start);
        date.addProperty("End", scan.end);
        json.add("Date", date);
        JsonObject meta = new JsonObject();
        meta.addProperty("projectName", scan.projectName);
        json.add("MetaData", meta);
        JsonObject upload = new JsonObject();
        upload.addProperty("Status", scan.uploadStatus);
        json.add("Upload", upload);
        return json;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", true);
        answer.add("Error", JsonNull.INSTANCE);
        answer.add("Result", result);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("String", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", false);
        answer.add("Error", error);
        answer.add("Result", JsonNull.INSTANCE);
        return answer;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
