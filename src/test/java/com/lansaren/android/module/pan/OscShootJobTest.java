package com.lansaren.android.module.pan;

import static com.lansaren.android.module.galois.GaloisShootPanelJobTest.waitAsTimePasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.ellario.android.viewmodel.CommonShootVModel;
import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.module.pan.views.BatteryView;
import com.lansaren.android.project.ProjectDataManagerMap;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideOscJobTest;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;
import com.lansaren.dimensionplus.fragments.ShootLaunchJobTest;
import com.lansaren.module_device_manage.wifi.models.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import device.OscCameraStandIn;

/**
 * Job (the 360 camera): with the phone on the 360 camera's Wi-Fi network, a 360 project's card on the home
 * opens its shoot page, which connects to the camera over its OSC API (the stand-in) and shows its battery level; the
 * shoot button has the camera take a picture, which comes down to the phone and joins the project as a scan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class OscShootJobTest {
    private StartedApp app;
    private OscCameraStandIn camera;

    @After
    public void tearDown() {
        if (camera != null) {
            camera.stop();
        }
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void aProjectsCardOpensTheShootPageWhichTakesThe360CamerasPicture() throws Exception {
        app = StartedApp.start();
        camera = OscCameraStandIn.start().install();
        camera.setBattery(0.64f);
        OscShootActivity page = openTheShootPageOnTheCamerasNetwork(DeviceGuideOscJobTest.CAMERA, DeviceGuideOscJobTest.CAMERA_BSSID);
        CommonShootVModel shoot = new ViewModelProvider(page).get(CommonShootVModel.class);

        // The shoot button: the shoot starts (CommonShootVModel.startShoot, as the page's buttons start it).
        shoot.startShoot(false);
        assertTrue("the camera takes a picture", waitAsTimePasses(() -> camera.requests().stream()
                .anyMatch(sent -> "camera.takePicture".equals(sent.command()))));
        String scanId = shoot.getCurrentShootingScanId();
        File picture = ProjectFileManager.INSTANCE.getPanoImage("RSCapture-rooftop", scanId, DeviceType.OSCCAMERA);
        assertTrue("the picture comes down into the project", waitAsTimePasses(() -> picture.isFile() && picture.length() > 0));
        assertTrue("the scan joins the project", waitAsTimePasses(() -> ProjectDataManagerMap.INSTANCE
                .getOrCreateDataManager("RSCapture-rooftop").getProjectModel().getScanModels().stream()
                .anyMatch(added -> added.getScanId().equals(scanId))));
    }

    // An Insta360 ONE X2 with firmware 1.0.0 (below the app's minimum, 1.0.10): the shot is refused as too old, no picture is taken.
    @Test
    public void anX2WithFirmwareBelowTheMinimumIsRefusedTheShotAsTooOld() throws Exception {
        app = StartedApp.start();
        camera = OscCameraStandIn.start().install();
        camera.setBattery(0.64f);
        camera.setModel("Arashi Vision", "Insta360 ONE X2");
        // The phone's sounds (the failed shot's among them): short clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The camera's network name picks the app's Insta360 code ("ONE X2 ..." would probe a Theta first).
        OscShootActivity page = openTheShootPageOnTheCamerasNetwork("ONE X 1A2B3C.OSC", "02:00:00:00:0b:02");
        CommonShootVModel shoot = new ViewModelProvider(page).get(CommonShootVModel.class);

        shoot.startShoot(false);
        TextView refused = StartedApp.dialogWith(R.id.txt_msg).findViewById(R.id.txt_msg);
        assertEquals("the page says the camera's firmware is too old", page.getString(R.string.rs_text_osc_firmware_error_content),
                refused.getText().toString());
        assertTrue("no picture is taken", camera.requests().stream().noneMatch(sent -> "camera.takePicture".equals(sent.command()))
                && camera.storedFiles().isEmpty());
    }

    // The camera answers a check with an OSC error (as a busy camera may), then the phone leaves its network: the page
    // still sees the camera lost.
    @Test
    public void aCameraThatAnsweredACheckWithAnErrorIsStillSeenLost() throws Exception {
        app = StartedApp.start();
        camera = OscCameraStandIn.start().install();
        camera.setBattery(0.64f);
        OscShootActivity page = openTheShootPageOnTheCamerasNetwork(DeviceGuideOscJobTest.CAMERA, DeviceGuideOscJobTest.CAMERA_BSSID);
        CommonShootVModel shoot = new ViewModelProvider(page).get(CommonShootVModel.class);
        // From now on the camera answers every request with an error (on the port that the app was pointed at).
        int port = camera.port();
        camera.stop();
        AtomicInteger errors = new AtomicInteger();
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        busy.createContext("/", exchange -> {
            byte[] body = "{\"state\":\"error\",\"error\":{\"code\":\"serviceUnavailable\",\"message\":\"busy\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            errors.incrementAndGet();
        });
        busy.start();
        try {
            assertTrue("the camera answers with an error", waitAsTimePasses(() -> errors.get() > 0));
            DeviceGuideSteps.joinWifi(app, "Office", "02:00:00:00:0c:01");
            assertTrue("the page sees the camera lost", waitAsTimePasses(() -> shoot.getConnectResult().getValue().getState() == State.FAILED));
        } finally {
            busy.stop(0);
        }
    }

    /**
     * The user's steps to a connected shoot page: a 360 project's card opened off the camera's network, then the phone
     * joins the camera's network {@code cameraWifi}; returns the page once it shows the camera's battery (64 %).
     */
    private OscShootActivity openTheShootPageOnTheCamerasNetwork(String cameraWifi, String cameraBssid) throws Exception {
        ShootLaunchJobTest.newProject("RSCapture-rooftop", "Rooftop", DeviceType.OSCCAMERA.getValue());
        // The user allowed the shoot permissions and watched the device guide's banner before; the phone is on the
        // office's Wi-Fi network (a project opens only on a network that reaches the internet).
        shadowOf(app.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.NEARBY_WIFI_DEVICES",
                "android.permission.CAMERA");
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);
        ((WifiManager) app.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        DeviceGuideSteps.joinWifi(app, "Office", "02:00:00:00:0c:01");
        app.relaunch();

        StartedApp.tap(app.card("Rooftop").findViewById(R.id.contentView));
        Intent opened = app.nextStarted();
        assertEquals(OscShootActivity.class.getName(), opened.getComponent().getClassName());
        OscShootActivity page = Robolectric.buildActivity(OscShootActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonShootVModel shoot = new ViewModelProvider(page).get(CommonShootVModel.class);
        assertTrue("off the camera's network the page is not connected", waitAsTimePasses(() -> shoot.getConnectResult().getValue() != null
                && shoot.getConnectResult().getValue().getState() == State.FAILED));

        // The user joins the camera's network.
        DeviceGuideSteps.joinWifi(app, cameraWifi, cameraBssid);

        assertTrue("the page connects the camera", waitAsTimePasses(() -> shoot.getConnectResult().getValue() != null
                && shoot.getConnectResult().getValue().getState() == State.SUCCESS));
        BatteryView power = page.findViewById(R.id.iv_power);
        assertTrue("the page shows the camera's battery", waitAsTimePasses(() -> power.isShown() && power.getProgress() == 64));
        return page;
    }
}
