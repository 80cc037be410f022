/*
 * Drives RsPanController through a CallBack that records each event as a short string in heard, so
 * a test can assert the exact order of events. Replies are framed with PackageUtil.createPackage,
 * the same framing the controller parses, and can be concatenated into one buffer. The scan test
 * instead drives PanDevice by writing results into DeviceVModel's PAN scan LiveData.
 */
package com.lansaren.android.device.pan.rs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.lansaren.android.device.pan.PanDevice;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.RsException;
import com.lansaren.module_device_manage.DeviceVModel;
import com.lansaren.module_device_manage.bluetooth.rspan.BtPackage;
import com.lansaren.module_device_manage.wifi.models.PanVerInfo;
import com.lansaren.module_device_manage.wifi.models.ScanResult;
import com.lansaren.module_device_manage.wifi.models.State;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Pan head's Bluetooth replies as the Pan shoot and the head's firmware check read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RsPanControllerTest {
    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test.
     * heard.clear() is only needed within a test.
     */
    private final List<String> heard = new ArrayList<>();

    private RsPanController controller() {
        RsPanController controller = new RsPanController();
        // The asserted strings come straight from these formats; for example, a battery reply of
        // 85 reaches onBatteryLevel as 0.85f and is recorded as "battery 0.85".
        controller.callBack = new RsPanController.CallBack() {
            public void onBatteryLevel(float level) { heard.add("battery " + level); }
            public void onFirmwareProgress(float progress) { heard.add("progress " + progress); }
            public void onFirmwareResult(Boolean success, RsException exception) { heard.add("firmware " + success); }
            public void onRotationFinished(boolean completed) { heard.add("finished " + completed); }
            public void onRotationResult(boolean success, int index, String message) { heard.add("turn " + index + " " + success); }
            public void onRotationStarted() { heard.add("started"); }
            public void onRotationTimeout(int index, Exception exception) { heard.add("timeout " + index); }
            public void onVersionInfo(PanVerInfo info) { heard.add("version " + info.getFirmwareVersion() + " " + info.getDeviceId()); }
        };
        return controller;
    }

    private static byte[] reply(char type, String json) {
        // Produces the exact bytes of one framed package of the given type around the UTF-8 JSON,
        // as the head sends them.
        return PackageUtil.createPackage(type, json.getBytes(StandardCharsets.UTF_8)).toBytes();
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /**
     * observeScanResult is cast to MutableLiveData so a test can set a result as if a scan had
     * reported it; the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static void scanned(State state) {
        ((MutableLiveData<ScanResult>) DeviceVModel.INSTANCE.observeScanResult(DeviceType.PAN))
                .setValue(new ScanResult(state, DeviceType.PAN, null, null));
    }

    @Test
    public void eachScanResultReachesTheLatestWatcherOnce() {
        // DeviceVModel.INSTANCE outlives a single test, and LiveData hands its latest value to a
        // new observer; clearing first keeps an old result from reaching the watchers below.
        DeviceVModel.INSTANCE.clearScanResult(DeviceType.PAN);
        PanDevice device = new PanDevice();
        device.resume();
        try {
            device.search(result -> heard.add("first " + result.getState()));
            device.search(result -> heard.add("second " + result.getState()));
            scanned(State.STARTED);
            // The first watcher hears nothing: the second search replaces it, and STARTED is
            // delivered to the latest watcher exactly once.
            assertEquals(List.of("second STARTED"), heard);

            // A cleared scan starts a new list of results, which the next watch follows.
            DeviceVModel.INSTANCE.clearScanResult(DeviceType.PAN);
            device.search(result -> heard.add("third " + result.getState()));
            scanned(State.SUCCESS);
            assertEquals(List.of("second STARTED", "third SUCCESS"), heard);
        } finally {
            device.pause();
            device.destroy();
        }
    }

    @Test
    public void readsEveryReplyOfOneBufferUntilABrokenOne() {
        RsPanController controller = controller();
        byte[] version = reply('d', "{\"firmware\":\"1.0.0\",\"SN\":\"RS01\"}");
        byte[] battery = reply('i', "{\"battery\":85}");

        // Both packages share one buffer and are parsed in order: the 'd' reply gives firmware
        // 1.0.0 and SN RS01, then the 'i' reply's battery 85 becomes 0.85.
        controller.parseReceivedData(join(version, battery));
        assertEquals(List.of("version 1.0.0 RS01", "battery 0.85"), heard);

        heard.clear();
        byte[] broken = version.clone();
        // Once the first package fails its check, nothing is reported, including the intact
        // battery package that follows it in the same buffer.
        broken[broken.length - 1] ^= 1; // bad checksum
        controller.parseReceivedData(join(broken, battery));
        assertEquals(List.of(), heard);
    }

    @Test
    public void aTurnIsDoneOnlyWhenTheNoticeCarriesTheUuidOfThePendingTurn() {
        System.loadLibrary("basic_galois_ability"); // a done turn writes a native trace; the app loads it as it starts
        RsPanController controller = controller();
        BtPackage turn = PackageUtil.createSpeedControl(0, 1, 45);
        // The uuid of the built turn package becomes the one the controller waits for.
        controller.setPendingUuid(turn.uuid);
        BtPackage other = new BtPackage('R');
        BtPackage done = new BtPackage('R');
        done.uuid = turn.uuid;

        // A reply without the pending uuid reports turn 0 as failed and leaves the index alone;
        // the reply carrying it reports turn 0 as done and moves rotationIndex from 0 to 1.
        controller.handleReply(other);
        controller.handleReply(done);

        assertEquals(List.of("turn 0 false", "turn 0 true"), heard);
        assertEquals(1, controller.rotationIndex);
    }
}
