/*
 * Runs an Android BLE central that scans for peripherals, opens a GATT link, unlocks the
 * peripheral with an encrypted exchange and then sends AT-style text commands and routes the text
 * replies. A connect call resets session state and starts connectGatt; the GATT callback then asks
 * for a larger MTU, discovers services, picks a write and a notify characteristic, and writes
 * sendPasswordInfo. The first notification must pass verifyEncrypted; the code then writes
 * "$OpenFscAtEngine$" and reports the device as connected only when "$OK,Opened$" comes back.
 * Later notifications go to the OTA callback if one is set, else to the network callback if one is
 * set, else to the UI callback. Timers all run on one main-looper Handler. Callers must call
 * getInstance(Context), initialize and setCallbacks before they scan or connect.
 */
package com.brinovia.wifi.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.brinovia.encrypted.controler.FscEncryptApi;
import com.brinovia.encrypted.controler.FscEncryptApiImp;
import com.brinovia.wifi.bean.BluetoothDeviceWrapper;
import com.brinovia.wifi.bean.FeasyBeacon;
import com.brinovia.wifi.utils.LogUtil;
import com.brinovia.wifi.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton holding the state for one connection at a time; every field is shared by the scan,
 * GATT and handler callbacks.
 */
public class FscBleCentralApiImp implements FscBleCentralApi {


    private static final String TAG = "FscBleCentralApiImp";

    /**
     * IP验证规则
     */
    private String ipRegex = "((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))";


    /**
     * BLE扫描时长默认时间
     */
    private final int SCAN_TIME_OUT = 15 * 1000;

    /**
     * Created lazily by either getInstance overload.
     */
    private static FscBleCentralApiImp instance = null;

    /**
     * 蓝牙管理
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Obtained once in initialize and used only to reach the adapter.
     */
    private BluetoothManager mBluetoothManager;

    /**
     * Set in initialize; supplies the bytes for the first write and checks the first notification.
     */
    private FscEncryptApi mBrinoviaApiImp;
    /**
     * Static, so whichever getInstance(Context) call ran last supplies the context for connectGatt
     * and initialize.
     */
    private static Context mContext;

    /**
     * BLE中心接口
     */
    private FscBleCentralCallbacks mUiCallback;
    /**
     * When set, OTA replies take priority over every other reply route in onCharacteristicChanged.
     */
    private FscOtaCentralCallbacks mOtaCentralCallbacks;
    /**
     * Used only while no OTA callback is set; cleared on success, on timeout and on disconnect.
     */
    private FscNetworkCentralCallbacks mFscNetworkCentralCallbacks;

    /**
     * Becomes true on "$OK,Opened$"; atCommandOut disconnects while it is still false.
     */
    private boolean isAtCommand = false;

    /**
     * 扫描时的回调
     */
    private ScanSettings mScanSettings;
    /**
     * Built only on API 21 and later; older devices report results through mDeviceFoundCallback.
     */
    private ScanCallback mScanCallback;


    /**
     * Private so instances come only from getInstance; on API levels below 21 both scan fields
     * stay null.
     */
    private FscBleCentralApiImp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    BluetoothDevice device = result.getDevice();
                    int rssi = result.getRssi();
                    byte[] scanRecord = result.getScanRecord().getBytes();
                    FeasyBeacon beacon;
                    // The wrapper is built before parsing, so a parse failure still leaves a
                    // device to report.
                    BluetoothDeviceWrapper bluetoothDeviceWrapper = new BluetoothDeviceWrapper(device, rssi);
                    try {
                        beacon = Utils.getBeacon(scanRecord);
                        if (beacon != null) {
                            bluetoothDeviceWrapper.setBeacon(beacon);
                        }
                        // Beacon and location fields are optional: if Utils throws, the exception
                        // is printed and the wrapper goes out without them.
                        bluetoothDeviceWrapper.setLocationName(Utils.getLocationName(scanRecord));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs for every result, so mUiCallback must be set through setCallbacks
                        // before scanning starts.
                        mUiCallback.blePeripheralFound(bluetoothDeviceWrapper, rssi, scanRecord);
                    }
                }
            };
            // A report delay of 0 delivers each result at once through onScanResult, not in
            // batches.
            mScanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();
        }
    }

    /**
     * Calls the non-public refresh method of BluetoothGatt by reflection; any failure, including
     * the method not existing, is only printed.
     */
    private static void bluetoothGattRefresh(BluetoothGatt mBluetoothGatt) {
        try {
            Method localMethod = mBluetoothGatt.getClass().getMethod(
                    "refresh");
            ((Boolean) (localMethod.invoke(mBluetoothGatt, new Object[0])))
                    .booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final teardown once reconnects are used up or the link drops for another status: it stops
     * the connect timer, refreshes and closes the GATT object, and clears mBluetoothDevice so
     * isConnect turns false, then tells the UI.
     */
    private void closeBluetooth(BluetoothGatt gatt) {
        isPinError = false;
        isBeacon = false;
        sHandler.removeCallbacks(mOnConnectTimeoutCallback);
        bluetoothGattRefresh(gatt);
        close(gatt);
        take = null;
        mWriteCharacteristic = null;
        mBluetoothDevice = null;
        mUiCallback.blePeripheralDisconnected(gatt, gatt.getDevice(),isPinError);
    }

    /**
     * 获取被发现的蓝牙设备相应的服务和特征属性
     *
     * @param gatt
     * @param service
     */
    private void getBrinoviaCharacteristic(BluetoothGatt gatt, BluetoothGattService service) {
        // Scans one service's characteristics; when several qualify, the last notify-capable and
        // the last write-capable ones win, and one characteristic with both bits can fill both
        // roles. Nothing is stored unless the service has both kinds.
        BluetoothGattCharacteristic writeCharacteristic = null;
        BluetoothGattCharacteristic notifyCharacteristic = null;
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            if (characteristic != null) {
                try {
                    int charaProp = characteristic.getProperties();
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0x00) {
                        notifyCharacteristic = characteristic;
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0x00) {
                        writeCharacteristic = characteristic;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        // The notify descriptor write is issued first; mWriteCharacteristic is assigned only after
        // that request.
        if (writeCharacteristic != null && notifyCharacteristic != null) {
            updateGattDescriptor(gatt, notifyCharacteristic, true,
                    (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
            mWriteCharacteristic = writeCharacteristic;
        }
    }

    /**
     * 获取类的单例模式
     *
     * @return
     */
    public static FscBleCentralApiImp getInstance() {
        // Does not set mContext, so initialize only works after some getInstance(Context) call.
        if (instance == null) {
            instance = new FscBleCentralApiImp();
        }
        return instance;
    }

    /**
     * Overwrites the static context on every call, even when the instance already exists.
     */
    public static FscBleCentralApiImp getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new FscBleCentralApiImp();
        }
        return instance;
    }

    /**
     * 从当前连接的设备获取支持的服务和特征值
     *
     * @param gatt
     */
    private void getSupportedServices(BluetoothGatt gatt) {
        // Prefers the fixed service with its fixed write and notify UUIDs; only without that
        // service does it test every service's characteristic properties.
        BluetoothGattService perfertService = gatt.getService(SERVER_UUID);
        if (perfertService == null) {
            for (BluetoothGattService eachService : gatt.getServices()) {
                if (eachService == null) {
                    continue;
                } else {
                    String uuid = eachService.getUuid().toString();
                    // The canonical UUID string keeps its 16-bit short part at characters 4 to 8,
                    // e.g. "0000180a-0000-1000-8000-00805f9b34fb" gives "180a", and that service
                    // is skipped.
                    String newId = uuid.substring(4, 8).toLowerCase(Locale.ROOT);
                    if ("180a".equals(newId)) {
                        continue;
                    }
                }
                // Each service that qualifies overwrites the choice, so the last one in discovery
                // order wins.
                getBrinoviaCharacteristic(gatt, eachService);
            }
        } else {
            // getCharacteristic returns null when the UUID is absent; onServicesDiscovered then
            // sees no write characteristic and disconnects.
            mWriteCharacteristic = perfertService
                    .getCharacteristic(WRITE_CHARA_UUID);
            updateGattDescriptor(
                    gatt,
                    perfertService.getCharacteristic(NOTIFY_CHARA_UUID),
                    true, (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
        }

    }

    /**
     * Reads BluetoothGatt's private mDeviceBusy field by reflection; if the field is missing or
     * cannot be read, it throws, and callers fall back to a fixed 100 ms sleep.
     */
    private boolean isDeviceBusy() throws IllegalAccessException, NoSuchFieldException {
        Field dev_busy = mBluetoothGatt.getClass().getDeclaredField("mDeviceBusy");
        dev_busy.setAccessible(true);
        return (boolean) dev_busy.get(mBluetoothGatt);
    }

    /**
     * Every timer here (scan stop, connect timeout, AT timeout, IP polling, network and OTA
     * failure) is posted to this main-thread handler, and removeCallbacks cancels them.
     */
    private final Handler sHandler = new Handler(Looper.getMainLooper());

    private void logInfoIfCompile(Object msg) {
        LogUtil.i(TAG, msg.toString());
    }

    private final UUID SERVER_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final UUID NOTIFY_CHARA_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private final UUID WRITE_CHARA_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Client configuration descriptor; updateGattDescriptor writes only descriptors with this
     * UUID.
     */
    private final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 连接外围设备的字符属性
     */
    private BluetoothGattCharacteristic mWriteCharacteristic = null;

    /**
     * Replaced on every connect and reconnect; send, writeCharacteristic and disconnect all act on
     * the newest one.
     */
    private BluetoothGatt mBluetoothGatt;

    public Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };
    /**
     * With the check "connectCount <= maxConnectCount" and a count starting at 0, reconnects run
     * at counts 0 through 5, giving six tries before closeBluetooth.
     */
    private final int maxConnectCount = 5;
    private int connectCount;
    /**
     * Non-null from connectGatt until closeBluetooth; reconnects reuse it and isConnect reads it.
     */
    private BluetoothDevice mBluetoothDevice;

    /** 蓝牙是否连接上产品beacon */
    private boolean isBeacon = false;
    /**
     * Written to the peripheral first after discovery; connect sets it to the generic payload, the
     * two-argument connect to the beacon payload.
     */
    private byte[] sendPasswordInfo;
    /**
     * Null until the first notification passes verifyEncrypted; while null, every notification is
     * handled as the reply to the first write.
     */
    private String receivePasswordInfo;


    /** 是否是pin码错误 */
    private boolean isPinError = false;

    /**
     * Resets per-connection state, closes any earlier GATT object and opens a direct (autoConnect
     * false) link, forcing LE transport on API 23 and later.
     */
    @SuppressLint("MissingPermission")
    public void connectGatt(BluetoothDevice device) {
        try {
            take = new byte[0];
            connectCount = 0;
            isAtCommand = false;
            receivePasswordInfo = null;
            // Removes a timeout left from an earlier connection so it cannot disconnect this one.
            sHandler.removeCallbacks(mOnConnectTimeoutCallback);
            close(mBluetoothGatt);
            mBluetoothGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    device.connectGatt(mContext, false, mBleCallback, BluetoothDevice.TRANSPORT_LE) : device.connectGatt(mContext, false, mBleCallback);
            // An exception from connectGatt is only printed, leaving the counters reset but
            // mBluetoothDevice not updated.
            mBluetoothDevice = device;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects when run; for beacon connections it clears isPinError first. Every connection
     * state change removes it.
     */
    public Runnable runnable = () -> {
        if(isBeacon) {
            isPinError = false;
        }
        disconnect();
    };

    /**
     * Asks for the IP and re-posts itself every second until setNetwork's success path, mRunnable,
     * disconnect or a disconnected state removes it.
     */
    public Runnable r = new Runnable() {
        @Override
        public void run() {
            getIp();
            sHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Posted 60 s after the OTA command is sent; reports failure once and clears the callback so
     * later replies take the other routes.
     */
    public Runnable otaFailRunnable = () -> {
        if (mOtaCentralCallbacks != null) {
            mOtaCentralCallbacks.onOtaFailure();
            mOtaCentralCallbacks = null;
        }
    };

    /**
     * Network timeout posted by setNetwork for 15 s: it stops the IP polling and reports failure
     * once.
     */
    public Runnable mRunnable = () -> {
        sHandler.removeCallbacks(r);
        if (mFscNetworkCentralCallbacks != null) {
            mFscNetworkCentralCallbacks.failure();
            mFscNetworkCentralCallbacks = null;
        }
    };

    @SuppressLint("MissingPermission")
    public void close(BluetoothGatt gatt) {
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * Holds mtu minus the 3-byte ATT header, e.g. an MTU of 185 gives 182.
     */
    private int maxPackgeSize = 0;   //设置默认包长度

    /**
     * Reset to an empty array on each connect and set to null at teardown.
     */
    private byte[] take = new byte[0];

    /**
     * 扫描蓝牙回调接口
     */
    private final BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Pre-API-21 scan path; like onScanResult, it reports the device in finally, even when
            // beacon parsing fails.
            BluetoothDeviceWrapper bluetoothDeviceWrapper = new BluetoothDeviceWrapper(device, rssi);
            FeasyBeacon beacon;
            try {
                beacon = Utils.getBeacon(scanRecord);
                if (beacon != null) {
                    bluetoothDeviceWrapper.setBeacon(beacon);
                }
                bluetoothDeviceWrapper.setLocationName(Utils.getLocationName(scanRecord));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mUiCallback.blePeripheralFound(bluetoothDeviceWrapper, rssi, scanRecord);
            }
        }
    };


    /**
     * 用于接收蓝牙设备的连接状态
     */
    private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {

        // Runs on a background thread because it sleeps: it polls the busy flag every 6 ms, or
        // waits 100 ms if reflection fails, then writes whatever value the characteristic
        // currently holds.
        private void writeCharacteristicAfterBusy() {
            try {
                while (isDeviceBusy()) {
                    Thread.sleep(6);
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            writeCharacteristic(mWriteCharacteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Decoded with the platform default charset; the raw bytes are passed on separately
            // where needed.
            String recieverDataStr = new String(characteristic.getValue());
            String logMessage = "onCharacteristicChanged: 收到数据 " + recieverDataStr;

            // The first notification after connect is the reply to sendPasswordInfo; if it
            // verifies, the code stores it, starts the 5 s AT timeout and asks the peripheral to
            // open its AT engine, and otherwise disconnects.
            if (receivePasswordInfo == null) {
                if (mBrinoviaApiImp.verifyEncrypted(characteristic.getValue())) {
                    receivePasswordInfo = recieverDataStr;
                    sHandler.postDelayed(atCommandOut, 5000);
                    mWriteCharacteristic.setValue("$OpenFscAtEngine$");
                    writeCharacteristic(mWriteCharacteristic);
                } else {
                    disconnect();
                }
                // The reply to the first write never reaches the UI.
                return;
            }
            // Exact match only; the UI sees blePeripheralConnected here, not when the GATT link
            // comes up.
            if ("$OK,Opened$".equals(recieverDataStr)) {
                isAtCommand = true;
                mUiCallback.blePeripheralConnected(gatt, gatt.getDevice());
                return;
            }


            /**
             * 获取接收到的数据  格式转换后还给调用者
             */
            String receiverDataHex = toHexString(characteristic.getValue());

            // OTA replies are checked first, then network replies, and only when neither callback
            // is set does data reach the UI.
            if (mOtaCentralCallbacks != null) {
                if (recieverDataStr.contains("+LIP=")) {
                    String ip = recieverDataStr.split("=")[1].split("\r\n")[0];
                    if (!ip.equals("0.0.0.0")) {
                        String s = "onCharacteristicChanged otaName ->" + otaName;
                        if (otaName.matches(ipRegex)) {
                            ota(otaName);
                        } else {
                            otaDFU(otaName);
                        }
                        mOtaCentralCallbacks.onOtaStartConfig();
                        // The return keeps the callback attached so the later $PROGRESS and $OTA
                        // replies still come here.
                        sHandler.postDelayed(otaFailRunnable, 60000);
                        return;
                    } else {
                        // Falls through so the callback is cleared below; the OTA command is never
                        // sent.
                        mOtaCentralCallbacks.onOtaNetworkIsNotConfigured();
                    }
                } else if (recieverDataStr.contains("$OTA=1")) {
                    sHandler.removeCallbacks(otaFailRunnable);
                    mOtaCentralCallbacks.onOtaSuccess();
                } else if (recieverDataStr.contains("$OTA=0")) {
                    sHandler.removeCallbacks(otaFailRunnable);
                    mOtaCentralCallbacks.onOtaFailure();
                } else if (recieverDataStr.contains("$PROGRESS")) {
                    // Passes the text after "=" up to the line end, e.g. "$PROGRESS=40\r\n" gives
                    // "40".
                    mOtaCentralCallbacks.onOtaProgress(recieverDataStr.split("=")[1].split("\r\n")[0]);
                    return;
                } else {
                    // While OTA is active, any other reply is dropped and not passed to the UI.
                    return;
                }

                // Reached after success, failure or an unconfigured network, so one OTA session
                // reports at most one final result.
                mOtaCentralCallbacks = null;
            } else if (mFscNetworkCentralCallbacks != null) {
                // While the network callback waits, only a "+LIP=" reply with a non-zero address
                // ends the wait; any other reply is dropped.
                if (recieverDataStr.contains("+LIP=")) {
                    String ip = recieverDataStr.split("=")[1].split("\r\n")[0];
                    if (!ip.equals("0.0.0.0")) {
                        sHandler.removeCallbacks(r);
                        sHandler.removeCallbacks(mRunnable);
                        mFscNetworkCentralCallbacks.success(ip);
                        mFscNetworkCentralCallbacks = null;
                    }
                }
            } else {
                /**
                 * 根据所需要获取的数据格式对数据进行分析
                 */
                if (recieverDataStr.contains("+LIP=")) {
                    // In the UI branch both the IP and the version are parsed from "key=value\r\n"
                    // text.
                    String ip = recieverDataStr.split("=")[1].split("\r\n")[0];
                    mUiCallback.ipInformation(ip);
                } else if (recieverDataStr.contains("+VER")) {
                    String ver = recieverDataStr.split("=")[1].split("\r\n")[0];
                    mUiCallback.versionInformation(ver);
                }

                /**
                 * 返回字符串以及十六进制
                 */
                mUiCallback.packetReceived(gatt.getDevice(),
                        recieverDataStr, receiverDataHex, characteristic.getValue());
            }
        }

        // Echoes each completed write to the UI whatever its status, including the first write and
        // "$OpenFscAtEngine$" as well as AT commands.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String receiverDataHex = toHexString(characteristic.getValue());
            mUiCallback.packetSend(gatt.getDevice(), characteristic.getStringValue(0),
                    receiverDataHex, characteristic.getValue());
        }

        // The 200 ms delay spaces the close and the new connect attempt.
        private void closeAndReconnect(BluetoothGatt gatt) {
            close(gatt);
            sHandler.postDelayed(() -> reconnect(gatt), 200);
        }

        // Shares connectCount with the status-22 path; only connectGatt resets it.
        private void reconnect(BluetoothGatt gatt) {
            if (connectCount <= maxConnectCount) {
                connectCount++;
                mBluetoothGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mBluetoothDevice.connectGatt(mContext, false, mBleCallback, BluetoothDevice.TRANSPORT_LE) : mBluetoothDevice.connectGatt(mContext, false, mBleCallback);
            } else {
                // Once the tries are used up, the session ends and the UI is told.
                closeBluetooth(gatt);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Any state change cancels a pending runnable so it cannot disconnect the new state.
            sHandler.removeCallbacks(runnable);
            logInfoIfCompile("status: " + status + ",newState: " + newState);
            String s = "status: " + status + ",newState: " + newState;

            // 133: GATT_ERROR
            if (status == 133) {
                // GATT objects that report status 133 are closed at once, before the connected or
                // disconnected handling below.
                gatt.close();
            }

            // On API 21 and later it asks for an MTU of 185, and onMtuChanged starts discovery;
            // older devices go straight to discovery.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gatt.requestMtu(185);
                } else {
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // A dropped link ends any IP polling, network timeout and OTA or network session
                // before the code decides whether to reconnect.
                sHandler.removeCallbacks(r);
                sHandler.removeCallbacks(mRunnable);
                mOtaCentralCallbacks = null;
                mFscNetworkCentralCallbacks = null;
                try {
                    // Status 133 reconnects through a posted closeAndReconnect; status 22
                    // reconnects at once; any other status tears the session down.
                    if (status == 133) {
                        sHandler.post(() -> closeAndReconnect(gatt));
                    } else if (status == 22) {
                        // 22: 连接被本机终止，尝试重连
                        close(gatt);
                        // Same limit as reconnect: six tries in total across both paths.
                        if (connectCount <= maxConnectCount) {
                            connectCount++;
                            mBluetoothGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mBluetoothDevice.connectGatt(mContext, false, mBleCallback, BluetoothDevice.TRANSPORT_LE) : mBluetoothDevice.connectGatt(mContext, false, mBleCallback);
                        } else closeBluetooth(gatt);
                    } else {
                        closeBluetooth(gatt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Discovery starts whatever the status, and the payload size is the reported MTU minus 3,
        // e.g. 185 gives 182.
        @SuppressLint("MissingPermission")
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            gatt.discoverServices();
            maxPackgeSize = mtu - 3;
        }

        // A failed discovery does nothing, so no connect timeout is posted for that attempt.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                getSupportedServices(gatt);
                // Without a write characteristic the exchange cannot start, so the link is
                // dropped.
                if (mWriteCharacteristic == null) {
                    disconnect();
                    return;
                }
                mWriteCharacteristic.setValue(sendPasswordInfo);

                // Gives the peripheral 6 s to send a reply that verifies;
                // mOnConnectTimeoutCallback disconnects otherwise.
                sHandler.postDelayed(mOnConnectTimeoutCallback, 6000);
                // The busy wait on this thread lets the descriptor write issued during discovery
                // finish before the first write.
                new Thread(() -> writeCharacteristicAfterBusy()).start();
            }

        }

    };

    /**
     * Formats each byte as two uppercase hex digits plus a space, e.g. {0x0a, (byte) 0xff} gives
     * "0A FF " with a trailing space.
     */
    private static String toHexString(byte[] ba) {
        StringBuilder str = new StringBuilder(ba.length);
        for (byte b : ba) {
            str.append(String.format("%02x ", b).toUpperCase());
        }
        return str.toString();
    }

    /**
     * 写入蓝牙数据的最底层
     *
     * @param characteristic
     */
    @SuppressLint("MissingPermission")
    private void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Quietly does nothing without a GATT object or characteristic; if writeCharacteristic
        // throws, the link is dropped.
        if (mBluetoothGatt == null || characteristic == null)
            return;
        try {
            mBluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    /**
     * 对服务通知进行属性更新
     *
     * @param gatt
     * @param characteristic
     * @param enabled
     * @param bs
     */
    @SuppressLint("MissingPermission")
    private void updateGattDescriptor(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled, byte[] bs) {
        // Notifications are enabled locally first. Then the given value is written to the client
        // configuration descriptor alone, since the stack takes one descriptor write at a time.
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            return;
        }
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        // Without descriptors, notifications are only enabled locally.
        if (descriptors == null || descriptors.size() <= 0) {
            return;
        }
        BluetoothGattDescriptor descriptor;
        for (BluetoothGattDescriptor eachDescriptor : descriptors) {
            if (!CLIENT_CONFIG_UUID.equals(eachDescriptor.getUuid())) {
                continue;
            }
            descriptor = eachDescriptor;
            descriptor.setValue(bs);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 非法接入蓝牙超时回调
     */
    @Keep
    public Runnable mOnConnectTimeoutCallback = new Runnable() {
        @Override
        public void run() {
            /** 如果已收到校验回复则不做任何操作 */
            if (receivePasswordInfo != null) {
                return;
            }
            // No reply verified within 6 s of the first write, so the link is dropped.
            disconnect();
        }
    };

    /**
     * 发送AT指令消息延迟一定时间没有回复
     */
    private final Runnable atCommandOut = new Runnable() {
        @Override
        public void run() {
            // Runs 5 s after "$OpenFscAtEngine$"; once "$OK,Opened$" has set isAtCommand it does
            // nothing.
            if (!isAtCommand) {
                disconnect();
            }
        }
    };

    /**
     * Calls the non-public removeBond by reflection; failures are only printed.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * scanRecord is used as the device address for getRemoteDevice; the connection uses the
     * generic encrypted payload and is not a beacon connection.
     */
    @Override
    public boolean connect(String scanRecord) {
        isBeacon = false;
        sendPasswordInfo = mBrinoviaApiImp.getEncrypted();
        connectGatt(mBluetoothAdapter.getRemoteDevice(scanRecord));
        // Always returns true; the link result comes later through the callbacks.
        return true;
    }

    /**
     * A null password skips all checks; otherwise it must parse as an Integer and have 1 to 6
     * characters. "123456" passes, "12a" and "1234567" fail, and "-12" parses with length 3 and
     * passes.
     */
    @Override
    public boolean connect(String deviceAddress, String password) {
        if (password != null) {
            try {
                Integer.valueOf(password);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            int length = password.length();
            if (length == 0 || length > 6) {
                return false;
            }
        }

        isBeacon = true;
        sendPasswordInfo = mBrinoviaApiImp.getBeaconEncrypted(deviceAddress, password);
        connectGatt(mBluetoothAdapter.getRemoteDevice(deviceAddress));
        return true;
    }

    /**
     * A null argument is replaced by a new FscBleCentralCallbacksImp, so mUiCallback is never left
     * null after this call.
     */
    @Override
    public void setCallbacks(FscBleCentralCallbacks uiCallback) {
        if (uiCallback == null) {
            mUiCallback = new FscBleCentralCallbacksImp();
        } else {
            mUiCallback = uiCallback;
        }
    }

    /**
     * Only asks for the disconnect; teardown or reconnect happens when onConnectionStateChange
     * reports the new state. Pending AT, disconnect, polling and network timers are cancelled, and
     * the OTA and network callbacks are dropped.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        sHandler.removeCallbacks(atCommandOut);
        sHandler.removeCallbacks(runnable);
        sHandler.removeCallbacks(r);
        sHandler.removeCallbacks(mRunnable);
        mOtaCentralCallbacks = null;
        mFscNetworkCentralCallbacks = null;
    }

    /**
     * Asks the adapter to turn Bluetooth on and returns its answer.
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean enabled() {
        return mBluetoothAdapter.enable();
    }

    @Override
    public boolean isBtEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * True from connectGatt until closeBluetooth, so it is already true while the link and unlock
     * exchange are still in progress.
     */
    @Override
    public boolean isConnect() {
        return mBluetoothDevice != null;
    }

    /**
     * Returns true even when no write characteristic exists and the data is dropped; inside the
     * lambda, "this" is the singleton, so every send locks on the same object.
     */
    @Override
    public boolean send(byte[] data) {
        if (mWriteCharacteristic != null) {
            // Each call starts its own thread and sets the value there. The threads take turns,
            // so each value is written before the next one is set.
            new Thread(() -> {
                synchronized (this) {
                    mWriteCharacteristic.setValue(data);
                    try {
                        // Same wait as writeCharacteristicAfterBusy: 6 ms polls on the busy flag,
                        // or one 100 ms sleep if reflection fails.
                        while (isDeviceBusy()) {
                            Thread.sleep(6);
                        }
                    } catch (Exception e) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    writeCharacteristic(mWriteCharacteristic);
                }
            }).start();
        }
        return true;
    }

    /**
     * Does nothing unless getInstance(Context) has set mContext; the adapter then stays null and
     * later calls that use it fail.
     */
    @Override
    public void initialize() {
        if (mContext != null) {
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            }
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }
            mBrinoviaApiImp = FscEncryptApiImp.getInstance();
        }
    }

    /**
     * Only stores the callback and name and asks for the IP; the "+LIP=" reply in
     * onCharacteristicChanged sends the actual OTA command.
     */
    @Override
    public void startOTA(String otaName, FscOtaCentralCallbacks otaCentralCallbacks) {
        mOtaCentralCallbacks = otaCentralCallbacks;
        this.otaName = otaName;
        getIp();
    }

    private String otaName;

    /**
     * Cancels any pending stop first, so a repeated call restarts the timer. A timeout of 0 uses
     * the 15 s default; other values are milliseconds.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void startScan(Long timeout) {
        if (stopScanRunnable != null) {
            sHandler.removeCallbacks(stopScanRunnable);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter.getBluetoothLeScanner().startScan(null, mScanSettings, mScanCallback);
        } else {
            mBluetoothAdapter.startLeScan(mDeviceFoundCallback);
        }

        if (timeout != 0) {
            sHandler.postDelayed(stopScanRunnable, timeout);
        } else {
            sHandler.postDelayed(stopScanRunnable, SCAN_TIME_OUT);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void stopScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // The scanner can be null, for example while the adapter is off, so it is checked
            // before stopping.
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(mScanCallback);
            }
        } else {
            mBluetoothAdapter.stopLeScan(mDeviceFoundCallback);
        }
        if (stopScanRunnable != null) {
            sHandler.removeCallbacks(stopScanRunnable);
        }
    }

    /**
     * Sends the same command as getVer; the "+VER" reply arrives later through
     * onCharacteristicChanged.
     */
    @Override
    public void getVersion() {
        send(("AT+VER" + "\r\n").getBytes());

    }

    @Override
    public void reset() {
        send(("AT+RESTORE" + "\r\n").getBytes());

    }

    @Override
    public void setReboot() {
        send(("AT+REBOOT" + "\r\n").getBytes());

    }

    /**
     * The "+LIP=" reply goes to whichever flow is active: OTA, network setup or the UI.
     */
    @Override
    public void getIp() {
        send(("AT+LIP" + "\r\n").getBytes());

    }

    @Override
    public void getMac() {
        send(("AT+MAC" + "\r\n").getBytes());

    }

    @Override
    public void getVer() {
        send(("AT+VER" + "\r\n").getBytes());
    }

    @Override
    public void getDhcp() {
        send(("AT+DHCP" + "\r\n").getBytes());
    }

    /**
     * Sends "AT+DHCP=1" for true and "AT+DHCP=0" for false.
     */
    @Override
    public void setDhcp(@NotNull boolean isDhcp) {
        if (isDhcp) {
            send(("AT+DHCP=1" + "\r\n").getBytes());
        } else {
            send(("AT+DHCP=0" + "\r\n").getBytes());
        }
    }

    /**
     * The address is sent as given; it is not checked against ipRegex.
     */
    @Override
    public void setIp(@NotNull String ip) {
        send(("AT+SIP=" + ip + "\r\n").getBytes());

    }

    @Override
    public void setMask(String mask) {
        send(("AT+MASK=" + mask + "\r\n").getBytes());
    }

    @Override
    public void setGw(String gw) {
        send(("AT+GW=" + gw + "\r\n").getBytes());

    }

    @Override
    public void setDns(String dns) {
        send(("AT+DNS=" + dns + "\r\n").getBytes());

    }

    /**
     * An empty password sends only the SSID; "home" with "pw" gives "AT+RAP=home,pw\r\n". It then
     * restarts IP polling one second later and a 15 s failure timer, and the first non-zero IP
     * reply ends both.
     */
    @Override
    public void setNetwork(String ssid, String password, FscNetworkCentralCallbacks fscNetworkCentralCallbacks) {
        mFscNetworkCentralCallbacks = fscNetworkCentralCallbacks;
        if (password.isEmpty()) {
            send(("AT+RAP=" + ssid + "\r\n").getBytes());
        } else {
            send(("AT+RAP=" + ssid + "," + password + "\r\n").getBytes());
        }
        sHandler.removeCallbacks(r);
        sHandler.removeCallbacks(mRunnable);
        sHandler.postDelayed(r, 1000);
        sHandler.postDelayed(mRunnable, 15000);
    }


    /**
     * Like the setters after it, sends one AT line with the value exactly as given, with no reply
     * tracking.
     */
    @Override
    public void setKey(String key) {
        send(("AT+KEY=" + key + "\r\n").getBytes());

    }

    @Override
    public void setCert(String cert) {
        send(("AT+CERT=" + cert + "\r\n").getBytes());

    }

    @Override
    public void setBroker(String broker) {
        send(("AT+BROKER=" + broker + "\r\n").getBytes());

    }

    @Override
    public void setTopic(String topic) {
        send(("AT+TOPIC=" + topic + "\r\n").getBytes());

    }

    @Override
    public void setPort(String port) {
        send(("AT+PORT=" + port + "\r\n").getBytes());

    }

    /**
     * The port is fixed at 8082, and the name passed in is put in the command as an IP address.
     */
    private void ota(String ip) {
        String s = "ota ip -> " + ip;
        send(("AT+OTA=0," + ip + ",8082" + "\r\n").getBytes());
    }

    /**
     * Used when otaName is not an IPv4 address; the name is sent as given.
     */
    private void otaDFU(String dfuName) {
        String s = "otaDFU dfuName -> " + dfuName;
        send(("AT+OTA=" + dfuName + "\r\n").getBytes());
    }

}
