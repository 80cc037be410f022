package com.lansaren.dimensionplus.activity;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.PoincareScannerStandIn;

/**
 * Job D1 (device guide, Poincare): a new user allowed to shoot with the Poincare scanner logs in and reaches the
 * device guide; its Bluetooth search finds the scanner and lists it, connecting joins the scanner's Wi-Fi network and
 * the scanner's controller connects to it, and the guide hands over to the home, which says so.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceGuidePoincareJobTest {
    private StartedApp app;
    private PoincareScannerStandIn scanner;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
        if (scanner != null) {
            scanner.stop();
        }
    }

    @Test
    public void theGuideFindsTheScannerAndConnectsOverItsNetwork() throws Exception {
        scanner = PoincareScannerStandIn.start(DeviceGuideSteps.SCANNER).install();
        app = StartedApp.firstLaunch();
        DeviceGuideSteps.connectScanner(app, scanner);
        assertTrue("the home says the device is connected",
                waitUntil(() -> StartedApp.toast().contains(app.app.getString(R.string.rs_text_device_connect))));
    }
}
