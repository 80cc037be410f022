package com.lansaren.dimensionplus.fragments;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.android.manage.project.ProjectMixResult;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.module.galois.GaloisShootActivity;
import com.lansaren.android.module.galois.GaloisShootPanelJobTest;
import com.lansaren.android.module.galois.fragments.ShootFragPort;
import com.lansaren.android.module.pan.PanShootActivity;
import com.lansaren.android.module.pan.PanShootJobTest;
import com.lansaren.android.module.pan.fragments.PanShootFrag;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectDataManagerMap;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import device.GaloisCameraStandIn;

/**
 * The home's create-project page: with the Galois camera (then a Pan head) in use a tap on its create button makes a
 * new project of that device and opens the device's shoot page on it; after its first shot the home lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp", shadows = {PanShootJobTest.Display.class, PanShootJobTest.CameraHal.class, PanShootJobTest.CameraFrame.class})
public class ProjectCreateJobTest {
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

        // The page on the new project takes its first scan (as GaloisShootPanelJobTest takes one), then the
        // home lists the project.
        ActivityController<?> home = ReflectionHelpers.getField(shadowOf(app.main), "controller");
        home.pause().stop();
        ShootFragPort panel = GaloisShootPanelJobTest.shootPanel(galois);
        camera = GaloisShootPanelJobTest.connectCamera(panel);
        GaloisShootPanelJobTest.takeScan(panel, camera, opened.getProjectId());
        listedOnHome(home, panel.requireActivity(), opened.getProjectId());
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

        // A shot on the page of the new project (as PanShootJobTest takes one), then the home lists the project.
        PanShootJobTest.phoneCamera(app);
        ActivityController<?> home = ReflectionHelpers.getField(shadowOf(app.main), "controller");
        home.pause().stop();
        PanShootActivity page = Robolectric.buildActivity(PanShootActivity.class, pan).setup().get();
        PanShootJobTest.takeShot((PanShootFrag) page.getSupportFragmentManager().findFragmentById(R.id.frag_shoot_pan));
        listedOnHome(home, page, opened.getProjectId());
    }

    /** The shoot page closes, and back on the home the list shows the project's card. */
    private void listedOnHome(ActivityController<?> home, Activity page, String projectId) throws InterruptedException {
        ActivityController<?> shoot = ReflectionHelpers.getField(shadowOf(page), "controller");
        shoot.pause().stop().destroy();
        home.restart().start().resume();
        for (RecyclerView list : StartedApp.views(app.main.getWindow().getDecorView(), RecyclerView.class)) {
            if (list.getAdapter() instanceof ProjectListAdapter) app.list = list;
        }
        assertTrue("the home lists the new project", waitUntil(() -> ((ProjectListAdapter) app.list.getAdapter()).getData().stream()
                .anyMatch(it -> it instanceof ProjectMixResult && projectId.equals(((ProjectMixResult) it).getLocalId()))));
        app.card(ProjectDataManagerMap.INSTANCE.getOrCreateDataManager(projectId).getProjectModel().getProjectName());
    }

    /** Forgets the screens opened so far (the guide's, or those a test before this one left queued). */
    private void drainStarted() {
        while (shadowOf(app.app).getNextStartedActivity() != null) {
        }
    }
}
