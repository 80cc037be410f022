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
 * Job D6 (device guide, 360 camera): a new user allowed to shoot with a 360 camera logs in and reaches the device
 * guide; its search finds the camera's Wi-Fi network by its name and lists it, and once the user joins that network in
 * the phone's settings the camera is connected and the guide hands over to the home, which says so.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceGuideOscJobTest {
    /** A 360 camera's Wi-Fi name: the app takes a camera whose network is named so for an OSC camera (ThetaCamera). */
    public static final String CAMERA = "THETAYN10010101.OSC";
    public static final String CAMERA_BSSID = "02:00:00:00:0b:01";
    private StartedApp app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theGuideFindsThe360CameraByItsWifiNameAndConnects() throws Exception {
        app = StartedApp.firstLaunch();
        DeviceGuideSteps.connectWifiCamera(app, "pano_camera", R.id.groupCamera, CAMERA, CAMERA_BSSID);
        assertTrue("the home says the device is connected",
                waitUntil(() -> StartedApp.toast().contains(app.app.getString(R.string.rs_text_device_connect))));
    }
}
