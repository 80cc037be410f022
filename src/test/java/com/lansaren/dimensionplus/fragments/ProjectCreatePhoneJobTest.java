package com.lansaren.dimensionplus.fragments;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ellario.android.viewmodel.ProjectPermissionVModel;
import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.ProjectPermissionResult;
import com.lansaren.android.model.ProjectModel;
import com.google.gson.JsonObject;
import com.lansaren.android.capture.CaptureCallback;
import com.lansaren.android.capture.CaptureGlobal;
import com.lansaren.android.manage.project.ProjectMixResult;
import com.lansaren.android.module.pan.PanShootJobTest;
import com.lansaren.android.module.pan.PhoneShootActivity;
import com.lansaren.android.module.pan.phone.PhoneShootSceneFragment;
import com.lansaren.android.module.pan.phone.vm.CameraViewModel;
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel;
import com.lansaren.android.project.ProjectDataManagerMap;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import server.BackendStandIn;

/**
 * The home's create-project page with the phone, the device in use when no other is connected: its create button
 * makes a new phone project and opens the phone's shoot page on it; after its first shot the home lists it.
 */
@RunWith(RobolectricTestRunner.class)
// The mistakes first: ProjectPermissionVModel keeps a device's grant while later checks are refused, for the JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w411dp-h2000dp", shadows = {PanShootJobTest.Display.class, PanShootJobTest.CameraHal.class, PanShootJobTest.CameraFrame.class})
public class ProjectCreatePhoneJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void thePhoneInUseGetsANewProjectOnItsShootPage() throws Exception {
        app = StartedApp.start(backend -> backend.enableCapture(StartedApp.PHONE, "phone"));
        shadowOf(app.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA");
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);
        assertTrue("the account's devices are known", waitUntil(() -> ProjectPermissionVModel.INSTANCE.getPermissions().getValue() != null
                && ProjectPermissionVModel.INSTANCE.getPermissions().getValue().getState() == ProjectPermissionResult.State.SUCCESS));
        // The phone is the device in use until another is connected.
        String phone = app.app.getString(R.string.phone);
        assertTrue("the page shows the phone", waitUntil(() ->
                phone.contentEquals(((TextView) app.main.findViewById(R.id.tv_device)).getText())));
        tap(app.main.findViewById(R.id.tv_create_project));
        Intent shoot = app.nextStarted();
        assertEquals(PhoneShootActivity.class.getName(), shoot.getComponent().getClassName());
        ProjectModel opened = (ProjectModel) shoot.getSerializableExtra("projectModel");
        assertEquals(1, opened.getDevice_type());
        assertTrue(opened.getProjectId(), opened.getProjectId().startsWith("RSCapture-"));

        // Its first shot (the test plays the phone's camera, as PanShootJobTest does, and aims it at each of
        // the scene's dots in turn): each picture goes up as it is taken, then the page submits the server's depth run,
        // which the cloud worker finishes (played here: a picture of the shot as its panorama, a depth and a confidence
        // map); the page downloads the run's files and the scan joins the project. Back on the home, the list shows it.
        PanShootJobTest.phoneCamera(app);
        // Each start of the app in this JVM registered its capture callback (App.onCreate, once a process on a phone):
        // this start's alone stays, or the page would submit a depth run through each.
        Set<CaptureCallback> hosts = CaptureGlobal.INSTANCE.getCallbacks();
        hosts.retainAll(List.of(hosts.toArray()[hosts.size() - 1]));
        ActivityController<?> home = ReflectionHelpers.getField(shadowOf(app.main), "controller");
        home.pause().stop();
        ActivityController<PhoneShootActivity> page = Robolectric.buildActivity(PhoneShootActivity.class, shoot).setup();
        page.get().getCommonShootVModel().startShoot(false);
        ViewModelProvider models = new ViewModelProvider(page.get());
        PhoneShootVModel phoneShoot = models.get(PhoneShootVModel.class);
        Fragment shootFrag = page.get().getSupportFragmentManager().findFragmentById(R.id.frag_shoot_phone);
        PhoneShootSceneFragment[] scene = new PhoneShootSceneFragment[1];
        View[] guide = new View[1];
        assertTrue("the shoot guide or the scene shows", PanShootJobTest.run(() -> {
            scene[0] = (PhoneShootSceneFragment) shootFrag.getChildFragmentManager().findFragmentByTag("PhoneShootSceneFragment");
            PopupWindow shown = shadowOf(app.app).getLatestPopupWindow();
            guide[0] = shown == null ? null : shown.getContentView().findViewById(R.id.guideView);
            return scene[0] != null || guide[0] != null && guide[0].isShown();
        }));
        if (scene[0] == null) {
            // A new project's page first shows its shoot guide: a tap makes it small, and the scene shows.
            tap(guide[0]);
        }
        assertTrue("the scene shows its dots", PanShootJobTest.run(() -> {
            scene[0] = (PhoneShootSceneFragment) shootFrag.getChildFragmentManager().findFragmentByTag("PhoneShootSceneFragment");
            return scene[0] != null && !scene[0].getNodes().isEmpty();
        }));
        // The scan's id, read as the shot starts. On a busy machine an earlier picture can finish going up after the last one
        // is taken but before the page has written the shot's imu.txt: the page, which counts the pictures taken, finds
        // imu.txt missing and reports a failure, which clears its shooting id; the last picture's upload then sends
        // imu.txt, and the run goes on.
        String scanId = page.get().getCommonShootVModel().getCurrentShootingScanId();
        byte[] pano = null;
        for (int dot = scene[0].getCurrentIndex(); dot < scene[0].getNodes().size(); dot++) {
            int taken = dot;
            File picture = phoneShoot.getHighFile(scene[0].getNodes().get(dot).name.replace("-1", "-0") + ".jpg");
            models.get(CameraViewModel.class).postTakeAction(picture);
            assertTrue("dot " + dot + " is taken", PanShootJobTest.run(() -> picture.isFile() && scene[0].getCurrentIndex() > taken));
            pano = pano == null ? Files.readAllBytes(picture.toPath()) : pano;
        }
        assertTrue("each picture goes up", PanShootJobTest.run(() -> scene[0].getNodes().stream().allMatch(dot -> requests()
                .anyMatch(r -> r.method.equals("PUT") && r.path.endsWith("/originP/" + dot.name.replace("-1", "-0") + ".jpg")))));
        String[] run = new String[1];
        assertTrue("the page submits the server's depth run and polls it", PanShootJobTest.run(() -> (run[0] = requests()
                .filter(r -> r.path.endsWith("align/resource.json")).map(r -> r.query.replaceAll(".*runid=([^&]*).*", "$1"))
                .findFirst().orElse(null)) != null));
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, map);
        JsonObject files = new JsonObject();
        files.addProperty("panoImage.jpg", app.backend.publishFile(run[0] + "/panoImage.jpg", pano));
        files.addProperty("depth.png", app.backend.publishFile(run[0] + "/depth.png", map.toByteArray()));
        files.addProperty("confidence.png", app.backend.publishFile(run[0] + "/confidence.png", map.toByteArray()));
        assertTrue(app.backend.finishRun(run[0], files.toString()));
        assertTrue("the scan joins the project with the server's panorama and depth", PanShootJobTest.run(() -> ProjectDataManagerMap.INSTANCE
                .getOrCreateDataManager(opened.getProjectId()).getProjectModel().getScanModels().stream()
                .anyMatch(scan -> scan.getScanId().equals(scanId) && scan.isPanoAndDepthFromServer())));
        assertTrue("the run's depth is downloaded into the scan",
                new File(ProjectFileManager.INSTANCE.getPredict10MDir(opened.getProjectId(), scanId), "depth.png").isFile());
        page.pause().stop().destroy();
        home.restart().start().resume();
        assertTrue("the home lists the new project", waitUntil(() -> ((ProjectListAdapter) app.list.getAdapter()).getData().stream()
                .anyMatch(it -> it instanceof ProjectMixResult && opened.getProjectId().equals(((ProjectMixResult) it).getLocalId()))));
        app.card(ProjectDataManagerMap.INSTANCE.getOrCreateDataManager(opened.getProjectId()).getProjectModel().getProjectName());
    }

    private Stream<BackendStandIn.Request> requests() {
        return app.backend.requests().stream();
    }

    @Test
    public void aMistakeThePageChecksShowsItsMessage() throws Exception {
        // An account that may shoot with no device.
        app = StartedApp.start();
        waitForPermitted(false);
        tap(app.main.findViewById(R.id.tv_create_project));
        String noDevicePermitted = app.app.getString(R.string.rs_text_create_project_no_device_permitted);
        assertTrue(StartedApp.toast(), waitUntil(() -> noDevicePermitted.equals(StartedApp.toast())));
        app.stop();
        // One that may shoot with the Galois camera, which is not connected (the phone is in use).
        app = StartedApp.start(backend -> backend.enableCapture(StartedApp.PHONE, "galois"));
        waitForPermitted(true);
        tap(app.main.findViewById(R.id.tv_create_project));
        String noDeviceConnected = app.app.getString(R.string.rs_text_create_project_no_device_connected);
        assertTrue(StartedApp.toast(), waitUntil(() -> noDeviceConnected.equals(StartedApp.toast())));
    }

    /** Waits until the account's devices are known, the Galois camera permitted or not. */
    private void waitForPermitted(boolean galois) throws InterruptedException {
        assertTrue("the account's devices are known", waitUntil(() -> {
            ProjectPermissionResult result = ProjectPermissionVModel.INSTANCE.getPermissions().getValue();
            return result != null && result.getState() == ProjectPermissionResult.State.SUCCESS && result.getResult().stream()
                    .anyMatch(it -> it.getDeviceType() == DeviceType.GALOIS && it.getEnabled() == galois);
        }));
    }
}
