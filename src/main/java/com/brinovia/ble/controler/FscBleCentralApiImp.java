/*
 * Drives a single BLE GATT connection from one shared instance. Scan results and connection events
 * go to the FscBleCentralCallbacks set through setCallbacks. connect opens a GATT client whose
 * callback object discovers services, picks the write and notify characteristics, and only then
 * reports the device as connected. send splits data into packets in sendQueue and writes them one
 * at a time, with each onCharacteristicWrite reporting progress and starting the next packet.
 * While the notify descriptor is being written, writing stays true, so queued packets wait until
 * onDescriptorWrite resumes them. initialize must run after getInstance, because scanning and
 * connecting do nothing while the adapter is null.
 */
package com.brinovia.ble.controler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.brinovia.common.bean.ConnectType;
import com.brinovia.common.bean.FscDevice;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * BLE 中心设备：扫描、连接、收发数据（Android BLE API）。
 * 优先使用 fff0 服务的 fff1(通知)/fff2(写)特征，没有时按特征属性查找。
 */
@SuppressLint("MissingPermission")
public class FscBleCentralApiImp {
    private static final String TAG = "FscBleCentralApiImp";

    private static final UUID SERVER_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHARA_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHARA_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor: writing ENABLE_NOTIFICATION_VALUE to it
     * makes the peripheral send notifications for its characteristic.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // 每次写入的最大字节数（默认 MTU 23 减去 3 字节头）
    private static final int PACKET_SIZE = 20;

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static FscBleCentralApiImp instance;
    /**
     * Application context from the latest getInstance call; it is used for system services and
     * connectGatt.
     */
    private static Context mContext;

    /**
     * Null until initialize succeeds; startScan then returns at once and connect returns false.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Starts with only the interface's empty defaults, so events that arrive before setCallbacks
     * are dropped.
     */
    private FscBleCentralCallbacks mCallbacks = new FscBleCentralCallbacks() {
    };
    private boolean showLog = false;
    /**
     * True from a started scan until stopScan or a scan failure; startScan uses it to stop the
     * running scan before starting again.
     */
    private boolean scanning = false;

    /**
     * Current GATT client. connect replaces it, and it is cleared when its own connection reports
     * disconnected.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Target of send, set by findCharacteristics after service discovery; until then send returns
     * false.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Set only after service discovery succeeds, so isConnected stays false while connecting and
     * discovering.
     */
    private String mConnectedAddress;
    /**
     * Packets of at most PACKET_SIZE bytes; the queue also serves as the lock for writing,
     * enablingNotify, sendTotal and sendDone.
     */
    private final ArrayDeque<byte[]> sendQueue = new ArrayDeque<>();
    /**
     * True while a packet or the notify descriptor write is in flight; new data then only joins
     * the queue.
     */
    private boolean writing = false;
    /**
     * Marks that writing was raised for the descriptor write, so only that onDescriptorWrite
     * restarts the queue.
     */
    private boolean enablingNotify = false;
    /**
     * Bytes queued and bytes acknowledged since the queue was last idle; their ratio gives the
     * progress percentage.
     */
    private int sendTotal = 0;
    private int sendDone = 0;

    private FscBleCentralApiImp() {
    }

    /**
     * The application context is taken even when an activity is passed; the context is updated on
     * every call, but the instance is built once.
     */
    public static FscBleCentralApiImp getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (instance == null) {
            instance = new FscBleCentralApiImp();
        }
        return instance;
    }

    /**
     * 获取蓝牙适配器，设备不支持蓝牙时返回 false
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return false;
        }
        mBluetoothAdapter = manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Log output starts off and is written at info level only after isShowLog(true).
     */
    public void isShowLog(boolean show) {
        this.showLog = show;
    }

    private void log(String msg) {
        if (showLog) {
            Log.i(TAG, msg);
        }
    }

    public void setCallbacks(FscBleCentralCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    /**
     * The same callback object is used for every scan, so stopScan can cancel the scan that
     * startScan began.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record passes null to the callback.
            byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            // A new FscDevice is built for each onScanResult call, so one peripheral can be
            // reported many times.
            mCallbacks.blePeripheralFound(new FscDevice(result.getDevice(), result.getRssi()), result.getRssi(), scanRecord);
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("scan failed " + errorCode);
            // A failed scan is reported through stopScan, the same event as a manual stop.
            scanning = false;
            mCallbacks.stopScan();
        }
    };

    public void startScan() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            log("startScan bluetooth not enabled");
            return;
        }
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        // Starting the same ScanCallback twice makes the second start fail, so a running scan is
        // stopped first.
        if (scanning) {
            scanner.stopScan(mScanCallback);
        }
        // Low-latency mode with zero report delay hands each result to onScanResult at once
        // instead of batching results.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build();
        // A null filter list reports every advertising device, not only those offering the fff0
        // service.
        scanner.startScan(null, settings, mScanCallback);
        scanning = true;
        mCallbacks.startScan();
    }

    public void stopScan() {
        // When Bluetooth is off the scanner is not touched, but the flag is still reset and the
        // listener is told.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
        }
        scanning = false;
        mCallbacks.stopScan();
    }

    public boolean connect(String address, boolean autoConnect) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Any earlier client is closed first, so this object holds at most one GATT connection.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address; that exception
        // is not caught here.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mWriteCharacteristic = null;
        mConnectedAddress = null;
        // TRANSPORT_LE forces an LE link on dual-mode devices. With autoConnect true the system
        // waits for the device to come in range rather than trying a direct connection.
        mBluetoothGatt = device.connectGatt(mContext, autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        log("connect " + address);
        // True only means the attempt started; the outcome arrives later through mGattCallback.
        return mBluetoothGatt != null;
    }

    /**
     * This only requests the disconnect; cleanup and close happen when onConnectionStateChange
     * reports disconnected.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * The comparison ignores case; a null address gives false.
     */
    public boolean isConnected(String address) {
        return mConnectedAddress != null && mConnectedAddress.equalsIgnoreCase(address);
    }

    /**
     * 按 20 字节分包依次写入，上一包写完后再写下一包
     */
    public boolean send(byte[] data) {
        // Returns false before discovery has set the write characteristic, and after a disconnect.
        if (mBluetoothGatt == null || mWriteCharacteristic == null || data == null) {
            return false;
        }
        synchronized (sendQueue) {
            // When the queue is idle, progress restarts for this data; when it is busy, the bytes
            // add to the running totals, so progress spans all sends queued meanwhile.
            if (!writing) {
                sendTotal = 0;
                sendDone = 0;
            }
            sendTotal += data.length;
            // Example: 45 bytes give packets [0,20), [20,40) and [40,45). Each packet is a copy,
            // so the caller may reuse the array.
            for (int i = 0; i < data.length; i += PACKET_SIZE) {
                sendQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
            }
            // Only the first packet is written here; onCharacteristicWrite starts each later one.
            if (!writing) {
                writeNext();
            }
        }
        return true;
    }

    /**
     * Writes the head of the queue; an empty queue or a lost connection marks the queue idle
     * instead.
     */
    private void writeNext() {
        synchronized (sendQueue) {
            byte[] packet = sendQueue.poll();
            if (packet == null || mBluetoothGatt == null || mWriteCharacteristic == null) {
                writing = false;
                return;
            }
            writing = true;
            mWriteCharacteristic.setValue(packet);
            // A false return means the write never started and no write callback will follow, so
            // the remaining packets are dropped and writing is cleared for the next send.
            if (!mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
                writing = false;
                sendQueue.clear();
            }
        }
    }

    /**
     * Gives two upper-case hex digits per byte with no separators; for example {0x0A, (byte) 0xFF}
     * gives "0AFF".
     */
    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02X", b));
        }
        return sb.toString();
    }

    private void findCharacteristics(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVER_UUID);
        BluetoothGattCharacteristic notify = null;
        // If fff0 exists, its characteristics are taken as they are, even when missing; the
        // property search runs only when fff0 is absent.
        if (service != null) {
            mWriteCharacteristic = service.getCharacteristic(WRITE_CHARA_UUID);
            notify = service.getCharacteristic(NOTIFY_CHARA_UUID);
        } else {
            // In the search, the first writable characteristic across all services wins and its
            // service is the one reported; the first notifying one may sit in a different service.
            for (BluetoothGattService each : gatt.getServices()) {
                for (BluetoothGattCharacteristic c : each.getCharacteristics()) {
                    int p = c.getProperties();
                    if (mWriteCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        mWriteCharacteristic = c;
                        service = each;
                    }
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = c;
                    }
                }
            }
        }
        // With no notify characteristic or no config descriptor, writing stays false, so sends
        // start at once.
        if (notify != null) {
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // 通知描述符写完之前先只排队，不写数据
                synchronized (sendQueue) {
                    sendTotal = 0;
                    sendDone = 0;
                    writing = true;
                    enablingNotify = true;
                }
                // If the descriptor write cannot start, no onDescriptorWrite will come, so the
                // hold on the queue is lifted here.
                if (!gatt.writeDescriptor(descriptor)) {
                    synchronized (sendQueue) {
                        writing = false;
                        enablingNotify = false;
                    }
                }
            }
        }
        // Reported only when a write characteristic was found; the service is fff0 or the service
        // holding the chosen write characteristic.
        if (service != null && mWriteCharacteristic != null) {
            mCallbacks.characteristicForService(gatt, gatt.getDevice().getAddress(), service, mWriteCharacteristic);
        }
    }

    /**
     * One callback object serves every connection; the gatt argument is the only way events are
     * told apart.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            log("onConnectionStateChange " + address + " status=" + status + " state=" + newState);
            // A link is not counted as connected until its services are discovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectedAddress = null;
                mWriteCharacteristic = null;
                synchronized (sendQueue) {
                    sendQueue.clear();
                    writing = false;
                    enablingNotify = false;
                }
                // Every disconnect is cleaned up, whatever its status.
                gatt.close();
                // The field is cleared only while it still holds this client, so a late event from
                // an older connection leaves a newer one alone.
                if (mBluetoothGatt == gatt) {
                    mBluetoothGatt = null;
                }
                mCallbacks.blePeripheralDisconnected(gatt, address, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            // Failed discovery disconnects, and the disconnect event then does the cleanup.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            mCallbacks.servicesFound(gatt, address, gatt.getServices());
            // Characteristics are set before the address and the connected event, so a listener
            // that reacts to blePeripheralConnected can send right away; its data still waits if
            // the notify descriptor write is pending.
            findCharacteristics(gatt);
            mConnectedAddress = address;
            mCallbacks.blePeripheralConnected(gatt, address, ConnectType.CONNECT);
        }

        // Resumes the queue on any status, but only for the descriptor write started by
        // findCharacteristics.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            boolean resume;
            synchronized (sendQueue) {
                resume = enablingNotify;
                enablingNotify = false;
            }
            if (resume) {
                writeNext();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // The text form decodes the bytes with the platform default charset.
            mCallbacks.packetReceived(gatt.getDevice().getAddress(),
                    value == null ? "" : new String(value), toHex(value), value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            mCallbacks.readResponse(gatt.getDevice().getAddress(), characteristic,
                    value == null ? "" : new String(value), toHex(value), value);
        }

        // Progress counts the bytes of the packet just written. Example: with 45 bytes queued, the
        // callbacks report 20*100/45 = 44, then 88, then 100 percent, using integer division. The
        // next packet follows whatever the status.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            int percentage;
            synchronized (sendQueue) {
                sendDone += value == null ? 0 : value.length;
                percentage = sendTotal == 0 ? 100 : sendDone * 100 / sendTotal;
            }
            mCallbacks.sendPacketProgress(gatt.getDevice().getAddress(), percentage, value);
            writeNext();
        }
    };
}
