/*
 * Starts the app with a project named Roof and lets a thread named scan-worker die from an
 * uncaught IllegalStateException. It then polls the APM crash records on the app's sdk server
 * until one mentions the exception type, its message and the thread name.
 */
package com.ke.crashly;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Crash capture: an exception thrown and not caught on one of the app's threads is recorded and uploaded to the APM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CrashUploadJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void uncaughtCrashReachesTheApmStandIn() throws Exception {
        app = StartedApp.start("Roof");

        // The exception is thrown on a separate thread, so it goes to the uncaught exception
        // handler rather than failing the test thread; join returns once that thread has died.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("scan index out of range");
        }, "scan-worker");
        worker.start();
        worker.join();

        // The upload happens after the crash, so waitUntil polls, and a single record must contain
        // the exception class, the message and the thread name together.
        assertTrue("the crash record reaches apm/crash: " + app.sdk.apmRecords("crash"), waitUntil(() ->
                app.sdk.apmRecords("crash").stream().anyMatch(record -> record.toString().contains("IllegalStateException")
                        && record.toString().contains("scan index out of range") && record.toString().contains("scan-worker"))));
    }
}
