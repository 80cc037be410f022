/*
 * Queues Wi-Fi connection and iperf throughput commands through the inherited worker queue. Each
 * instance also owns a background thread whose HeartHandler sends a repeating heartbeat. openWifi
 * hands both the inherited main handler and this heart handler to its open command, so heartbeat
 * work runs on the background thread rather than the main one. The thread starts in the
 * constructor and is quit in finalize.
 */
package com.melsatra.camera.strategy.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melsatra.camera.command.InstaCmdExe;
import com.melsatra.camera.command.OpenWifiCmd;
import com.melsatra.camera.command.wifi.CloeIperfCmd;
import com.melsatra.camera.command.wifi.GetIperfAverageCmd;
import com.melsatra.camera.command.wifi.OpenIperfCmd;
import com.melsatra.camera.strategy.ConnectStrategyImpl;
import com.melsatra.camera.strategy.IContentStaregyListener;
import com.melsatra.camera.strategy.InstaCameraStrategy;
import com.melsatra.onecamera.OneDriver;

public class WifiConnect extends ConnectStrategyImpl implements IContentStaregyListener.IWIfiConnectListener {
    /**
     * Each instance gets its own thread, even copies made through copy.
     */
    private final HandlerThread handlerThread = new HandlerThread("WifiConnect");
    public static final int MSG_HEART = 0xA;
    private HeartHandler mHeartHandler;

    public WifiConnect(Context context) {
        super(context);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive and would leave HeartHandler without a looper.
        handlerThread.start();
        mHeartHandler = new HeartHandler(handlerThread.getLooper());
    }

    /**
     * Unlike the BLE and USB copies, this one is returned as the base InstaCameraStrategy type.
     */
    public static InstaCameraStrategy copy(InstaCameraStrategy strategy) {
        InstaCameraStrategy newStrategy = new WifiConnect(strategy.mContext);
        newStrategy.copyInfo(strategy);
        return newStrategy;
    }

    @Override
    public void openWifi(String ip, int port, String wifiID, short isFirstConnect, boolean isOldCamera) {
        // This is the only call here that uses the addWorker overload with a leading long
        // argument.
        addWorker(1000L, new InstaCmdExe[]{new OpenWifiCmd(ip, port, wifiID, isFirstConnect, isOldCamera, mMainHandler, mHeartHandler, mCameraConnectionListeners)});
    }

    @Override
    public void closeWifi() {

    }

    @Override
    public void openIperf(int second) {
        addWorker(new InstaCmdExe[]{new OpenIperfCmd(second)});
    }

    @Override
    public void closeIperf() {
        addWorker(new InstaCmdExe[]{new CloeIperfCmd()});
    }

    @Override
    public void getIperfAverage() {
        addWorker(new InstaCmdExe[]{new GetIperfAverageCmd()});
    }

    @Override
    public void finalize() throws Throwable {
        // Quitting stops the looper and discards its pending messages, which ends any heartbeat
        // chain still scheduled.
        if(handlerThread!=null)
            handlerThread.quit();
        super.finalize();
    }


    /**
     * Static, so it keeps no reference to the enclosing WifiConnect.
     */
    public static class HeartHandler extends Handler {

        public HeartHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes, and heartbeat messages with a null driver, are ignored and
            // schedule nothing further.
            if (msg.what == MSG_HEART) {
                OneDriver driver = (OneDriver) msg.obj;
                if (driver != null) {
                    driver.sendWifiHearBeat();
                    // A new Message is obtained because the looper recycles msg once handleMessage
                    // returns, so msg itself cannot be reposted.
                    Message message = Message.obtain();
                    message.obj = driver;
                    message.what = MSG_HEART;
                    // Each handled beat schedules the next one, so beats repeat about every 2000
                    // ms (for example at 0, 2000 and 4000 ms) for as long as the chain keeps
                    // running.
                    sendMessageDelayed(message, 2000);
                }
            }
        }
    }
}
