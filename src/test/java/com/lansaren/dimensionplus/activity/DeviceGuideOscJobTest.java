package com.lansaren.dimensionplus.activity;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lansaren.dimensionplus.MainActivity;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

/**
 * Job D6 (device guide, 360 camera): a new user allowed to shoot with a 360 camera logs in and reaches the device
 * guide; its search finds the camera's Wi-Fi network by its name and lists it, and once the user joins that network in
 * the phone's settings the camera is connected and the guide hands over to the home, which says so.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceGuideOscJobTest {
    /** A 360 camera's Wi-Fi name: the app takes a camera whose network is named so for an OSC camera (ThetaCamera). */
    public static final String CAMERA = "THETAYN10010101.OSC";
    private static final String CAMERA_BSSID = "02:00:00:00:0b:01";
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
        connectCamera(app);
        assertTrue("the home says the device is connected",
                waitUntil(() -> StartedApp.toast().contains(app.app.getString(R.string.rs_text_device_connect))));
    }

    /**
     * A new user allowed to shoot with a 360 camera logs in; in the guide the phone's scan finds the camera's network,
     * the guide lists it, and the user joins it in the phone's settings: returns with {@code app.main} the home the
     * guide hands over to.
     */
    public static void connectCamera(StartedApp app) throws Exception {
        app.backend.enableCapture(StartedApp.PHONE, "pano_camera");
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        shadowOf(app.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        android.net.wifi.ScanResult inRange = new android.net.wifi.ScanResult();
        inRange.SSID = CAMERA;
        inRange.BSSID = CAMERA_BSSID;
        inRange.level = -40;
        inRange.frequency = 5180;
        shadowOf(wifi).setScanResults(Collections.singletonList(inRange));

        Activity guide = DeviceGuideSteps.logIn(app);
        assertTrue("the guide offers the 360 camera " + texts(guide.getWindow().getDecorView()),
                waitUntil(() -> guide.findViewById(R.id.groupCamera) != null && guide.findViewById(R.id.groupCamera).isShown()));
        tap(guide.findViewById(R.id.groupCamera));
        assertTrue("the guide lists the camera " + texts(guide.getWindow().getDecorView()),
                waitUntil(() -> guide.findViewById(R.id.btConnect) != null
                        && texts(guide.findViewById(R.id.recyclerView)).contains(CAMERA)));
        tap(guide.findViewById(R.id.btConnect));
        Intent settings = app.nextStarted();
        assertEquals("connecting opens the phone's Wi-Fi settings", Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        // There the user joins the camera's network.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(CAMERA);
        shadowOf(joined).setBSSID(CAMERA_BSSID);
        shadowOf(wifi).setConnectionInfo(joined);
        app.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));

        app.main = app.open(MainActivity.class);
        assertTrue("the guide hands over to the home", guide.isFinishing());
    }
}
