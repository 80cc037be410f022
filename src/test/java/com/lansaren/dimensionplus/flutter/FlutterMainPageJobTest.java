package com.lansaren.dimensionplus.flutter;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansaren.dimensionplus.RsAppFlutterEngine;
import com.lansaren.dimensionplus.StartedApp;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Flutter main page: once the home opens its Flutter page, the page's account channel answers the Dart side's calls
 * with the logged-in user, and its route channel acknowledges route callbacks. The Dart side is played through the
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
        assertTrue("the main page registers its channels", waitUntil(() ->
                dart.hasMessageHandler("lansaren_app_account_channel") && dart.hasMessageHandler("main_page")));

        Object[] answer = new Object[2];
        dart.invokeMethodFromDart("lansaren_app_account_channel", "getAccountInfo", null, reply(answer, 0));
        assertTrue(waitUntil(() -> answer[0] != null));
        JsonObject account = JsonParser.parseString((String) answer[0]).getAsJsonObject();
        assertEquals("LOGGEDIN", account.get("loginStatus").getAsString());
        assertEquals(com.lansaren.dimensionplus.user.UserCenter.getInstance().getUserModel().token,
                account.getAsJsonObject("userModel").get("token").getAsString());

        dart.invokeMethodFromDart("main_page", "routeToPageCallback", null, reply(answer, 1));
        assertTrue(waitUntil(() -> "".equals(answer[1])));
    }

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
