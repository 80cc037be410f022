/*
 * Stand-in for a 360 camera's Wi-Fi side: its Open Spherical Camera (OSC) HTTP API at the fixed
 * addresses that the app picks by the camera's Wi-Fi name (192.168.1.1, 192.168.42.1, 192.168.2.1,
 * port 80), for tests and local runs on this machine. The camera is hardware and is not here.
 */
package device;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A small stateful server that answers the OSC calls of the app's 360 camera code ({@code OscService},
 * {@code UtilService}) from the camera's state:
 * <ul>
 * <li>{@code GET /osc/info}: manufacturer, model ({@link #setModel}), serial number, firmware, api
 * and endpoints;</li>
 * <li>{@code POST /osc/state}: {"fingerprint","state":{"batteryLevel" (a fraction, {@link #setBattery}),
 * "sessionId","storageUri"}};</li>
 * <li>{@code POST /osc/commands/execute}: {@code camera.startSession} (a new session id),
 * {@code camera.setOptions} (kept, see {@link #options()}), {@code camera.getOptions},
 * {@code camera.takePicture} (an equirectangular JPEG is taken into the camera's storage; the
 * command stays "inProgress" until its status is asked), {@code camera.listFiles},
 * {@code camera.delete} (removes stored files), {@code camera.closeSession}; another name is
 * refused with the OSC error "unknownCommand";</li>
 * <li>{@code POST /osc/commands/status} {"id"}: the command's state, "done" with
 * results.fileUrl once the picture is stored;</li>
 * <li>{@code GET /files/...}: a stored picture.</li>
 * </ul>
 * Errors use the OSC form {"name","state":"error","error":{"code","message"}} with status 400.
 * <p>
 * The address: {@link #install()} sets a JVM {@link ProxySelector} that sends every plain HTTP
 * connection for the cameras' fixed addresses (port 80) to this server on 127.0.0.1 (the server
 * takes the proxy's absolute-form request lines, and names the picture's URL by the host asked);
 * other hosts keep the previous selector. {@link #stop()} takes it back. Standalone:
 * {@code java -cp <app classes>:<gson> device.OscCameraStandIn [port]}.
 */
public final class OscCameraStandIn extends DeviceStandIn {

    /** The cameras' fixed addresses on their own Wi-Fi, as the app's camera classes name them. */
    public static final List<String> CAMERA_HOSTS = Arrays.asList("192.168.1.1", "192.168.42.1", "192.168.2.1");
    public static final int CAMERA_PORT = 80;

    private static final class Command {
        final String id;
        final String name;
        String fileUrl;
        boolean done;

        Command(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Gson gson = new Gson();

    private String model = "RICOH THETA SC";
    private String manufacturer = "RICOH";
    private float batteryLevel = 0.8f;
    private String sessionId;
    private int nextSession = 1;
    private int nextCommand = 1;
    private int nextFile = 1;
    private final JsonObject options = new JsonObject();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    /** The camera's storage: a picture's path ("/files/100RICOH/R0010001.JPG") to its bytes. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Starts a stand-in on 127.0.0.1 at a free port. */
    public static OscCameraStandIn start() throws IOException {
        return start(0);
    }

    /** Starts a stand-in on 127.0.0.1 at {@code port} (0: a free port). */
    public static OscCameraStandIn start(int port) throws IOException {
        OscCameraStandIn standIn = new OscCameraStandIn();
        standIn.listen(port);
        return standIn;
    }

    /** Runs the stand-in until the process ends: {@code device.OscCameraStandIn [port]} (default 8091). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        OscCameraStandIn standIn = start(port);
        System.out.println("360 camera stand-in serving at 127.0.0.1:" + standIn.port());
    }

    /**
     * Points the cameras' fixed addresses ({@link #CAMERA_HOSTS}, port 80) at this server for the
     * whole JVM: HTTP clients that use the default proxy selector (OkHttp) connect here instead.
     */
    public OscCameraStandIn install() {
        point(null, CAMERA_HOSTS, CAMERA_PORT, "http");
        return this;
    }

    public List<Request> requests() {
        return received();
    }

    /** The battery's charge, a fraction (0.8 = 80 %), as /osc/state reports it. */
    public synchronized void setBattery(float level) {
        batteryLevel = level;
    }

    /** The camera's manufacturer and model, as /osc/info reports them. */
    public synchronized void setModel(String manufacturer, String model) {
        this.manufacturer = manufacturer;
        this.model = model;
    }

    /** The options the app set (camera.setOptions), merged. */
    public synchronized JsonObject options() {
        return options.deepCopy();
    }

    /** The paths of the pictures in the camera's storage. */
    public synchronized List<String> storedFiles() {
        return new ArrayList<>(files.keySet());
    }

    // ---- the OSC API ----

    synchronized Response handle(Request r) {
        if (r.method.equals("GET") && r.path.equals("/osc/info")) return json(info());
        if (r.method.equals("POST") && r.path.equals("/osc/state")) return json(state());
        if (r.method.equals("POST") && r.path.equals("/osc/commands/execute")) {
            JsonObject input = parse(r.body);
            String name = input.has("name") ? input.get("name").getAsString() : "";
            JsonObject parameters = input.has("parameters") && input.get("parameters").isJsonObject()
                    ? input.getAsJsonObject("parameters") : new JsonObject();
            return execute(name, parameters, r.host);
        }
        if (r.method.equals("POST") && r.path.equals("/osc/commands/status")) {
            JsonObject input = parse(r.body);
            Command command = input.has("id") ? commands.get(input.get("id").getAsString()) : null;
            if (command == null) return error(null, "invalidParameterValue", "no such command");
            // The picture is stored by the time the app asks again.
            command.done = true;
            return json(commandOutput(command));
        }
        if (r.method.equals("GET") && files.containsKey(r.path)) {
            Response response = new Response();
            response.contentType = "image/jpeg";
            response.body = files.get(r.path);
            return response;
        }
        Response missing = error(null, "unknownCommand", "no such endpoint: " + r.path);
        missing.status = 404;
        return missing;
    }

    private JsonObject info() {
        JsonObject o = new JsonObject();
        o.addProperty("manufacturer", manufacturer);
        o.addProperty("model", model);
        o.addProperty("serialNumber", "00100001");
        o.addProperty("firmwareVersion", "1.0.0");
        o.addProperty("supportUrl", "");
        o.addProperty("gps", "false");
        o.addProperty("gyro", "true");
        o.addProperty("uptime", "60");
        JsonArray api = new JsonArray();
        for (String a : new String[] {"/osc/info", "/osc/state", "/osc/commands/execute", "/osc/commands/status"}) {
            api.add(a);
        }
        o.add("api", api);
        JsonObject endpoints = new JsonObject();
        endpoints.addProperty("httpPort", CAMERA_PORT);
        endpoints.addProperty("httpUpdatesPort", CAMERA_PORT);
        o.add("endpoints", endpoints);
        JsonArray levels = new JsonArray();
        levels.add(1);
        levels.add(2);
        o.add("apiLevel", levels);
        return o;
    }

    private JsonObject state() {
        JsonObject state = new JsonObject();
        state.addProperty("sessionId", sessionId);
        state.addProperty("batteryLevel", batteryLevel);
        state.addProperty("storageUri", "/files/100RICOH/");
        JsonObject o = new JsonObject();
        o.addProperty("fingerprint", "FIG_" + files.size() + "_" + sessionId);
        o.add("state", state);
        return o;
    }

    private Response execute(String name, JsonObject parameters, String host) {
        JsonObject done = new JsonObject();
        done.addProperty("name", name);
        done.addProperty("state", "done");
        switch (name) {
            case "camera.startSession": {
                sessionId = "SID_" + String.format(Locale.ROOT, "%04d", nextSession++);
                JsonObject results = new JsonObject();
                results.addProperty("sessionId", sessionId);
                results.addProperty("timeout", 180);
                done.add("results", results);
                return json(done);
            }
            case "camera.closeSession":
                sessionId = null;
                return json(done);
            case "camera.setOptions": {
                if (!parameters.has("options") || !parameters.get("options").isJsonObject()) {
                    return error(name, "missingParameter", "options");
                }
                for (Map.Entry<String, com.google.gson.JsonElement> e : parameters.getAsJsonObject("options").entrySet()) {
                    options.add(e.getKey(), e.getValue());
                }
                return json(done);
            }
            case "camera.getOptions": {
                JsonObject results = new JsonObject();
                results.add("options", options.deepCopy());
                done.add("results", results);
                return json(done);
            }
            case "camera.takePicture": {
                String path = String.format(Locale.ROOT, "/files/100RICOH/R%07d.JPG", nextFile++);
                files.put(path, picture());
                Command command = new Command(String.valueOf(nextCommand++), name);
                command.fileUrl = "http://" + (host == null ? CAMERA_HOSTS.get(0) : host) + path;
                commands.put(command.id, command);
                return json(commandOutput(command));
            }
            case "camera.listFiles": {
                JsonArray entries = new JsonArray();
                for (String path : files.keySet()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("name", path.substring(path.lastIndexOf('/') + 1));
                    entry.addProperty("fileUrl", "http://" + (host == null ? CAMERA_HOSTS.get(0) : host) + path);
                    entry.addProperty("size", files.get(path).length);
                    entries.add(entry);
                }
                JsonObject results = new JsonObject();
                results.add("entries", entries);
                results.addProperty("totalEntries", entries.size());
                done.add("results", results);
                return json(done);
            }
            case "camera.delete": {
                if (!parameters.has("fileUrls")) return error(name, "missingParameter", "fileUrls");
                for (com.google.gson.JsonElement url : parameters.getAsJsonArray("fileUrls")) {
                    String u = url.getAsString();
                    int slash = u.startsWith("http://") ? u.indexOf('/', "http://".length()) : 0;
                    files.remove(slash < 0 ? u : u.substring(slash));
                }
                return json(done);
            }
            default:
                return error(name, "unknownCommand", "command not supported: " + name);
        }
    }

    private JsonObject commandOutput(Command command) {
        JsonObject o = new JsonObject();
        o.addProperty("name", command.name);
        o.addProperty("id", command.id);
        if (command.done) {
            o.addProperty("state", "done");
            JsonObject results = new JsonObject();
            results.addProperty("fileUrl", command.fileUrl);
            o.add("results", results);
        } else {
            o.addProperty("state", "inProgress");
            JsonObject progress = new JsonObject();
            progress.addProperty("completion", 0.5);
            o.add("progress", progress);
        }
        return o;
    }

    /** The camera's shot: a small equirectangular (2:1) JPEG, sky over ground. */
    private static byte[] picture() {
        BufferedImage image = new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            int rgb = (y < image.getHeight() / 2 ? new Color(120, 170, 230) : new Color(110, 90, 60)).getRGB();
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return jpeg.toByteArray();
    }

    private static JsonObject parse(byte[] body) {
        if (body.length == 0) return new JsonObject();
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private Response json(JsonObject o) {
        Response response = new Response();
        response.body = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
        return response;
    }

    private Response error(String name, String code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        if (name != null) o.addProperty("name", name);
        o.addProperty("state", "error");
        o.add("error", err);
        Response response = json(o);
        response.status = 400;
        return response;
    }
}
