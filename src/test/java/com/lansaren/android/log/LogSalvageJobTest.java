package com.lansaren.android.log;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cydetec.ljlog.LogCollectSDK;
import com.lansaren.android.utils.SPUtils;
import com.lansaren.dimensionplus.Debug;
import com.lansaren.dimensionplus.StartedApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Log salvage: a line the app logs lands in its log file, and the file goes to the S3 store when the server asks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class LogSalvageJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void aLoggedLineReachesTheStoreWhenTheServerAsksForTheLogs() throws Exception {
        // The phone's kernel names this process after the package (the JVM's /proc/self/cmdline names java): the log
        // SDK then writes its files in this, the main process.
        ReflectionHelpers.setStaticField(LogCollectSDK.class, "PROCESS_NAME", RuntimeEnvironment.getApplication().getPackageName());
        // The tester chose the test environment on the debug page (its SDK hosts are plain http); the app reads it as it starts.
        SPUtils.put(Debug.Key.APP_ENV, "debug", Debug.Key.DEBUG_OPTIONS_SHARE_DATA);
        Debug.init(RuntimeEnvironment.getApplication());
        app = StartedApp.start("Roof");

        long now = System.currentTimeMillis();
        RsLog.logDefault("scan %d of %s", 3, "floor-1");
        shadowOf(RsLog.handler.getLooper()).idle();
        File file = new File(RsLog.getLogDir(), RsLog.buildLogFileName(now));
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("scan 3 of floor-1"));

        // The server asks for the app's logs of these hours, after a command that expired an hour ago; the app picks
        // both up as it starts next.
        String expired = app.sdk.requestSalvage(null, 3, now - 7200_000L, now - 3600_000L, now - 3600_000L);
        String record = app.sdk.requestSalvage(null, 3, now - 3600_000L, now + 3600_000L, now + 3600_000L);
        app.relaunch();

        assertTrue("the salvage is reported: " + app.sdk.requests(), waitUntil(() -> app.sdk.salvageReport(record) != null));
        String stored = app.sdk.storedObjectNames().stream().filter(name -> name.endsWith("_" + file.getName()))
                .findFirst().orElse(null);
        assertNotNull("the log file is stored: " + app.sdk.storedObjectNames() + " " + app.sdk.salvageReport(record), stored);
        assertTrue(new String(app.sdk.storedObject(stored), StandardCharsets.UTF_8).contains("scan 3 of floor-1"));
        assertEquals("the expired command is reported failed", 2, app.sdk.salvageReport(expired).get("status").getAsInt());
    }
}
