/*
 * Checks how RsCamera reads cameras registered on Robolectric's camera2 shadow. read builds one
 * front camera's characteristics, registers it with the shadowed CameraManager and hands its id to
 * initCameraModel, whose result carries the facing flag and both angles of view, or null when the
 * camera is skipped. The second test builds a back camera that CameraX can bind, then has
 * photoSize start RsCamera twice on one resumed lifecycle and read back the capture resolution
 * each bind chose. Each bind is stopped before the next, and CameraX is shut down at the end
 * because its provider lives for the whole process.
 */
package com.lansaren.android.module.pan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.util.SizeF;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import android.os.Looper;

import com.lansaren.android.base.RsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** How the phone and Pan shots read a camera: its field of view from sensor and lens, and which cameras they skip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RsCameraTest {

    /**
     * Each call within a test uses its own id, because each call adds another camera to the same
     * shadowed CameraManager.
     */
    private static CameraModel read(String id, SizeF sensor) {
        Context context = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // A single 4000x3000 JPEG output is this camera's only stream size.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(33 /* JPEG */, new Size(4000, 3000)).build());
        // One focal length of 4 mm; each angle of view is twice the arctangent of half a sensor
        // side over this length.
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
        // With a null sensor the physical size key stays unset, which is the case the first test
        // expects initCameraModel to answer with null.
        if (sensor != null) {
            shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, sensor);
        }
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);

        RsCamera camera = new RsCamera();
        camera.initCameraManager(context);
        CameraModel model = new CameraModel();
        model.setCameraId(id);
        return camera.initCameraModel(model);
    }

    @Test
    public void fieldOfViewIsTwiceTheAngleOfHalfTheSensorOverTheFocalLengthAndNeedsTheSensorSize() {
        CameraModel model = read("1", new SizeF(6.4f, 4.8f));

        assertTrue(model.getFront());
        // Half the 6.4 mm width is 3.2 mm; atan(0.8) is about 38.66 degrees, doubled 77.32.
        assertEquals(77.32, model.getHfov(), 0.01); // 2 atan(3.2 / 4)
        // Half the 4.8 mm height is 2.4 mm; atan(0.6) is about 30.96 degrees, doubled 61.93.
        assertEquals(61.93, model.getVfov(), 0.01); // 2 atan(2.4 / 4)
        assertNull("a camera without a sensor size is skipped", read("2", null));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi") // a phone's screen: the preview's sizes fit in it
    public void theResolutionFiltersSizeCapsThePhotoWhereTheCallerGivesNoMaximumOfItsOwn() throws Exception {
        // The phone's back camera (as PanShootJobTest's phoneCamera sets it up), bound by CameraX.
        Context context = RuntimeEnvironment.getApplication();
        // Facing, orientation, hardware level and stream map are set here so that CameraX has
        // these keys to read when it binds this camera.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // The key is fetched as a static field by reflection and given an empty array, so the
        // camera lists no extra characteristics keys.
        shadowOf(back).set(ReflectionHelpers.getStaticField(CameraCharacteristics.class, "REQUEST_AVAILABLE_CHARACTERISTICS_KEYS"), new int[0]);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[] {33 /* JPEG */, 34 /* PRIVATE */, 35 /* YUV */}) {
            // Every format gets the same four sizes, so both the filter's 1920x1080 and the
            // caller's 640x480 exist as outputs.
            for (Size size : new Size[] {new Size(4000, 3000), new Size(1920, 1080), new Size(1440, 1080), new Size(640, 480)}) {
                sizes.addOutputSize(format, size);
            }
        }
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(back).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4f});
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // Picks the camera2 backend; this must run before the first
        // ProcessCameraProvider.getInstance.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig());
        // The registry needs its owner when it is built, and the owner must return the registry,
        // so the one-element array lets the lambda read a slot that the next line fills.
        LifecycleRegistry[] lifecycle = new LifecycleRegistry[1];
        LifecycleOwner page = () -> lifecycle[0];
        lifecycle[0] = new LifecycleRegistry(page);
        // RESUMED lets a bind to this owner start the camera at once.
        lifecycle[0].setCurrentState(Lifecycle.State.RESUMED);

        // As the Pan shoot starts it: no maximum of its own, a filter that picks the camera's 1920x1080.
        // (Reading the camera's keys after the bind fails on Robolectric's characteristics: RsCamera toasts it.)
        RsBase.INSTANCE.setApplication(context);
        RsCamera camera = new RsCamera();
        camera.initCameraManager(context);
        // The filter ignores the models it is given and always answers 1920x1080.
        camera.setResolutionFilter(models -> new Size(1920, 1080));
        Size photo = photoSize(camera, page, null);
        // Only the longer side is compared, so the check holds whether the size comes back
        // landscape or portrait.
        assertTrue("the photo is no larger than the filter's size: " + photo, Math.max(photo.getWidth(), photo.getHeight()) <= 1920);
        // As the phone shoot starts it: its own maximum (in the portrait frame, as its 3000x4000) stays.
        assertEquals(new Size(640, 480), photoSize(camera, page, new Size(480, 640)));
        ProcessCameraProvider.getInstance(context).get().shutdownAsync().get();
    }

    /** The size of the photos that the camera, started with the caller's maximum, is bound to take. */
    private static Size photoSize(RsCamera camera, LifecycleOwner page, Size maximum) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The surface request is declined at once, since no preview is drawn in the test.
        camera.startCamera(context, page, request -> request.willNotProvideSurface(), 1, maximum, -1f, false, null);
        // Up to 600 rounds of 100 ms of main-looper time plus a 20 ms real sleep, about a minute
        // in all, until the bind sets RsCamera's camera field.
        for (int i = 0; i < 600 && ReflectionHelpers.getField(camera, "camera") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("the camera is bound", ReflectionHelpers.getField(camera, "camera") != null);
        ImageCapture capture = ReflectionHelpers.getField(camera, "imageCapture");
        // The resolution CameraX chose for the capture use case, read while the camera is still
        // bound.
        Size photo = capture.getResolutionInfo().getResolution();
        // Stopped so that the next call binds again on the same RsCamera with its own maximum.
        camera.stopCamera();
        return photo;
    }
}
