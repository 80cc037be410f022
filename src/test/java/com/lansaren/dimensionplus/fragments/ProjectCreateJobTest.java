package com.lansaren.dimensionplus.fragments;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.module.galois.GaloisShootActivity;
import com.lansaren.android.module.pan.PanShootActivity;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home's create-project page: with the Galois camera (then a Pan head) in use a tap on its create button makes a
 * new project of that device and opens the device's shoot page on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ProjectCreateJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theConnectedCameraGetsANewProjectOnItsShootPage() throws Exception {
        app = StartedApp.firstLaunch();
        DeviceGuideSteps.connectCamera(app);
        // The user allowed the shoot permissions and watched the device guide's banner once.
        shadowOf(app.app).grantPermissions("android.permission.CAMERA", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT");
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);

        assertTrue("the page shows the camera", waitUntil(() ->
                DeviceGuideSteps.CAMERA.contentEquals(((TextView) app.main.findViewById(R.id.tv_device)).getText())));
        tap(app.main.findViewById(R.id.tv_create_project));
        Intent galois = app.nextStarted();
        assertEquals(GaloisShootActivity.class.getName(), galois.getComponent().getClassName());
        ProjectModel opened = ProjectDataManager.Companion.getProjectData(galois.getStringExtra("projectDataHandler"));
        assertTrue(opened.getProjectId(), opened.getProjectId().startsWith("RSCapture-"));
        assertEquals(4, opened.getDevice_type());
        assertTrue(opened.isFromNewProject());
    }

    @Test
    public void theConnectedPanHeadGetsANewProjectOnItsShootPage() throws Exception {
        app = StartedApp.firstLaunch();
        drainStarted();
        DeviceGuideSteps.connectHead(app, "1.0.0");
        shadowOf(app.app).grantPermissions("android.permission.CAMERA");
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);

        assertTrue("the page shows the head", waitUntil(() ->
                DeviceGuideSteps.HEAD.contentEquals(((TextView) app.main.findViewById(R.id.tv_device)).getText())));
        drainStarted();
        tap(app.main.findViewById(R.id.tv_create_project));
        Intent pan = app.nextStarted();
        assertEquals(PanShootActivity.class.getName(), pan.getComponent().getClassName());
        ProjectModel opened = (ProjectModel) pan.getSerializableExtra("projectModel");
        assertTrue(opened.getProjectId(), opened.getProjectId().startsWith("RSCapture-"));
        assertEquals(3, opened.getDevice_type());
    }

    /** Forgets the screens opened so far (the guide's, or those a test before this one left queued). */
    private void drainStarted() {
        while (shadowOf(app.app).getNextStartedActivity() != null) {
        }
    }
}
