package com.lansaren.android.module.pan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.ViewModelProvider;

import com.lansaren.android.device.PanoScoreAction;
import com.lansaren.android.device.UploadOrProcessState;
import com.lansaren.android.model.PageConfig;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.module.pan.phone.vm.CameraViewModel;
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel;
import com.lansaren.android.widget.CommonConfirmDialog;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.google.common.util.concurrent.ListenableFuture;
import com.therouter.router.RouteMapKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: the phone shoot page of a phone project (route lansaren://path/phone_shoot) starts a shoot: its camera
 * preview opens, and the shot that the aimed scene asks for is taken by the phone camera (CameraX on Robolectric's
 * camera2 shadow, with PanShootJobTest's device parts) and stored in the scan's panoramas_hig folder.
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
        PhoneShootActivity page = openShootPage("p-phone-shot").get();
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
    }

    @Test
    public void anUploadThatTimesOutOffersItsRetry() throws Exception {
        ActivityController<PhoneShootActivity> pageController = openShootPage("p-phone-upload");
        try {
            Object shoot = pageController.get().getSupportFragmentManager().findFragmentById(R.id.frag_shoot_phone);
            // The shot's last picture is taken: its pictures' upload starts (the page readies its failure dialog).
            Method uploadPictures = shoot.getClass().getDeclaredMethod("showUploadFailedDialog", String.class, String.class);
            uploadPictures.setAccessible(true);
            uploadPictures.invoke(shoot, "sp-phone-upload", "s-phone-upload");
            // The upload's countdown runs out with pictures left: the page offers the retry (and the network settings).
            new ViewModelProvider(pageController.get()).get(PhoneShootVModel.class)
                    .invokeInterruptedAction("s-phone-upload", UploadOrProcessState.UPLOAD_TIMEOUT);
            shadowOf(Looper.getMainLooper()).idle();
            CommonConfirmDialog failed = ReflectionHelpers.getField(shoot, "confirmDialog");
            assertTrue("the upload failure dialog shows", failed.isShowing2());
        } finally {
            closeShootPage(pageController);
        }
    }

    @Test
    public void thePanoScoreThatTheUserAnswersReachesThePage() throws Exception {
        ActivityController<PhoneShootActivity> pageController = openShootPage("p-phone-score");
        try {
            PhoneShootVModel shoot = new ViewModelProvider(pageController.get()).get(PhoneShootVModel.class);
            List<PanoScoreAction> seen = new ArrayList<>();
            shoot.getPanoScoreAction().observeForever(seen::add);

            // The pano quality tip's "ignore" button hands the score and the user's answer to the page's observers.
            shoot.postPanoScore(0.42f, "点击忽略", false);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the observers see the score: " + seen, seen.stream().anyMatch(action -> action != null
                    && action.getScore() == 0.42f && "点击忽略".equals(action.getAction())));
        } finally {
            closeShootPage(pageController);
        }
    }

    /**
     * Starts the app with the phone camera and opens the page PhoneModule.openShootPage routes to
     * (lansaren://path/phone_shoot) for a phone project {@code projectId}, with a page config. (For a user without an
     * identity, SplashActivity's route interceptor sends every route to the device guide first, so the page is opened
     * from the route table's entry.)
     */
    private ActivityController<PhoneShootActivity> openShootPage(String projectId) throws Exception {
        app = StartedApp.start();
        PanShootJobTest.phoneCamera(app);
        ProjectModel project = new ProjectModel();
        project.setProjectId(projectId);
        project.setDevice_type(1);
        Intent opened = new Intent(app.app, Class.forName(RouteMapKt.matchRouteMap("lansaren://path/phone_shoot").getClassName()))
                .putExtra("projectModel", project).putExtra("pageConfig", new PageConfig());
        return Robolectric.buildActivity(PhoneShootActivity.class, opened).setup();
    }

    /** Closes the page; CameraX is process-wide: shut down, for the other test's phone camera (as PanShootJobTest's tearDown does). */
    private void closeShootPage(ActivityController<PhoneShootActivity> pageController) throws Exception {
        pageController.pause().stop().destroy();
        ListenableFuture<Void> cameraX = ProcessCameraProvider.getInstance(app.app).get().shutdownAsync();
        assertTrue(StartedApp.waitUntil(cameraX::isDone));
    }
}
