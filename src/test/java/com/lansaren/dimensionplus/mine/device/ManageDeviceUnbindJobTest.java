package com.lansaren.dimensionplus.mine.device;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideActivity;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.PoincareScannerStandIn;

/**
 * Job D3 (my devices, unbind): a Pan head unbound in my devices (its link then down) no longer holds the place of the
 * device in use, so the Poincare scanner, added from there through the guide, connects in its place. (Its own JVM: the
 * app's device managers are process-wide, so a head linked by another test of the class would stay linked.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ManageDeviceUnbindJobTest {
    private StartedApp app;
    private PoincareScannerStandIn scanner;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
        if (scanner != null) {
            scanner.stop();
        }
    }

    @Test
    public void aScannerAddedAfterTheHeadIsUnboundConnectsInItsPlace() throws Exception {
        scanner = PoincareScannerStandIn.start(DeviceGuideSteps.SCANNER).install();
        app = StartedApp.firstLaunch();
        app.backend.enableCapture(StartedApp.PHONE, "poincare");
        DeviceGuideSteps.connectHead(app, "1.0.0");

        Activity devices = DeviceGuideSteps.openMyDevices(app);
        RecyclerView heads = devices.findViewById(R.id.rv_gimbal);
        assertTrue("my devices list the head " + texts(heads), waitUntil(() -> texts(heads).contains(DeviceGuideSteps.HEAD)));
        tap(StartedApp.item(heads, DeviceGuideSteps.HEAD));
        tap(StartedApp.dialogWith(R.id.tv_disconnect).findViewById(R.id.tv_disconnect));
        tap(StartedApp.dialogWith(R.id.btn_right).findViewById(R.id.btn_right));
        // The head's link goes down.
        BluetoothGatt link = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceGuideSteps.HEAD_ADDRESS))
                .getBluetoothGatts().get(0);
        shadowOf(link).notifyDisconnection(DeviceGuideSteps.HEAD_ADDRESS);

        tap(devices.findViewById(R.id.tv_add_device));
        DeviceGuideSteps.chooseAndConnectScanner(app, app.open(DeviceGuideActivity.class), scanner);
        assertTrue("the scanner is connected: " + StartedApp.toast(),
                waitUntil(() -> StartedApp.toast().contains(app.app.getString(R.string.rs_text_device_connect))));
    }
}
