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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** How the phone and Pan shots read a camera: its field of view from sensor and lens, and which cameras they skip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RsCameraTest {

    private static CameraModel read(String id, SizeF sensor) {
        Context context = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(33 /* JPEG */, new Size(4000, 3000)).build());
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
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
        assertEquals(77.32, model.getHfov(), 0.01); // 2 atan(3.2 / 4)
        assertEquals(61.93, model.getVfov(), 0.01); // 2 atan(2.4 / 4)
        assertNull("a camera without a sensor size is skipped", read("2", null));
    }
}
