package com.lansaren.android.module.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.ViewModelProvider;

import com.ellario.android.viewmodel.WarningVModel;
import com.lansaren.android.algorithm.AlgorithmState;
import com.lansaren.android.model.AngleEntity;
import com.lansaren.android.model.Axis;
import com.lansaren.android.model.PageConfig;
import com.lansaren.android.model.PanShootSetting;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.module.pan.camera.RsCamera;
import com.lansaren.android.module.pan.fragments.PanShootFrag;
import com.lansaren.android.module.pan.views.BatteryView;
import com.lansaren.android.module.pan.vm.PanShootVModel;
import com.lansaren.module_device_manage.bluetooth.rspan.BtPackage;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;
import com.lansaren.dimensionplus.fragments.ProjectActionsJobTest;
import com.lansaren.dimensionplus.user.UserCenter;
import com.brinovia.ble.controler.FscBleCentralApiImp;
import com.lansaren.module_device_manage.DeviceVModel;
import server.BackendStandIn;

import com.google.common.util.concurrent.ListenableFuture;

import io.flutter.embedding.engine.FlutterEngineCache;
import kotlin.Unit;
import io.flutter.embedding.engine.dart.DartMessenger;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.impl.PhysicalCaptureResultInfo;
import android.media.Image;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import com.lansaren.android.project.ProjectFileManager;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextureView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Job: on the Pan shoot page of a Pan project, with the head connected by the device guide, a shoot turns the
 * head over Bluetooth LE (the test plays the head: it acknowledges each turn and reports it done) and, once the head
 * has turned, the phone camera (CameraX on Robolectric's camera2 shadow) takes that angle's picture, which lands in the
 * project's scan folder (panoramas_hig). Once every angle is taken, the pictures are stitched (the native stand-in), the
 * panorama's depth estimated and the scan aligned (the algorithm stand-ins), and the new scan joins the project's scans.
 * Then the page's panorama quality dialog asks for a rescan, and the countdown page opens. The head's
 * battery shows on the page, and the done button's create page makes the project on the server; for a user who may bind
 * projects by code, or whose device binds them to orders, its bind or order page makes it bound to the entity of the
 * code typed or to the order picked.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // The first test's upload is the process's only one (see shot).
@Config(shadows = {PanShootJobTest.Display.class, PanShootJobTest.CameraHal.class, PanShootJobTest.CameraFrame.class})
public class PanShootJobTest {
    private StartedApp app;
    private ActivityController<PanShootActivity> pageController;
    private PanShootActivity page;
    private PanShootFrag shoot;
    private BluetoothGatt link;
    private BluetoothGattCallback phone;

    @After
    public void tearDown() throws Exception {
        // The page ends, the head is disconnected (as my devices does it) and its link drops: the head's listeners and
        // link are process-wide, as the next test's guide and page would find them.
        if (phone != null) {
            pageController.pause().stop().destroy();
            DeviceVModel.INSTANCE.disconnect(DeviceVModel.INSTANCE.getInUsedDevice().getValue());
            phone.onConnectionStateChange(link, 0, BluetoothProfile.STATE_DISCONNECTED);
            // So is CameraX: shut down, for the next test's phone camera.
            ListenableFuture<Void> cameraX = ProcessCameraProvider.getInstance(app.app).get().shutdownAsync();
            assertTrue(StartedApp.waitUntil(cameraX::isDone));
        }
        if (app != null) {
            app.stop();
        }
    }

    /**
     * A whole shot, for a new user whose backend state {@code before} sets: the head connected by the device guide, the
     * Pan shoot page opened on a new Pan project, and a shot through every angle whose scan joins the project (or, not
     * {@code take}n, the page opened on a project that holds a shot's scan).
     */
    private ProjectModel shot(Consumer<BackendStandIn> before, boolean take) throws Exception {
        // The user that a test before this one signed in stays in the process (UserCenter): a new phone has none.
        UserCenter.destroy();
        app = StartedApp.firstLaunch();
        // A moment before the consent is answered: what the workers of a test before this one still post lands first.
        StartedApp.waitUntil(() -> false, 2);
        // The BLE library's link (FeasyBle's, process-wide too) is to this phone's Bluetooth.
        FscBleCentralApiImp.getInstance(app.app).initialize();
        before.accept(app.backend);
        // The phone's sounds (the countdown's ticks among them): short clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        DeviceGuideSteps.connectHead(app, "1.0.0");
        link = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceGuideSteps.HEAD_ADDRESS)).getBluetoothGatts().get(0);
        phoneCamera(app);
        ProjectModel project = new ProjectModel();
        // (The phone's upload records and project managers are process-wide too: each test's project is a new one. The
        // upload's threads are as well, but their loopers end with the test that started them: an upload runs once.)
        String id = "p-pan-shot-" + System.nanoTime();
        project.setProjectId(id);
        project.setDevice_type(3);
        if (!take) {
            // The project as a shot leaves it on the phone (the shot itself: the tests above; a third in a process is slow),
            // unnamed as a new project is.
            ProjectActionsJobTest.panProject(id, app.app.getString(R.string.rs_text_unnamed_project), "", 1020);
        }
        Intent opened = new Intent(app.app, PanShootActivity.class)
                .putExtra("projectModel", project).putExtra("pageConfig", new PageConfig());
        pageController = Robolectric.buildActivity(PanShootActivity.class, opened).setup();
        page = pageController.get();
        shadowOf(Looper.getMainLooper()).idle();
        shoot = (PanShootFrag) page.getSupportFragmentManager().findFragmentById(R.id.frag_shoot_pan);
        phone = shadowOf(link).getGattCallback();
        if (!take) {
            return shoot.getProjectDataModel().getProjectModel().getValue();
        }
        takeShot(shoot);
        return shoot.getProjectDataModel().getProjectModel().getValue();
    }

    @Test
    public void aShotTurnsTheHeadThroughItsAnglesAndItsScanJoinsTheProject() throws Exception {
        ProjectModel shot = shot(backend -> { }, true);

        // The panorama quality dialog's "rescan" (the page's Dart side, played here), with the countdown on as
        // it is by default, opens the countdown page the first time (a pulse of CommonShootVModel's countdownAction).
        // (The shoot settings, as the settings dialog saves them: nothing loads them as the page opens.)
        shoot.getCommonShootVModel().updatePanShootSetting(new PanShootSetting());
        assertTrue(run(() -> shoot.getCommonShootVModel().getPanShootSetting().getValue() != null));
        DartMessenger dart = FlutterEngineCache.getInstance().get("captureMainEngine").getDartExecutor().getBinaryMessenger();
        dart.invokeMethodFromDart("RSCapturePanoramaQualityCheckResultDialogPage", "onRescanTapped", null, null);
        assertTrue("the countdown page opens", run(() -> page.getSupportFragmentManager().findFragmentByTag("CountDownFrag") != null));
        page.getOnBackPressedDispatcher().onBackPressed();

        // The head reports its battery: the page's battery view shows it, and a tap on it shows the level for 3 s.
        BtPackage battery = new BtPackage('i');
        battery.setPayload("{\"battery\":85}".getBytes());
        BluetoothGattCharacteristic notify = link.getServices().get(0).getCharacteristics().get(0);
        notify.setValue(battery.toBytes());
        phone.onCharacteristicChanged(link, notify);
        BatteryView power = shoot.requireView().findViewById(R.id.iv_power);
        assertTrue("the battery view shows the head's level", run(() -> power.getProgress() == 85));
        StartedApp.tap(power);
        ViewGroup over = page.findViewById(R.id.content_container);
        assertTrue("the battery dialog shows it", StartedApp.texts(over).contains("85"));
        assertTrue("and closes again", run(() -> !StartedApp.texts(over).contains("85")));

        // Done: the page opens the create page (the user may neither bind nor order), whose generate button makes the
        // project on the server under the name typed, uploads it and submits its processing, and the page closes.
        View create = done("ProjectCreateFrag");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) create.findViewById(R.id.et_name)).setText("Pan hall");
        StartedApp.tap(create.findViewById(R.id.tv_generate));
        assertTrue("the project is made on the server", run(() -> app.backend.projectNames(StartedApp.PHONE).contains("Pan hall")));
        assertTrue("the page closes", run(page::isFinishing));
        assertTrue("its processing is submitted", run(() -> !app.backend.uploadPlans(shot.getServerProjectId()).isEmpty()));
    }

    @Test
    public void doneBindsTheProjectToTheEntityOfTheCodeTyped() throws Exception {
        ProjectModel shot = shot(backend -> {
            backend.allowEntityBind(StartedApp.PHONE, "pan_tilt");
            backend.addEntity(StartedApp.PHONE, "E-1001", "Harbour shop");
        }, true);
        // Done: the user may bind projects by code, so the bind page opens. The code typed is checked with the server
        // as the field is left, which names its entity and binds the project to it; a tap on the name takes it as the
        // project's, which generate gives the project on the server.
        View bind = done("ProjectBindFrag");
        EditText code = bind.findViewById(R.id.et_qrcode);
        code.requestFocus();
        code.setText("E-1001");
        bind.findViewById(R.id.et_name).requestFocus();
        assertTrue("the server names the code's entity", run(() -> StartedApp.texts(bind).contains("Harbour shop")));
        StartedApp.tap(bind.findViewById(R.id.tv_filltext));
        StartedApp.tap(bind.findViewById(R.id.tv_generate));
        assertTrue("the project is named after it", run(() -> app.backend.projectNames(StartedApp.PHONE).contains("Harbour shop")));
        assertTrue("and bound to it", run(() -> "E-1001".equals(app.backend.boundEntity(shot.getServerProjectId()))));
        assertTrue("the page closes", run(page::isFinishing));
    }

    @Test
    public void doneBindsTheProjectToTheOrderPicked() throws Exception {
        ProjectModel shot = shot(backend -> {
            backend.bindProjectsToOrders(StartedApp.PHONE, "pan_tilt", "Order", true);
            backend.addEntity(StartedApp.PHONE, "O-77", "Lakeside order");
            backend.addEntity(StartedApp.PHONE, "O-78", "Hill order");
        }, false);
        // Done: the device's projects are bound to orders, so the order page opens. The order field offers the user's
        // orders whose names hold the text typed; the one picked goes to the server with the name typed.
        View order = done("ProjectOrderFrag");
        EditText orderName = order.findViewById(R.id.et_order);
        orderName.requestFocus();
        orderName.setText("Lake");
        StartedApp.tap(StartedApp.item(order, "Lakeside order"));
        ((EditText) order.findViewById(R.id.et_name)).setText("Lake hall");
        StartedApp.tap(order.findViewById(R.id.tv_generate));
        assertTrue("the project is made on the server", run(() -> app.backend.projectNames(StartedApp.PHONE).contains("Lake hall")));
        assertTrue("bound to the order picked", run(() -> "O-77".equals(app.backend.boundEntity(shot.getServerProjectId()))));
        assertTrue("the page closes", run(page::isFinishing));
    }

    @Test
    public void coldPhoneRaisesNoHeatWarning() throws Exception {
        shot(backend -> { }, false);
        // A cold day: the phone's battery at 9.5 °C (the battery broadcast gives tenths of a degree: 95).
        app.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 95));
        WarningVModel warning = new ViewModelProvider(page).get(WarningVModel.class);
        assertTrue("the page reads the battery's temperature", run(() -> warning.getTemperature() > 0));
        // The check that the page runs after each shot raises no heat warning.
        warning.checkTemperatureWarning();
        assertFalse("no heat warning", Boolean.TRUE.equals(warning.getShowTempWarning().getValue()));
    }

    @Test
    public void aPictureNotIn4To3StillEndsTheWaitForTheShotsPictures() throws Exception {
        shot(backend -> { }, false);
        PanShootVModel pictures = shoot.getPanShootVModel();
        pictures.initProcessLatch(Collections.singletonList(new AngleEntity(Axis.YAW, 0, "0_0-0")));
        // The shot's one picture comes out square, not 4:3, and is refused: the wait for the shot's pictures (finishing
        // the shot runs it before stitching them) still ends.
        File square = new File(app.app.getCacheDir(), "0_0-0.jpg");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", square);
        pictures.processShootPic(square, false, false, refused -> Unit.INSTANCE);
        Thread finishing = new Thread(pictures::awaitLatch);
        finishing.setDaemon(true);
        finishing.start();
        finishing.join(10_000);
        assertFalse("the wait ends", finishing.isAlive());
    }

    /** A tap on the page's done button: the page it opens (by its tag), once shown. */
    private View done(String tag) throws InterruptedException {
        StartedApp.tap(shoot.requireView().findViewById(R.id.tv_finish));
        assertTrue("the done button opens " + tag, run(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null));
        View shown = page.getSupportFragmentManager().findFragmentByTag(tag).requireView();
        // Its name field proposes the project's own name (not the home list's page tag, "projectList").
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shoot.getProjectDataModel().getProjectModel().getValue().getProjectName(),
                ((EditText) shown.findViewById(R.id.et_name)).getText().toString());
        return shown;
    }

    /**
     * A shot on the Pan shoot page, with the head connected by the device guide: the head turns (the test plays it: it
     * acknowledges each turn and reports it done) and the phone camera takes each angle's picture; stitched, its depth
     * estimated and aligned, the new scan joins the project: returns its id.
     */
    public static String takeShot(PanShootFrag shoot) throws InterruptedException {
        BluetoothGatt link = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceGuideSteps.HEAD_ADDRESS)).getBluetoothGatts().get(0);
        String project = shoot.getProjectDataModel().getProjectModel().getValue().getProjectId();
        // The phone's sounds (the aligned scan's, the countdown's ticks): short clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The head: each turn it is sent ('Q') it acknowledges ('a') and reports done ('R'), under the turn's uuid.
        BluetoothGattCharacteristic notify = link.getServices().get(0).getCharacteristics().get(0);
        BluetoothGattCallback phone = shadowOf(link).getGattCallback();
        List<byte[]> turns = new ArrayList<>();
        shadowOf(link).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
                phone.onCharacteristicWrite(gatt, written, status);
                byte[] sent = written.getValue();
                if (sent.length > 3 && sent[2] == 'Q') {
                    turns.add(sent);
                    for (char reply : new char[] {'a', 'R'}) {
                        BtPackage answer = new BtPackage(reply);
                        answer.uuid = (char) (sent[3] & 0xff);
                        answer.setPayload("ok".getBytes());
                        notify.setValue(answer.toBytes());
                        phone.onCharacteristicChanged(gatt, notify);
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic changed) {
                phone.onCharacteristicChanged(gatt, changed);
            }
        });

        // The shoot button: the shoot starts (CommonShootVModel.startShoot, as the page's buttons start it).
        shoot.getCommonShootVModel().startShoot(false);
        RsCamera camera = shoot.getRsCamera();
        assertTrue("the head is told to turn", run(() -> !turns.isEmpty()));
        String scanId = shoot.getCommonShootVModel().getCurrentShootingScanId();
        assertTrue("the turned head's picture is asked of the phone camera", run(() -> camera.getCallback() != null));
        assertNotNull("the phone's back camera is bound for it", ReflectionHelpers.getField(camera, "camera"));
        File picture = new File(ProjectFileManager.INSTANCE.getPanoramasHigDir(project, scanId), "0_0-0.jpg");
        assertTrue("the picture is stored in the project: " + picture, run(picture::isFile));
        // The head turns through all angles, the pictures are stitched, the panorama's depth estimated, the scan aligned.
        ProjectModel shot = shoot.getProjectDataModel().getProjectModel().getValue();
        assertTrue("the new scan joins the project", run(() -> shot.getScanModels().stream().anyMatch(it -> it.getScanId().equals(scanId))
                && shoot.getBaseAlgorithmModel().getAlignPanoramaResult().getValue() != null
                && shoot.getBaseAlgorithmModel().getAlignPanoramaResult().getValue().getAlgorithmState() == AlgorithmState.Success));
        assertTrue("its depth is estimated", new File(ProjectFileManager.INSTANCE.getPredict10MDir(project, scanId), "depth.png").isFile());
        return scanId;
    }

    /** Lets the phone run until the condition holds, for up to 60 s of its clock: the main looper's clock in 100 ms steps. */
    public static boolean run(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The phone's back camera (Robolectric's camera2 shadow, with the device's parts below: a LEGACY-level camera, whose
     * preview PreviewView shows in a TextureView), and CameraX started on it, as on a phone long before a shot.
     */
    public static void phoneCamera(StartedApp app) throws InterruptedException {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // (Robolectric's characteristics lack this list, which CameraCharacteristics.getKeys asserts.)
        shadowOf(back).set(ReflectionHelpers.getStaticField(CameraCharacteristics.class, "REQUEST_AVAILABLE_CHARACTERISTICS_KEYS"), new int[0]);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[] {33 /* JPEG */, 34 /* PRIVATE */, 35 /* YUV */}) {
            for (Size size : new Size[] {new Size(4000, 3000), new Size(1920, 1080), new Size(1440, 1080), new Size(640, 480), new Size(320, 240)}) {
                sizes.addOutputSize(format, size);
            }
        }
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(back).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4f});
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadowOf(app.app.getSystemService(CameraManager.class)).addCamera("0", back);
        // The app lists the phone's cameras as it starts (App.onCreate), here before the camera was added: again.
        RsCamera.Companion.initCameraX(app.app);
        // CameraX's default config comes from camera-camera2's manifest, which this build's link does not merge.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig());
        ListenableFuture<ProcessCameraProvider> cameraX = ProcessCameraProvider.getInstance(app.app);
        assertTrue("CameraX starts", StartedApp.waitUntil(cameraX::isDone));
    }

    /** The display: a TextureView's surface is there as soon as it is listened for (on a phone, at its first frame). */
    @Implements(TextureView.class)
    public static class Display extends ShadowTextureView {
        @RealObject TextureView view;

        @Implementation
        protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
            ReflectionHelpers.setField(view, "mListener", listener);
            if (listener != null) {
                listener.onSurfaceTextureAvailable(new SurfaceTexture(false), 1440, 1080);
            }
        }
    }

    /**
     * The phone camera's device side (its HAL): a still capture exposes one frame into each image reader the request
     * targets and reports the capture's result with that frame's timestamp; the preview's repeating request runs on.
     */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class CameraHal extends ShadowCameraCaptureSessionImpl {
        @RealObject CameraCaptureSessionImpl session;
        private long frame;

        @Implementation
        protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            report(request, SystemClock.elapsedRealtimeNanos(), executor, callback);
            return 1;
        }

        @Implementation
        protected int captureSingleRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            return captureBurstRequests(Collections.singletonList(request), executor, callback);
        }

        @Implementation
        protected int captureBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            for (CaptureRequest request : requests) {
                long timestamp = SystemClock.elapsedRealtimeNanos();
                for (Surface target : request.getTargets()) {
                    if (target.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
                        target.unlockCanvasAndPost(target.lockCanvas(null));
                        Object reader = ReflectionHelpers.getField(target, "this$0");
                        timestamp = ((AtomicLong) ReflectionHelpers.getField(reader, "imageCount")).get();
                    }
                }
                report(request, timestamp, executor, callback);
            }
            return 1;
        }

        private void report(CaptureRequest request, long timestamp, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            long number = ++frame;
            TotalCaptureResult result = new TotalCaptureResult("0", new CameraMetadataNative(), request, 1, number,
                    new ArrayList<>(), -1, new PhysicalCaptureResultInfo[0]);
            CameraMetadataNative values = ReflectionHelpers.getField(result, "mResults");
            values.set(CaptureResult.SENSOR_TIMESTAMP, timestamp);
            executor.execute(() -> {
                callback.onCaptureStarted(session, request, timestamp, number);
                callback.onCaptureCompleted(session, request, result);
                callback.onCaptureSequenceCompleted(session, 1, number);
            });
        }
    }

    /** A frame of the phone camera: a JPEG of the image reader's size (the sensor's picture). */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class CameraFrame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            Class<?> planeType = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = planeType.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(planeType, 1);
            Array.set(planes, 0, plane.newInstance(image, 0, 0, ByteBuffer.wrap(jpeg.toByteArray())));
            return planes;
        }
    }
}
