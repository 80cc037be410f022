/*
 * Checks how DigApiClient.postMethod prepares an event batch and how DigUpload builds each
 * request's cookie. The client is an anonymous subclass: its storeData appends each batch to
 * stored and its sendData does nothing, so assertions read the batch that would be kept without
 * anything being sent. Events come from item, which sets an id and an action object holding a
 * status. The last test instead runs a local HTTP server and lets an interceptor start a second
 * upload inside the first, then compares the Cookie headers the server received, in order.
 */
package com.cydetec.common.dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.cydetec.common.utils.ContextHolder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The dig SDK's rules for an event batch before it is stored and sent (the project list dig job rests on them). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DigApiClientRulesTest {

    /**
     * Holds the batches handed to storeData, in call order; JUnit creates a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<DataWrapper> stored = new ArrayList<>();

    /**
     * The config gives a fixed server type and turns log printing off, and the overrides below
     * capture the batch in stored and make the send step do nothing.
     */
    private final DigApiClient client = new DigApiClient(null, new DigConfig() {
        @Override public String getServerType() { return "http://test.dig.tracking.example/t.gif"; }
        @Override public boolean isPrintLogCat() { return false; }
    }) {
        @Override public void storeData(DataWrapper dataWrapper) { stored.add(dataWrapper); }
        @Override public void sendData() { }
    };

    /**
     * Builds an event whose id is eventId and whose action is a JSON object with one string
     * property, status. No event name is set here, so postMethod's naming rules apply.
     */
    private static DigPostItemData item(String eventId, String status) {
        DigPostItemData item = new DigPostItemData();
        item.setEventId(eventId);
        JsonObject action = new JsonObject();
        action.addProperty("status", status);
        item.setAction(action);
        return item;
    }

    @Test
    public void anEventWithoutANameIsNamedFromItsIdAndStatus() {
        DigPostItemData appEnd = item("5", "0");
        DigPostItemData screen = item("6", "1");
        DigPostItemData other = item("55277", "1");
        DigPostItemData named = item("7", "1");
        named.event = "custom";

        client.postMethod(Arrays.asList(appEnd, screen, other, named), null, null);

        // Traced in one batch: id 5 with status 0 becomes AppEnd and its id is rewritten to 15; id
        // 6 with status 1 becomes AppViewScreen and keeps its id; id 55277 gets default; and the
        // event already named custom keeps its name.
        assertEquals("AppEnd", appEnd.event);
        assertEquals("15", appEnd.getEventId());
        assertEquals("AppViewScreen", screen.event);
        assertEquals("6", screen.getEventId());
        assertEquals("default", other.event);
        assertEquals("custom", named.event);
        // The whole list arrived in one postMethod call, so exactly one batch is stored.
        assertEquals(1, stored.size());
    }

    @Test
    public void anAppStartEventWithoutAnActionIsStored() {
        // An id-5 event with no action object is still stored, and unlike the id-5, status-0 event
        // above it keeps id 5, so the missing action does not make postMethod throw.
        DigPostItemData start = new DigPostItemData();
        start.setEventId("5");

        client.postMethod(Arrays.asList(start), null, null);

        assertEquals("5", start.getEventId());
        assertEquals(1, stored.size());
    }

    @Test
    public void aMapWithoutAnEventIdIsRefusedAndNothingIsStored() {
        Map<String, String> map = new HashMap<>();
        map.put("projectId", "dimensionplus");
        // The map overload needs an eventId key: a map holding only projectId makes postMethod
        // throw IllegalArgumentException with the message checked below, and this happens before
        // anything reaches storeData.
        try {
            client.postMethod(map, null);
            fail("a map without eventId is refused");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("eventId is need params"));
        }
        assertTrue(stored.isEmpty());
    }

    @Test
    public void anUploadKeepsItsOwnParamsWhileAnotherUploadRuns() throws Exception {
        // Holds the Cookie header of each request the server receives, in arrival order; getFirst
        // gives null when no such header was sent.
        final List<String> cookies = new ArrayList<>();
        // Port 0 lets the OS pick a free port, which is read back below to build the URL; a
        // backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
                byte[] body = "\"ok\"".getBytes(StandardCharsets.UTF_8);
                // The length passed to sendResponseHeaders matches the bytes written, and the body
                // is a JSON string.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/t.gif";
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // One-element arrays let the anonymous interceptor read and change these values, because
        // it can only capture effectively final locals; upload[0] is filled in only after the
        // interceptor exists.
        final DigUpload[] upload = new DigUpload[1];
        final boolean[] otherStarted = new boolean[1];
        final DigParams a = new DigParams();
        a.setUdid("a");
        final DigParams b = new DigParams();
        b.setUdid("b");
        // While the first upload's request is on its way, a second upload with other params runs.
        Interceptor otherUpload = new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                // The flag makes only the first request through the interceptor start upload b.
                // Request b passes through the same interceptor, finds the flag set and goes
                // straight on, so the nesting stops after one level.
                if (!otherStarted[0]) {
                    otherStarted[0] = true;
                    // Blocks until b's upload emits its last item, so the server records b's
                    // request before a's request proceeds.
                    upload[0].postUploadEvent(b, Arrays.asList(item("6", "1"))).toBlocking().last();
                }
                return chain.proceed(chain.request());
            }
        };
        try {
            upload[0] = new DigUpload(new DigConfig() {
                @Override public String getServerType() { return url; }
                @Override public boolean isPrintLogCat() { return false; }
            }, Arrays.asList(otherUpload));

            // Starts upload a. Its request enters the interceptor, which runs upload b to
            // completion and then proceeds with a's request.
            upload[0].postUploadEvent(a, Arrays.asList(item("6", "1"))).toBlocking().last();
        } finally {
            // Stops the server with no delay, whether or not the uploads threw.
            server.stop(0);
        }

        // Exactly two requests arrive, b's first and a's second. Each cookie must still begin with
        // its own udid, which shows a's request kept udid a although upload b, with udid b, ran in
        // between.
        assertEquals(2, cookies.size());
        assertTrue(cookies.get(0), cookies.get(0).startsWith("cydetec_udid=b;"));
        assertTrue(cookies.get(1), cookies.get(1).startsWith("cydetec_udid=a;"));
    }
}
