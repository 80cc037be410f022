/*
 * Routes Bluetooth LE work (scanning, wake-up, connecting, disconnecting and closing) through the
 * inherited worker queue. Each request is wrapped in one command object and passed to addWorker.
 * disConnectBle is the only operation that is not queued: it calls the BleManager singleton
 * directly.
 */
package com.melsatra.camera.strategy.ble;

import android.content.Context;

import com.melsatra.camera.command.InstaCmdExe;
import com.melsatra.camera.command.ble.BleCloseCmd;
import com.melsatra.camera.command.ble.BleConnectCmd;
import com.melsatra.camera.command.ble.BleScanCmd;
import com.melsatra.camera.command.ble.BleStopCmd;
import com.melsatra.camera.command.ble.BleStopScanCmd;
import com.melsatra.camera.command.ble.BleStopWakeupCmd;
import com.melsatra.camera.command.ble.BleWakeUpCmd;
import com.melsatra.camera.listener.IBleConnectListener;
import com.melsatra.camera.listener.IBleScanListener;
import com.melsatra.camera.strategy.ConnectStrategyImpl;
import com.melsatra.camera.strategy.IContentStaregyListener;
import com.melsatra.camera.strategy.InstaCameraStrategy;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

public class BleConnect extends ConnectStrategyImpl implements IContentStaregyListener.IBleConntectListener {

    public static final int START_BROADCAST = 1;
    public static final int STOP_BROADCAST = 2;

    public BleConnect(Context context) {
        super(context);
    }

    /**
     * Builds a BLE strategy on the source strategy's context, then passes the source to copyInfo
     * before returning it.
     */
    public static BleConnect copy(InstaCameraStrategy strategy) {
        BleConnect newStrategy = new BleConnect(strategy.mContext);
        newStrategy.copyInfo(strategy);
        return newStrategy;
    }

    @Override
    public void scan(long timeOut, boolean isMesh, IBleScanListener listener) {
        addWorker(new InstaCmdExe[]{new BleScanCmd(timeOut, isMesh, listener)});
    }

    @Override
    public void stopScan() {
        addWorker(new InstaCmdExe[]{new BleStopScanCmd()});
    }

    @Override
    public void wakeUpBle(int command, String macAddress, byte opt) {
        // The result goes to the inherited mBleWakeUpListener rather than a caller-supplied
        // listener, unlike scan and connectDevice.
        addWorker(new InstaCmdExe[]{new BleWakeUpCmd(command, macAddress, opt, mBleWakeUpListener)});
    }

    @Override
    public void stopWakeup() {
        // Completion is reported through the inherited mBleStopWakeupCallback, so callers supply
        // no callback here.
        addWorker(new InstaCmdExe[]{new BleStopWakeupCmd(mBleStopWakeupCallback)});
    }

    @Override
    public void connectDevice(BleDevice device, boolean autoConnect, IBleConnectListener listener) {
        // Besides the caller's listener, the command receives the inherited mOneDrvier and
        // mThreadHandler.
        addWorker(new InstaCmdExe[]{new BleConnectCmd(device, autoConnect, listener, mOneDrvier, mThreadHandler)});
    }

    @Override
    public void disConnect(BleDevice bleDevice) {
        addWorker(new InstaCmdExe[]{new BleStopCmd(bleDevice)});
    }

    @Override
    public void disConnectBle() {
        // Runs straight away on the calling thread instead of going through addWorker like every
        // other operation in this class.
        BleManager.getInstance().d();
    }

    @Override
    public void closeBle() {
        addWorker(new InstaCmdExe[]{new BleCloseCmd()});
    }
}
