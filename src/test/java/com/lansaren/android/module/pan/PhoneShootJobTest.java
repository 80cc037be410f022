package com.lansaren.android.module.pan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelProvider;

import com.lansaren.android.model.PageConfig;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.project.ProjectDataManagerMap;
import com.lansaren.android.project.ProjectFileManager;
import com.google.gson.JsonObject;
import com.lansaren.android.module.pan.phone.PhoneShootSceneFragment;
import com.lansaren.android.module.pan.phone.vm.CameraViewModel;
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.therouter.router.RouteMapKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Job (issue 9): the phone shoot page of a phone project (route lansaren://path/phone_shoot) starts a shoot: its camera
 * preview opens, and the shot that the aimed scene asks for is taken by the phone camera (CameraX on Robolectric's
 * camera2 shadow, with PanShootJobTest's device parts) and stored in the scan's panoramas_hig folder. Issue 25: the
 * whole shot goes the page's cloud path (upload, the server's depth run, its result downloaded).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PanShootJobTest.Display.class, PanShootJobTest.CameraHal.class, PanShootJobTest.CameraFrame.class})
public class PhoneShootJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theShootPageTakesAndStoresAPicture() throws Exception {
        app = StartedApp.start();
        PanShootJobTest.phoneCamera(app);
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-phone-shot");
        project.setDevice_type(1);
        // The page PhoneModule.openShootPage routes to (lansaren://path/phone_shoot), with the project and page config.
        // (For a user without an identity, SplashActivity's route interceptor sends every route to the device guide
        // first, so the page is opened from the route table's entry.)
        Intent opened = new Intent(app.app, Class.forName(RouteMapKt.matchRouteMap("lansaren://path/phone_shoot").getClassName()))
                .putExtra("projectModel", project).putExtra("pageConfig", new PageConfig());
        PhoneShootActivity page = Robolectric.buildActivity(PhoneShootActivity.class, opened).setup().get();
        Object shoot = page.getSupportFragmentManager().findFragmentById(R.id.frag_shoot_phone);

        // The shoot button: the shoot starts, and the page opens its camera preview.
        page.getCommonShootVModel().startShoot(false);
        assertTrue("the phone's back camera is bound", StartedApp.waitUntil(() -> ReflectionHelpers.getField(shoot, "camera") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(shoot, "camera"), "camera") != null));
        // The scene, aimed at its first dot, asks the camera for that dot's picture.
        ViewModelProvider models = new ViewModelProvider(page);
        File picture = models.get(PhoneShootVModel.class).getHighFile("0_0-0.jpg");
        assertNotNull("the shoot has its scan", picture);
        models.get(CameraViewModel.class).postTakeAction(picture);
        assertTrue("the picture is stored in the scan: " + picture, StartedApp.waitUntil(picture::isFile));

        // The rest of the shot: its pictures go up, and the scan, its depth run on the server, joins the project with
        // the run's depth.
        String scanId = shoot(app, page);
        File depth = new File(ProjectFileManager.INSTANCE.getPredict10MDir("p-phone-shot", scanId), "depth.png");
        assertTrue("the run's depth is downloaded into the scan", depth.isFile());
    }

    /**
     * The whole of a phone shot that the page started: each of the scene's dots, aimed in turn, is asked of the camera,
     * and each picture goes up to the server as it is taken; the depth run that the page then submits is finished by the cloud worker
     * (played here: a picture of the shot as its panorama, a depth and a confidence map); returns the scan, once it
     * joins the project with the server's panorama and depth.
     */
    public static String shoot(StartedApp app, PhoneShootActivity page) throws Exception {
        ViewModelProvider models = new ViewModelProvider(page);
        PhoneShootVModel phone = models.get(PhoneShootVModel.class);
        Fragment shoot = page.getSupportFragmentManager().findFragmentById(R.id.frag_shoot_phone);
        PhoneShootSceneFragment[] scene = new PhoneShootSceneFragment[1];
        boolean[] tapped = new boolean[1];
        assertTrue("the scene shows its dots", waitAsTimePasses(() -> {
            scene[0] = (PhoneShootSceneFragment) shoot.getChildFragmentManager().findFragmentByTag("PhoneShootSceneFragment");
            PopupWindow shown = shadowOf(app.app).getLatestPopupWindow();
            View guide = shown == null ? null : shown.getContentView().findViewById(R.id.guideView);
            if (scene[0] == null && guide != null && guide.isShown() && !tapped[0]) {
                // A new project's page first shows its shoot guide: a tap makes it small, and the scene shows.
                tapped[0] = guide.performClick();
            }
            return scene[0] != null && !scene[0].getNodes().isEmpty();
        }));
        byte[] pano = null;
        for (int dot = scene[0].getCurrentIndex(); dot < scene[0].getNodes().size(); dot++) {
            int taken = dot;
            File picture = phone.getHighFile(scene[0].getNodes().get(dot).name.replace("-1", "-0") + ".jpg");
            models.get(CameraViewModel.class).postTakeAction(picture);
            assertTrue("dot " + dot + " is taken", waitAsTimePasses(() -> picture.isFile() && scene[0].getCurrentIndex() > taken));
            pano = pano == null ? Files.readAllBytes(picture.toPath()) : pano;
        }
        String scanId = page.getCommonShootVModel().getCurrentShootingScanId();
        assertTrue("the page asks the server for its depth run", waitAsTimePasses(() -> !runs(app).isEmpty()));
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, map);
        for (String run : runs(app)) {
            JsonObject files = new JsonObject();
            files.addProperty("panoImage.jpg", app.backend.publishFile(run + "/panoImage.jpg", pano));
            files.addProperty("depth.png", app.backend.publishFile(run + "/depth.png", map.toByteArray()));
            files.addProperty("confidence.png", app.backend.publishFile(run + "/confidence.png", map.toByteArray()));
            assertTrue(app.backend.finishRun(run, files.toString()));
        }
        assertTrue("the scan joins the project with the server's panorama and depth", waitAsTimePasses(() -> ProjectDataManagerMap.INSTANCE
                .getOrCreateDataManager(phone.getProjectId()).getProjectModel().getScanModels().stream()
                .anyMatch(scan -> scan.getScanId().equals(scanId) && scan.isPanoAndDepthFromServer())));
        return scanId;
    }

    /** The depth runs that the page polls (one for each capture host that the app registered in this JVM). */
    private static Set<String> runs(StartedApp app) {
        return app.backend.requests().stream().filter(r -> r.path.endsWith("align/resource.json"))
                .map(r -> r.query.replaceAll(".*runid=([^&]*).*", "$1")).collect(Collectors.toSet());
    }

    /** Waits while the page's clock runs on (the camera's capture and the scene's dots go by it). */
    private static boolean waitAsTimePasses(BooleanSupplier condition) throws InterruptedException {
        return StartedApp.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }
}
