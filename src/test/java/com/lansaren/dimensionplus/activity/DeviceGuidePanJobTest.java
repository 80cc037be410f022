package com.lansaren.dimensionplus.activity;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job D1 (device guide, Pan): a new user allowed to shoot with the Pan head logs in and reaches the device guide; it
 * scans over Bluetooth LE (Robolectric's shadow is the phone's stack, the test plays the head's side of the link), lists
 * the head, links to it, reads its version and hands over to the home, which says the device is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceGuidePanJobTest {
    private StartedApp app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theGuideFindsThePanHeadOverBluetoothAndConnects() throws Exception {
        app = StartedApp.firstLaunch();
        DeviceGuideSteps.connectHead(app, "1.0.0");
        assertTrue("the home says the device is connected",
                waitUntil(() -> StartedApp.toast().contains(app.app.getString(R.string.rs_text_device_connect))));
    }
}
