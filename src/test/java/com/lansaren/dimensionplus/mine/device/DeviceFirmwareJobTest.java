package com.lansaren.dimensionplus.mine.device;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;
import com.lansaren.dimensionplus.mine.UserCenterActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job D4 (firmware check): the backend publishes a newer firmware for the Pan heads; once the user's head is connected
 * through the device guide (it reports firmware 1.0.0), "my devices" marks it as having an update; the head's card
 * offers it: fetched from the backend, the image goes to the head in chunks over Bluetooth, the head checks it, installs
 * it and restarts on it, and the dialog reports the update done.
 * (A tall phone: the user centre's placeholder layout leaves its list no room on a small screen.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DeviceFirmwareJobTest {
    private StartedApp app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void myDevicesMarkTheHeadWhoseFirmwareTheBackendUpdatedAndInstallIt() throws Exception {
        byte[] rom = ("1.1.0\n" + "the Pan head's firmware 1.1.0 image ".repeat(20)).getBytes(StandardCharsets.UTF_8);
        app = StartedApp.firstLaunch();
        app.backend.publishFirmware("RSPAN.*", "firmware", "1.1.0", "pan-1.1.0.bin", false, "Smoother turns");
        app.backend.publishFile("rom/pan-1.1.0.bin", rom);
        DeviceGuideSteps.connectHead(app, "1.0.0");
        DeviceGuideSteps.Head head = DeviceGuideSteps.playHead("1.0.0");
        // The user's phone has not fetched the image yet (the tests' storage stays from run to run).
        new File(ProjectFileManager.INSTANCE.getProjectDir("firmware"), "3/downloadedFirmwares/pan-1.1.0.bin").delete();

        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        tap(StartedApp.item(centre.getWindow().getDecorView(), centre.getString(R.string.device_manage)));
        RecyclerView heads = app.open(ManageDeviceActivity.class).findViewById(R.id.rv_gimbal);
        assertTrue("my devices list the head with an update mark: " + texts(heads), waitUntil(() -> heads.getChildCount() > 0
                && String.join(" ", texts(heads)).contains("RS") && heads.getChildAt(0).findViewById(R.id.iv_red_point).isShown()));

        tap(heads.getChildAt(0));
        tap(StartedApp.dialogWith(R.id.cl_update).findViewById(R.id.cl_update));
        View download = StartedApp.dialogWith(R.id.pb_update);
        TextView title = download.findViewById(R.id.tv_title);
        assertTrue("the image is downloaded: " + title.getText(), waitUntil(() ->
                app.app.getString(R.string.rs_text_firmware_already_downloaded).contentEquals(title.getText())));
        tap(download.findViewById(R.id.tv_cancel));
        View update = StartedApp.dialogWith(R.id.tv_connect);
        assertTrue("the update is reported done", waitUntil(() -> app.app.getString(R.string.rs_text_firmware_update_success)
                .contentEquals(((TextView) update.findViewById(R.id.tv_title)).getText())));
        assertArrayEquals(rom, head.image.toByteArray());
        assertEquals("the head restarted on the new firmware", "1.1.0", head.firmware);
    }
}
