package com.lansaren.android.module.pan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.lansaren.android.model.PageConfig;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.module.pan.camera.RsCamera;
import com.lansaren.android.module.pan.fragments.PanShootFrag;
import com.lansaren.module_device_manage.bluetooth.rspan.BtPackage;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Job (issue 9): on the Pan shoot page of a Pan project, with the head connected by the device guide, a shoot turns the
 * head over Bluetooth LE (the test plays the head: it acknowledges each turn and reports it done) and, once the head
 * has turned, asks the phone camera (CameraX on Robolectric's camera2 shadow) for that angle's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PanShootJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theShootTurnsTheHeadAndAsksThePhoneCameraForItsPicture() throws Exception {
        app = StartedApp.firstLaunch();
        DeviceGuideSteps.connectHead(app, "1.0.0");
        BluetoothGatt link = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")).getBluetoothGatts().get(0);
        // The phone's back camera (Robolectric's camera2 shadow).
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // (Robolectric's characteristics lack this list, which CameraCharacteristics.getKeys asserts.)
        shadowOf(back).set(ReflectionHelpers.getStaticField(CameraCharacteristics.class, "REQUEST_AVAILABLE_CHARACTERISTICS_KEYS"), new int[0]);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[] {33 /* JPEG */, 34 /* PRIVATE */, 35 /* YUV */}) {
            for (Size size : new Size[] {new Size(4000, 3000), new Size(1920, 1080), new Size(1440, 1080), new Size(640, 480), new Size(320, 240)}) {
                sizes.addOutputSize(format, size);
            }
        }
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(app.app.getSystemService(CameraManager.class)).addCamera("0", back);
        // CameraX's default config comes from camera-camera2's manifest, which this build's link does not merge.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig());
        // CameraX is up before the shoot, as on a phone it is long before the head's first turn.
        ListenableFuture<ProcessCameraProvider> cameraX = ProcessCameraProvider.getInstance(app.app);
        assertTrue("CameraX starts", StartedApp.waitUntil(cameraX::isDone));
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-pan-shot");
        project.setDevice_type(3);
        Intent opened = new Intent(app.app, PanShootActivity.class)
                .putExtra("projectModel", project).putExtra("pageConfig", new PageConfig());
        PanShootActivity page = Robolectric.buildActivity(PanShootActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PanShootFrag shoot = (PanShootFrag) page.getSupportFragmentManager().findFragmentById(R.id.frag_shoot_pan);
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
        assertTrue("the head is told to turn", StartedApp.waitUntil(() -> !turns.isEmpty()));
        assertTrue("the turned head's picture is asked of the phone camera",
                StartedApp.waitUntil(() -> camera.getCallback() != null));
        assertNotNull("the phone's back camera is bound for it", ReflectionHelpers.getField(camera, "camera"));
    }
}
