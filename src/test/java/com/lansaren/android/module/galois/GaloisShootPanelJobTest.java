package com.lansaren.android.module.galois;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.lansaren.android.model.PageConfig;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.module.galois.fragments.ShootFragPort;
import com.lansaren.android.module.galois.views.BatteryView2;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.GaloisCameraStandIn;

/**
 * The Galois shoot page, opened as the capture module opens it, shows its shoot panel, whose shoot button waits for a
 * connected camera; once the camera is reachable (and its depth sensors ready) the page connects and enables it, and
 * shows the camera's battery level.
 */
@RunWith(RobolectricTestRunner.class)
public class GaloisShootPanelJobTest {
    private StartedApp app;
    private GaloisCameraStandIn camera;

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
    public void theShootPageShowsItsShootPanel() throws Exception {
        app = StartedApp.start("Lobby");
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-galois-1");
        project.setDevice_type(4);

        // As GaloisModule.openShootPage opens it: the project through ProjectDataManager, and the page config.
        Intent opened = new Intent(app.app, GaloisShootActivity.class)
                .putExtra("projectDataHandler", ProjectDataManager.Companion.putProjectData(project))
                .putExtra("pageConfig", new PageConfig());
        GaloisShootActivity page = Robolectric.buildActivity(GaloisShootActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShootFragPort panel = (ShootFragPort) page.getSupportFragmentManager().findFragmentByTag("ShootParentFragPort")
                .getChildFragmentManager().findFragmentByTag("ShootFragPort");
        assertTrue("the shoot page shows its shoot panel", panel != null && panel.isResumed());

        // No camera is connected to this page: its shoot button is dimmed and takes no tap.
        View shoot = panel.requireView().findViewById(com.lansaren.android.module.galois.R.id.iv_shoot);
        assertTrue("the shoot button waits for a connected camera", !shoot.isClickable() && shoot.getAlpha() < 1f);

        // The camera comes up: the page's connection watch finds it, and the shoot button takes taps.
        camera = GaloisCameraStandIn.start().install();
        assertTrue("the page connects the camera and enables its shoot button",
                waitAsTimePasses(() -> shoot.isClickable() && shoot.getAlpha() == 1f));

        // The connected panel shows the camera's battery, and follows it as it drains.
        BatteryView2 power = panel.requireView().findViewById(com.lansaren.android.module.galois.R.id.iv_power);
        camera.setBattery(64);
        assertTrue("the panel shows the camera's battery",
                waitAsTimePasses(() -> power.getVisibility() == View.VISIBLE && power.getProgress() == 64));
        camera.setBattery(37);
        assertTrue("the panel follows the camera's battery", waitAsTimePasses(() -> power.getProgress() == 37));
    }

    /** Waits while the page's clock runs on (its connection watch polls the camera every few seconds). */
    private static boolean waitAsTimePasses(BooleanSupplier condition) throws InterruptedException {
        return StartedApp.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }
}
