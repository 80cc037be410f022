package com.lansaren.dimensionplus.mine.device;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;
import com.lansaren.dimensionplus.mine.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.GaloisCameraStandIn;

/**
 * Job D5 (the camera's firmware): the camera has firmware package galois_app 1.0.0 installed (version label V1.0) and
 * the backend publishes 1.1.0 for the Galois cameras; once the camera is connected through the device guide, my devices
 * ask the camera (through its native controller) for its installed packages, and the camera's card offers the update.
 * (A tall phone: the user centre's placeholder layout leaves its list no room on a small screen.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DeviceGaloisFirmwareJobTest {
    private StartedApp app;
    private GaloisCameraStandIn camera;

    @After
    public void stop() {
        if (camera != null) {
            camera.stop();
        }
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void myDevicesOfferTheCameraTheUpdateOfAnInstalledPackage() throws Exception {
        camera = GaloisCameraStandIn.start().install();
        camera.installPackage("galois_app", "1.0.0");
        camera.installPackage("version_label", "V1.0");
        app = StartedApp.firstLaunch();
        app.backend.publishFirmware("lansarencamera.*", "galois_app", "1.1.0", "galois-1.1.0.rpkg", false, "Faster scans");
        DeviceGuideSteps.connectCamera(app);

        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        tap(StartedApp.item(centre.getWindow().getDecorView(), centre.getString(R.string.device_manage)));
        RecyclerView cameras = app.open(ManageDeviceActivity.class).findViewById(R.id.rv_galois);
        assertTrue("my devices list the camera", waitUntil(() -> cameras.getChildCount() > 0));
        // The camera's packages arrive as the page opens: the user taps the camera (again) until its card offers the update.
        View[] card = new View[1];
        for (int i = 0; i < 10 && card[0] == null; i++) {
            tap(cameras.getChildAt(0));
            View shown = StartedApp.dialogWith(R.id.cl_update);
            if (shown.findViewById(R.id.iv_red_point).isShown()) {
                card[0] = shown;
            } else {
                tap(shown.findViewById(R.id.iv_close));
            }
        }
        assertTrue("the camera's card offers the update of its installed firmware V1.0",
                card[0] != null && String.join(" ", texts(card[0])).contains("V1.0"));
    }
}
