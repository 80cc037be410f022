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
 * Job D1 (device guide, Galois): a new user allowed to shoot with a Galois camera logs in and reaches the device
 * guide; its search finds the camera's Wi-Fi network and lists it, and once the user joins that network in the phone's
 * settings the camera is connected and the guide hands over to the home, which says so.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceGuideGaloisJobTest {
    private StartedApp app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theGuideFindsTheCameraAndConnectsOnceThePhoneJoinsItsNetwork() throws Exception {
        app = StartedApp.firstLaunch();
        DeviceGuideSteps.connectCamera(app);
        assertTrue("the home says the device is connected",
                waitUntil(() -> StartedApp.toast().contains(app.app.getString(R.string.rs_text_device_connect))));
    }
}
