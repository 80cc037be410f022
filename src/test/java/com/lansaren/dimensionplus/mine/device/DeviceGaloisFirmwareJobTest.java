package com.lansaren.dimensionplus.mine.device;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import com.lansaren.android.project.ProjectFileManager;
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
 * ask the camera (through its native controller) for its installed packages, and the camera's card offers the update:
 * fetched from the backend on the home network, the package goes up to the camera, which installs it and restarts.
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
    public void myDevicesOfferTheCameraTheUpdateOfAnInstalledPackageWhichTheCameraInstalls() throws Exception {
        byte[] rom = "the galois_app 1.1.0 package".getBytes();
        camera = GaloisCameraStandIn.start().install();
        camera.installPackage("galois_app", "1.0.0");
        camera.installPackage("version_label", "V1.0");
        app = StartedApp.firstLaunch();
        app.backend.publishFirmware("lansarencamera.*", "galois_app", "1.1.0", "galois-1.1.0.rpkg", false, "Faster scans");
        app.backend.publishFile("rom/galois-1.1.0.rpkg", rom);
        DeviceGuideSteps.connectCamera(app);
        // The user's phone has not fetched the package yet (the tests' storage stays from run to run).
        new File(ProjectFileManager.INSTANCE.getProjectDir("firmware"), "4/downloadedFirmwares/galois-1.1.0.rpkg").delete();

        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        tap(StartedApp.item(centre.getWindow().getDecorView(), centre.getString(R.string.device_manage)));
        RecyclerView cameras = app.open(ManageDeviceActivity.class).findViewById(R.id.rv_galois);
        assertTrue("my devices list the camera", waitUntil(() -> cameras.getChildCount() > 0));
        View card = updateCard(cameras);
        assertTrue("the camera's card offers the update of its installed firmware V1.0",
                card != null && String.join(" ", texts(card)).contains("V1.0"));

        // On the camera's network the phone cannot fetch the package: the user joins the home network and asks again.
        tap(card.findViewById(R.id.cl_update));
        assertEquals(app.app.getString(R.string.rs_text_firmware_netWork_is_camera), StartedApp.toast());
        DeviceGuideSteps.joinWifi(app, "home", "02:00:00:00:0b:01");
        tap(updateCard(cameras).findViewById(R.id.cl_update));
        View download = StartedApp.dialogWith(R.id.pb_update);
        TextView title = download.findViewById(R.id.tv_title);
        assertTrue("the package is downloaded: " + title.getText(), waitUntil(() ->
                app.app.getString(R.string.rs_text_firmware_already_downloaded).contentEquals(title.getText())));

        // Fetched, the package waits for the camera: the dialog opens the phone's Wi-Fi settings, where the user joins the
        // camera's network again; the camera's card then sends the package up to the camera, which installs it and restarts.
        tap(download.findViewById(R.id.tv_cancel));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, app.nextStarted().getAction());
        int asked = camera.requests().size();
        DeviceGuideSteps.joinWifi(app, DeviceGuideSteps.CAMERA, "02:00:00:00:0a:01");
        assertTrue("the app asks the camera again", waitUntil(() -> camera.requests().size() > asked));
        tap(updateCard(cameras).findViewById(R.id.cl_update));
        assertTrue("the camera restarts", waitUntil(() -> camera.restarts() == 1));
        assertArrayEquals(rom, camera.installedPackages().get(0));
        View update = StartedApp.dialogWith(R.id.tv_connect);
        assertTrue("the update is reported done", waitUntil(() -> app.app.getString(R.string.rs_text_firmware_update_success)
                .contentEquals(((TextView) update.findViewById(R.id.tv_title)).getText())));
    }

    /** The camera's card once it offers the update (the camera's packages arrive as the page opens: the user taps the camera, again, until then). */
    private static View updateCard(RecyclerView cameras) throws Exception {
        for (int i = 0; i < 10; i++) {
            tap(cameras.getChildAt(0));
            View shown = StartedApp.dialogWith(R.id.cl_update);
            if (shown.findViewById(R.id.iv_red_point).isShown()) {
                return shown;
            }
            tap(shown.findViewById(R.id.iv_close));
        }
        return null;
    }
}
