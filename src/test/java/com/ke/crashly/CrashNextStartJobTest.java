package com.ke.crashly;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import sdkserver.SdkStandIn;

/** Crash capture: a crash recorded while the APM server is out of reach is uploaded at the app's next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CrashNextStartJobTest {
    private StartedApp app;
    private SdkStandIn back;

    @After
    public void tearDown() {
        if (back != null) {
            back.stop();
        }
        if (app != null) {
            app.backend.stop();
        }
    }

    @Test
    public void aCrashKeptOfflineReachesTheApmStandInAtTheNextStart() throws Exception {
        app = StartedApp.start("Roof");
        // The APM server is out of reach as the app crashes: the record stays in the APM store.
        app.sdk.stop();

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("scan index out of range");
        }, "scan-worker");
        worker.start();
        worker.join();

        // The next start, with the server back. The phone's system announces its Wi-Fi network (a sticky broadcast,
        // which a phone delivers as the APM receiver registers; Robolectric's NetworkInfo lacks the type name).
        back = SdkStandIn.start().install();
        app.relaunch();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        app.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue("the crash record reaches apm/crash: " + back.requests(), waitUntil(() ->
                back.apmRecords("crash").stream().anyMatch(record -> record.toString().contains("scan index out of range"))));
    }
}
