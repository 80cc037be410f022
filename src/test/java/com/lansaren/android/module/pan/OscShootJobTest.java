package com.lansaren.android.module.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.ellario.android.viewmodel.CommonShootVModel;
import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.project.ProjectDataManagerMap;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.project.UserCenter;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideOscJobTest;
import com.lansaren.module_device_manage.wifi.models.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import device.OscCameraStandIn;

/**
 * Job (issue 24, the 360 camera): with the phone on the 360 camera's Wi-Fi network, a 360 project's card on the home
 * opens its shoot page, which connects to the camera over its OSC API (the stand-in) and takes its battery level; the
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
        newProject("RSCapture-rooftop", "Rooftop");
        // The user allowed the shoot permissions and watched the device guide's banner before; the phone is on the
        // office's Wi-Fi network (a project opens only on a network that reaches the internet).
        shadowOf(app.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.NEARBY_WIFI_DEVICES",
                "android.permission.CAMERA");
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);
        WifiManager wifi = (WifiManager) app.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        joinWifi(wifi, "Office");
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
        joinWifi(wifi, DeviceGuideOscJobTest.CAMERA);

        assertTrue("the page connects the camera", waitAsTimePasses(() -> shoot.getConnectResult().getValue() != null
                && shoot.getConnectResult().getValue().getState() == State.SUCCESS));
        assertTrue("the page takes the camera's battery", waitAsTimePasses(() -> Integer.valueOf(64).equals(shoot.getBattery().getValue())));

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

    private static void joinWifi(WifiManager wifi, String ssid) {
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(joined);
    }

    /** A 360 project as its shoot page leaves it on the phone after its first scan: its model and the scan's folder. */
    private static void newProject(String id, String name) throws Exception {
        ProjectModel project = new ProjectModel();
        project.setProjectId(id);
        project.setProjectName(name);
        project.setDevice_type(DeviceType.OSCCAMERA.getValue());
        project.setNew(true);
        project.setCreateTime(String.valueOf(System.currentTimeMillis()));
        project.setModifyTime(project.getCreateTime());
        project.setIdentity(UserCenter.INSTANCE.getIdentity());
        ScanModel scan = new ScanModel();
        scan.setScanId("scan-1");
        project.getScanModels().add(scan);
        try (FileOutputStream image = new FileOutputStream(new File(ProjectFileManager.INSTANCE.getScanDir(id, "scan-1"), "panoImage.jpg"))) {
            image.write(new byte[1024]);
        }
        ProjectDataManager.Companion.saveProject("test", project, false);
    }

    /** Waits while the page's clock runs on (its connection and battery watches poll the camera every few seconds). */
    private static boolean waitAsTimePasses(BooleanSupplier condition) throws InterruptedException {
        return StartedApp.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        }, 40);
    }
}
