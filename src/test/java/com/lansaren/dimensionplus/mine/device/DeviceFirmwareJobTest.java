package com.lansaren.dimensionplus.mine.device;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/**
 * Job D4 (firmware check): the backend publishes a newer firmware for the Pan heads; once the user's head is connected
 * through the device guide (it reports firmware 1.0.0), "my devices" marks it as having an update.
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
    public void myDevicesMarkTheHeadWhoseFirmwareTheBackendUpdated() throws Exception {
        app = StartedApp.firstLaunch();
        app.backend.publishFirmware("RSPAN.*", "firmware", "1.1.0", "pan-1.1.0.bin", false, "Smoother turns");
        DeviceGuideSteps.connectHead(app, "1.0.0");

        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        tap(StartedApp.item(centre.getWindow().getDecorView(), centre.getString(R.string.device_manage)));
        RecyclerView heads = app.open(ManageDeviceActivity.class).findViewById(R.id.rv_gimbal);
        assertTrue("my devices list the head with an update mark: " + texts(heads), waitUntil(() -> heads.getChildCount() > 0
                && String.join(" ", texts(heads)).contains("RS") && heads.getChildAt(0).findViewById(R.id.iv_red_point).isShown()));
    }
}
