package com.lansaren.dimensionplus.mine.device;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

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
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Job D3 (my devices): a Galois camera the user connected through the device guide (found over the phone's Wi-Fi scan,
 * joined in the phone's settings) is listed under "my devices", shown connected; back on the home network, the list,
 * opened again, checks it at the backend ("batch/check"), and once it is bound to another user there it is no longer listed.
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
        Activity devices = app.open(ManageDeviceActivity.class);
        RecyclerView cameras = devices.findViewById(R.id.rv_galois);
        assertTrue("my devices list the camera, connected: " + texts(cameras), waitUntil(() -> cameras.getChildCount() > 0
                && String.join(" ", texts(cameras)).contains("lansaren")
                && texts(cameras).contains(app.app.getString(R.string.is_connected))));

        // Back on the home network, my devices check the camera at the backend: bound to another user there, it goes.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("home");
        shadowOf(home).setBSSID("02:00:00:00:0b:01");
        shadowOf((WifiManager) app.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        app.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        app.backend.bindDevice("13900000001", "lansaren");
        tap(devices.findViewById(R.id.iv_back));
        tap(StartedApp.item(centre.getWindow().getDecorView(), centre.getString(R.string.device_manage)));
        RecyclerView listed = app.open(ManageDeviceActivity.class).findViewById(R.id.rv_galois);
        assertTrue("my devices drop the camera bound to another user: " + texts(listed),
                waitUntil(() -> !String.join(" ", texts(listed)).contains("lansaren")));
    }
}
