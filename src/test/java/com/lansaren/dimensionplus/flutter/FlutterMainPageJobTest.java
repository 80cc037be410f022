/*
 * Plays the Dart side against the main Flutter engine's DartMessenger once the home with project
 * "Roof" is up. It calls the account channel and checks that loginStatus is LOGGEDIN and that
 * userModel.token equals UserCenter's token. It calls main_page's route callback and expects an
 * empty-string answer. It sends rs_basic_render getTextureId, updateSize, flushFrame, dispose and
 * getTextureId again for handler "scene". Every answer is written by reply into a slot of an
 * Object array, which the assertions then read.
 */
package com.lansaren.dimensionplus.flutter;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansaren.dimensionplus.RsAppFlutterEngine;
import com.lansaren.dimensionplus.StartedApp;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Flutter main page: once the home opens its Flutter page, the page's account channel answers the Dart side's calls
 * with the logged-in user, its route channel acknowledges route callbacks, and the render plugin hands out a texture
 * for a view's handler, resizes and flushes it, and releases it on dispose. The Dart side is played through the
 * engine stand-in's messenger.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterMainPageJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theMainPagesChannelsAnswerTheDartSide() throws Exception {
        app = StartedApp.start("Roof");
        DartMessenger dart = RsAppFlutterEngine.Companion.getMainEngine(app.app).getDartExecutor().getBinaryMessenger();
        // The handlers are polled for because the test's first calls need both channels already
        // registered.
        assertTrue("the main page registers its channels", waitUntil(() ->
                dart.hasMessageHandler("lansaren_app_account_channel") && dart.hasMessageHandler("main_page")));

        // Slot 0 takes the account JSON string and slot 1 takes the route callback's answer.
        Object[] answer = new Object[2];
        dart.invokeMethodFromDart("lansaren_app_account_channel", "getAccountInfo", null, reply(answer, 0));
        assertTrue(waitUntil(() -> answer[0] != null));
        JsonObject account = JsonParser.parseString((String) answer[0]).getAsJsonObject();
        assertEquals("LOGGEDIN", account.get("loginStatus").getAsString());
        assertEquals(com.lansaren.dimensionplus.user.UserCenter.getInstance().getUserModel().token,
                account.getAsJsonObject("userModel").get("token").getAsString());

        dart.invokeMethodFromDart("main_page", "routeToPageCallback", null, reply(answer, 1));
        assertTrue(waitUntil(() -> "".equals(answer[1])));

        // Slot 0 is the first getTextureId answer, 1 is updateSize, 2 is flushFrame and 3 is
        // getTextureId after dispose.
        Object[] texture = new Object[4];
        Map<String, Object> view = Map.of("width", 320.0, "height", 240.0, "handler", "scene");
        dart.invokeMethodFromDart("rs_basic_render", "getTextureId", view, reply(texture, 0));
        dart.invokeMethodFromDart("rs_basic_render", "updateSize", Map.of("width", 640.0, "height", 480.0,
                "handler", "scene"), reply(texture, 1));
        dart.invokeMethodFromDart("rs_basic_render", "flushFrame", Map.of("handler", "scene"), reply(texture, 2));
        // Dispose is sent with a null result, so its answer is not recorded anywhere.
        dart.invokeMethodFromDart("rs_basic_render", "dispose", Map.of("handler", "scene"), null);
        dart.invokeMethodFromDart("rs_basic_render", "getTextureId", view, reply(texture, 3));
        // The five render answers are read here without waitUntil, so they must already be stored
        // once the calls return.
        assertTrue("the render plugin answers a texture: " + texture[0], texture[0] instanceof Map);
        Object textureId = ((Map<?, ?>) texture[0]).get("textureId");
        assertEquals("", texture[1]);
        assertEquals("", texture[2]);
        // The same handler "scene" asked again after dispose must get a different textureId than
        // the first one.
        assertNotEquals("the disposed texture is released", textureId, ((Map<?, ?>) texture[3]).get("textureId"));
    }

    /**
     * Turns every outcome into a value in into[index]: success stores the result, error stores
     * "error " plus the code (code "E1" gives "error E1"), and notImplemented stores "not
     * implemented". A failed call therefore shows up in the assertion messages instead of leaving
     * the slot null.
     */
    private static MethodChannel.Result reply(Object[] into, int index) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                into[index] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                into[index] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                into[index] = "not implemented";
            }
        };
    }
}
