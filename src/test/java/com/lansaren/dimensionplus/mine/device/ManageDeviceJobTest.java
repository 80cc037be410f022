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
 * Job D3 (my devices): a Galois camera the user connected through the device guide (found over the phone's Wi-Fi scan,
 * joined in the phone's settings) is listed under "my devices", shown connected.
 * (A tall phone: the user centre's placeholder layout leaves its list no room on a small screen.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ManageDeviceJobTest {
    private StartedApp app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void myDevicesListTheConnectedCamera() throws Exception {
        app = StartedApp.firstLaunch();
        DeviceGuideSteps.connectCamera(app);

        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        tap(StartedApp.item(centre.getWindow().getDecorView(), centre.getString(R.string.device_manage)));
        RecyclerView cameras = app.open(ManageDeviceActivity.class).findViewById(R.id.rv_galois);
        assertTrue("my devices list the camera, connected: " + texts(cameras), waitUntil(() -> cameras.getChildCount() > 0
                && String.join(" ", texts(cameras)).contains("lansaren")
                && texts(cameras).contains(app.app.getString(R.string.is_connected))));
    }
}
