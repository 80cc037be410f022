/*
 * Drives a pan/tilt head over BLE: command packages from PackageUtil go out through RsBleManager,
 * and incoming bytes pass from parseReceivedData to handleReply, which reports to the CallBack.
 * Rotation groups run one entry at a time: sendNextRotation sends an entry, records its uuid and
 * starts a 2 s timer, an 'a' reply for that uuid cancels the timer, and an 'R' reply advances
 * rotationIndex. A firmware upgrade is a chain driven by replies: a start package, an erase reply
 * 0x81, one 0x82 per acknowledged 256-byte chunk, then a length-and-CRC header answered by 0x83.
 */
package com.lansaren.android.device.pan.rs;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.lansaren.android.RsTrace;
import com.lansaren.android.ble.RsBleManager;
import com.lansaren.android.log.RsLog;
import com.lansaren.android.model.RsException;
import com.lansaren.module_device_manage.bluetooth.rspan.BtPackage;
import com.lansaren.module_device_manage.wifi.models.PanVerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class RsPanController {
    public static final String TAG = "RsPanController";
    public CallBack callBack;
    /**
     * Chunks built by startFirmwareUpgrade; firmwareSentCount counts acknowledged chunks and is
     * also the index of the next chunk to send.
     */
    public ArrayList<BtPackage> firmwarePackages = new ArrayList<>();
    public File firmwareFile = null;
    public int firmwareSentCount = 0;
    public volatile Boolean stopped = false;
    public volatile List<ControlModel> rotationQueue = null;
    public volatile int rotationIndex = 0;
    public volatile int retryCount = 1;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uuid of the rotation package awaiting its reply; 0 means none, and reset clears it to 0.
     */
    public char pendingUuid = 0;
    public String rotationDirection = "";
    /**
     * Uuid of the last speed-control package, kept so its 'R' notification is not taken for a
     * rotation finishing.
     */
    public char speedUuid = 0;
    public Boolean running = false;
    public BtPackage pendingPackage = null;
    /**
     * Per-entry timeout of 2 s. On expiry, a remaining retry resends the same entry, because
     * rotationIndex is unchanged; with no retry left the group fails and is stopped. retryCount is
     * reset to 1 per group and per acknowledged entry, so each entry is resent at most once.
     */
    public volatile CountDownTimer rotationTimer = new CountDownTimer(2000, 50) {
        @Override
        public void onTick(long millisUntilFinished) {
            getTag();
            String tickMessage = "倒计时进行中" + millisUntilFinished;
        }

        @Override
        public void onFinish() {
            RsLog.logPanController("转动第" + rotationIndex + "次时发生了超时");
            getTag();
            callBack.onRotationTimeout(rotationIndex, new TimeoutException("转动第" + rotationIndex + "次时发生了超时"));
            if (retryCount > 0) {
                retryCount--;
                sendNextRotation();
            } else {
                callBack.onRotationResult(false, rotationIndex, "超时");
                stopRotation();
            }
        }
    };

    public static String getTag() {
        return TAG;
    }

    public static int getRotationIndex(RsPanController rsPanController) {
        return rsPanController.rotationIndex;
    }

    public static int getRetryCount(RsPanController rsPanController) {
        return rsPanController.retryCount;
    }

    /**
     * Post-decrement: with retryCount 1 it returns 1 and leaves the field at 0.
     */
    public static int decrementRetryCount(RsPanController rsPanController) {
        int count = rsPanController.retryCount;
        rsPanController.retryCount = count - 1;
        return count;
    }

    /**
     * Called from the delayed handler callback; moves the firmware chunk retry counter one step
     * toward the limit.
     */
    private void retryFirmwareChunk(int retries) {
        sendFirmwareChunk(retries + 1);
    }

    /**
     * Sent after every chunk is acknowledged. Bytes 0-1 hold the file length low byte first,
     * keeping only 16 bits: 600 bytes (0x0258) gives 0x58, 0x02. Bytes 2-3 hold the CRC-16 of the
     * whole file; the device answers with 0x83.
     */
    public final void sendFirmwareHeader() {
        try {
            File file = this.firmwareFile;
            if (file == null || !file.exists()) {
                RsLog.logFormatted("固件文件不存在, %s", file == null ? null : file.getAbsolutePath());
                this.callBack.onFirmwareResult(false, new RsException(-10001, "固件文件不存在", null));
                return;
            }
            InputStream inputStream = new FileInputStream(this.firmwareFile);
            int available = inputStream.available();
            byte[] content = new byte[available];
            inputStream.read(content);
            inputStream.close();
            byte[] header = new byte[4];
            header[0] = (byte) (available & 255);
            header[1] = (byte) ((available >> 8) & 255);
            byte[] crc16 = PackageUtil.crc16(content);
            header[2] = crc16[0];
            header[3] = crc16[1];
            BtPackage headerPackage = PackageUtil.createFirmwareHeader(header);
            RsLog.logPanController("发送固件确认包");
            sendPackage(headerPackage);
        } catch (IOException e) {
            e.printStackTrace();
            this.callBack.onFirmwareResult(false, new RsException(-10001, e.getMessage(), e));
        }
    }

    public void sendSpeedControl(int axis, int speed) {
        // Mode 3 marks speed control, and the ControlModel's angle field carries the speed here.
        ControlModel controlModel = new ControlModel(axis, 3, speed);
        BtPackage speedPackage = PackageUtil.createSpeedControl(controlModel.axis, controlModel.mode, controlModel.angle);
        // Recorded before sending, so the matching 'R' notification is recognised and consumed in
        // handleReply.
        this.speedUuid = speedPackage.uuid;
        RsLog.logPanController("发送速度控制包" + this.pendingUuid);
        sendPackage(speedPackage);
    }

    public void sendBatteryQuery() {
        RsLog.logPanController("发送电量包");
        sendPackage(PackageUtil.createBatteryQuery());
    }

    public final synchronized char getPendingUuid() {
        return this.pendingUuid;
    }

    public void sendVersionQuery() {
        RsLog.logPanController("发送版本请求包");
        sendPackage(PackageUtil.createVersionQuery());
    }

    public void sendHeartbeat() {
        RsLog.logPanController("发送心跳回包");
        sendPackage(PackageUtil.createHeartbeatReply());
    }

    /**
     * Setting a file starts the upgrade at once; there is no separate start call.
     */
    public void setFirmwareFile(File file) {
        this.firmwareFile = file;
        startFirmwareUpgrade();
    }

    /**
     * Dispatches on the package type. 'R' and 'a' handle rotation and speed replies, 'S'
     * heartbeats, 'd' version, 'i' battery, and 0x81 to 0x83 drive the firmware chain.
     */
    public void handleReply(BtPackage btPackage) {
        String payloadText = PackageUtil.getPayloadText(btPackage);
        if (payloadText == null) {
            RsLog.logPanController("云台数据为空");
            return;
        }
        switch (btPackage.type) {
            case 'R':
                RsLog.logPanController("收到通知回包:" + payloadText + "," + btPackage.uuid);
                // While pendingPackage is set, rotation notifications are ignored.
                if (this.pendingPackage != null) {
                    return;
                }
                if (speedUuid == btPackage.uuid) {
                    RsLog.logPanController("收到控制速度带来的控制通知包");
                    speedUuid = 0;
                    return;
                }
                // A matching notification ends the current entry: the callback gets the entry's
                // index, and rotationIndex already points at the next entry when sendNextRotation
                // is called again.
                if (getPendingUuid() == btPackage.uuid) {
                    RsTrace.endTrace("云台蓝牙", "等待结束", 1, "");
                    int index = this.rotationIndex;
                    rotationIndex++;
                    callBack.onRotationResult(true, index, "");
                } else {
                    RsLog.logPanController("转动第" + rotationIndex + "次时uuid出错:" + getPendingUuid() + "!=" + btPackage.uuid);
                    callBack.onRotationResult(false, rotationIndex, "uuid错误");
                }
                return;
            case 'S':
                RsLog.logPanController("收到心跳:" + payloadText);
                // Heartbeats are answered only while no firmware chunk has been acknowledged.
                if (this.firmwareSentCount == 0) {
                    sendHeartbeat();
                }
                return;
            case 'a':
                RsLog.logPanController("收到确认回包:" + payloadText + "," + btPackage.uuid);
                if (this.pendingPackage != null) {
                    return;
                }
                if (speedUuid == btPackage.uuid) {
                    RsLog.logPanController("收到控制速度带来的控制回包");
                }
                // An acknowledgement only stops the timeout and restores the retry; the entry
                // counts as finished only when its 'R' notification arrives.
                if (this.pendingUuid == btPackage.uuid) {
                    RsTrace.endTrace("云台蓝牙", "等待回包", 1, "");
                    RsTrace.beginTrace("云台蓝牙", "等待结束", "");
                    this.rotationTimer.cancel();
                    this.retryCount = 1;
                    RsLog.logPanController("收到控制旋转带来的控制回包");
                }
                return;
            case 'd':
                RsLog.logPanController("收到版本回包:" + payloadText);
                try {
                    // Missing keys become empty strings through optString; malformed JSON is
                    // logged and no version callback is made.
                    JSONObject jsonObject = new JSONObject(payloadText);
                    String hardware = jsonObject.optString("hardware");
                    String firmware = jsonObject.optString("firmware");
                    String bt = jsonObject.optString("bt");
                    String sn = jsonObject.optString("SN");
                    PanVerInfo panVerInfo = new PanVerInfo(sn, hardware, firmware, bt);
                    this.callBack.onVersionInfo(panVerInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case 'g':
                RsLog.logPanController("收到重启回包:" + payloadText);
                return;
            case 'h':
                RsLog.logPanController("收到关机回包:" + payloadText);
                return;
            case 'i':
                RsLog.logPanController("收到电量回包:" + payloadText);
                try {
                    int battery = new JSONObject(payloadText).optInt("battery");
                    // The battery value is a percentage scaled to 0..1, e.g. 75 gives 0.75; a
                    // missing key gives 0.
                    float level = battery / 100.0f;
                    callBack.onBatteryLevel(level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case '\u0081':
                RsLog.logPanController("固件擦出成功" + payloadText);
                // The erase reply starts the chunk transfer at index 0, which startFirmwareUpgrade
                // set.
                sendFirmwareChunk(0);
                return;
            case '\u0082':
                // Cancels the pending 2 s retry of the chunk just acknowledged; this clears every
                // callback and message posted on this handler.
                this.handler.removeCallbacksAndMessages(null);
                RsLog.logPanController("收到第" + this.firmwareSentCount + "个固件包" + payloadText);
                int sentCount = this.firmwareSentCount + 1;
                this.firmwareSentCount = sentCount;
                // Progress is acknowledged chunks over the total, e.g. 3 of 12 gives 0.25.
                float progress = (float) sentCount / this.firmwarePackages.size();
                this.callBack.onFirmwareProgress(progress);
                // Once every chunk is acknowledged, the header with length and CRC is sent for the
                // final check.
                if (this.firmwareSentCount == this.firmwarePackages.size()) {
                    RsLog.logPanController("固件全部发送完成" + payloadText);
                    sendFirmwareHeader();
                    return;
                }
                sendFirmwareChunk(0);
                return;
            case '\u0083':
                RsLog.logPanController("收到固件确认返回包" + payloadText);
                this.callBack.onFirmwareResult(true, null);
                return;
            default:
                return;
        }
    }

    public void sendRebootRequest() {
        RsLog.logPanController("发送重启包");
        sendPackage(PackageUtil.createRebootRequest());
    }

    /**
     * Unlike stopRotation, leaves stopped false, so a later group runs normally; it also clears
     * the pending uuid and direction.
     */
    public void reset() {
        this.retryCount = 1;
        this.rotationTimer.cancel();
        setPendingUuid((char) 0);
        this.rotationDirection = "";
        this.rotationIndex = 0;
        this.rotationQueue = null;
        this.stopped = false;
        this.running = false;
    }

    /**
     * Cancels any running timer first, so a resend after timeout and a normal advance both start a
     * fresh 2 s wait. When stopped, each call reports onRotationFinished(false); with no queue it
     * does nothing.
     */
    public void sendNextRotation() {
        this.rotationTimer.cancel();
        if (this.stopped) {
            this.callBack.onRotationFinished(false);
            RsLog.logPanController("主动触发停止转动");
        } else if (this.rotationQueue == null) {
        } else {
            // Reaching the end of the queue is the only path that reports a completed group.
            if (this.rotationIndex == this.rotationQueue.size()) {
                this.running = false;
                this.callBack.onRotationFinished(true);
                return;
            }
            ControlModel controlModel = this.rotationQueue.get(this.rotationIndex);
            RsLog.logPan("--------------type = " + controlModel.mode);
            // Only mode 1 entries are rotations; skip the rest
            if (controlModel.mode != 1) {
                this.rotationIndex++;
                sendNextRotation();
                return;
            }
            // The uuid is stored before sending so the reply path can match the 'a' and 'R'
            // packages for this entry.
            BtPackage rotationPackage = PackageUtil.createSpeedControl(controlModel.axis, controlModel.mode, controlModel.angle);
            setPendingUuid(rotationPackage.uuid);
            // Axes other than 0 and 1 leave the previous direction in place.
            if (controlModel.axis == 1) {
                this.rotationDirection = "tilt";
            } else if (controlModel.axis == 0) {
                this.rotationDirection = "pan";
            }
            RsLog.logPanController("发送控制旋转包，" + this.pendingUuid);
            this.running = true;
            // The timer starts before the write, so a lost package still times out after 2 s.
            this.rotationTimer.start();
            RsTrace.beginTrace("云台蓝牙", "发送旋转包", "");
            sendPackage(rotationPackage);
            RsTrace.endTrace("云台蓝牙", "发送旋转包", 1, "");
            RsTrace.beginTrace("云台蓝牙", "等待回包", "");
            this.callBack.onRotationStarted();
        }
    }

    public void executeRotationGroup(List<ControlModel> list) {
        RsLog.logPanController("执行旋转组合 " + list.size());
        this.retryCount = 1;
        this.rotationTimer.cancel();
        // An empty group clears the queue and returns without any callback.
        if (list.size() == 0) {
            this.rotationIndex = 0;
            this.rotationQueue = null;
            return;
        }
        this.stopped = false;
        this.rotationIndex = 0;
        this.rotationQueue = list;
        sendNextRotation();
    }

    /**
     * Packages that encode to null are logged and dropped, and nothing is sent, so a flow waiting
     * on their reply makes no progress.
     */
    public void sendPackage(BtPackage btPackage) {
        byte[] bytes = btPackage.toBytes();
        if (bytes != null) {
            RsBleManager.INSTANCE.sendBytes(bytes);
        } else {
            RsLog.logPanController("遇到了一个全空的发送包，流程暂停");
        }
    }

    // Sends the current firmware chunk and retries it every 2 s until acknowledged, at most 5 times
    public final void sendFirmwareChunk(int retries) {
        // Counting starts at 0, so sends happen at retries 0 through 4 and the failure is reported
        // on the sixth scheduled call.
        if (retries == 5) {
            RsLog.logPanController("发送第" + this.firmwareSentCount + "个固件包失败，重试次数已达上限");
            this.callBack.onFirmwareResult(false, new RsException(30013, "发送固件包失败，重试次数已达上限", null));
            return;
        }
        RsLog.logPanController("开始发送第" + this.firmwareSentCount + "个固件，总数" + this.firmwarePackages.size() + "，重试次数" + retries);
        sendPackage(this.firmwarePackages.get(this.firmwareSentCount));
        // Each send schedules its own retry; only an 0x82 reply, which clears the handler, cancels
        // it.
        this.handler.postDelayed(() -> retryFirmwareChunk(retries), 2000L);
    }

    public final synchronized void setPendingUuid(char uuid) {
        this.pendingUuid = uuid;
    }

    /**
     * Sets stopped, so any later sendNextRotation call reports onRotationFinished(false) until
     * reset or a new group clears it.
     */
    public void stopRotation() {
        this.retryCount = 1;
        this.rotationTimer.cancel();
        this.rotationIndex = 0;
        this.rotationQueue = null;
        this.stopped = true;
        this.running = false;
    }

    // Splits the buffer at every 0x6A 0x5D header and handles each package in turn
    public void parseReceivedData(byte[] data) {
        int start = 0;
        ArrayList headerOffsets = new ArrayList();
        int headerCount = 0;
        for (int i = 0; i < data.length - 1; i++) {
            if (data[i] == 106 && data[i + 1] == 93) {
                headerCount++;
                headerOffsets.add(Integer.valueOf(i));
            }
        }
        // The buffer length is appended as a final offset so the last package runs to the end of
        // the buffer.
        headerOffsets.add(Integer.valueOf(data.length));
        // With exactly one header the whole buffer is parsed as one package, including any bytes
        // before the header; with no header nothing is handled.
        if (headerCount == 1) {
            BtPackage btPackage = new BtPackage(data);
            if (PackageUtil.isValid(btPackage)) {
                handleReply(btPackage);
                return;
            }
            return;
        }
        // Slices run between consecutive header offsets: headers at 0 and 12 in 20 bytes give
        // slices of 12 and 8 bytes. Bytes before the first header are dropped, and handling stops
        // at the first invalid slice.
        while (start < headerCount) {
            int next = start + 1;
            byte[] chunk = new byte[((Integer) headerOffsets.get(next)).intValue() - ((Integer) headerOffsets.get(start)).intValue()];
            System.arraycopy(data, ((Integer) headerOffsets.get(start)).intValue(), chunk, 0, chunk.length);
            BtPackage chunkPackage = new BtPackage(chunk);
            if (PackageUtil.isValid(chunkPackage)) {
                handleReply(chunkPackage);
                start = next;
            } else {
                return;
            }
        }
    }

    public final void startFirmwareUpgrade() {
        // Resetting the counter makes the chain restart at chunk 0 and lets heartbeats be answered
        // again.
        this.firmwareSentCount = 0;
        try {
            File file = this.firmwareFile;
            if (file == null || !file.exists()) {
                RsLog.logFormatted("固件文件不存在, %s", file == null ? null : file.getAbsolutePath());
                return;
            }
            InputStream inputStream = new FileInputStream(this.firmwareFile);
            int available = inputStream.available();
            byte[] content = new byte[available];
            inputStream.read(content);
            inputStream.close();
            String lengthMessage = "length is " + available;
            // Split into 256-byte chunks; the last one holds the remainder
            int packageCount = (available / 256) + 1;
            int lastPackageSize = available % 256;
            if (lastPackageSize == 0) {
                packageCount = available / 256;
                lastPackageSize = 256;
            }
            String countMessage = "packageCount is " + packageCount;
            String lastSizeMessage = "lastPackageSize is " + lastPackageSize;
            ArrayList<BtPackage> packages = new ArrayList<>();
            for (int i = 0; i < packageCount; i++) {
                byte[] chunk = new byte[i != packageCount + (-1) ? 256 : lastPackageSize];
                if (i != packageCount - 1) {
                    System.arraycopy(content, i * 256, chunk, 0, 256);
                } else {
                    System.arraycopy(content, i * 256, chunk, 0, lastPackageSize);
                }
                packages.add(PackageUtil.createFirmwareChunk(chunk));
            }
            this.firmwarePackages = packages;
            // Only the start package goes out here; chunks follow once the device answers 0x81.
            BtPackage upgradeStart = PackageUtil.createUpgradeStart();
            RsLog.logPanController("开始固件升级，先擦出固件");
            sendPackage(upgradeStart);
        } catch (IOException e) {
            e.printStackTrace();
            this.callBack.onFirmwareResult(false, new RsException(-10001, e.getMessage(), e));
        }
    }

    /**
     * Receives results from handleReply, the rotation timer and the firmware chain; calls come
     * from whichever path produced the result.
     */
    public interface CallBack {
        void onBatteryLevel(float level);

        void onFirmwareProgress(float progress);

        void onFirmwareResult(Boolean success, RsException exception);

        void onRotationFinished(boolean completed);

        void onRotationResult(boolean success, int index, String message);

        void onRotationStarted();

        void onRotationTimeout(int index, Exception exception);

        void onVersionInfo(PanVerInfo info);
    }
}
