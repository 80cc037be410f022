/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.EasyBLE, EasyBLEBuilder), which no registry serves:
 * scans with Android's BluetoothLeScanner (turning results into Devices through the DeviceCreator), keeps one
 * Connection per device address, and tells observers registered here (through the commons Observable)
 * about connection and GATT events.
 */
package cn.wandersnail.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import cn.wandersnail.ble.callback.ScanListener;
import cn.wandersnail.ble.util.Logger;
import cn.wandersnail.commons.observer.Observable;
import cn.wandersnail.commons.poster.MethodInfo;
import cn.wandersnail.commons.poster.PosterDispatcher;
import cn.wandersnail.commons.poster.ThreadMode;

public class EasyBLE {
    private static volatile EasyBLE instance;
    private static final long SCAN_PERIOD_MILLIS = 10000;

    Context context;
    private final DeviceCreator deviceCreator;
    private final Logger logger;
    private final ScanConfiguration scanConfiguration;
    private final Observable observable;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final List<ScanListener> scanListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning;

    private EasyBLE(EasyBLEBuilder builder) {
        deviceCreator = builder.deviceCreator;
        logger = builder.logger;
        scanConfiguration = builder.scanConfiguration == null ? new ScanConfiguration() : builder.scanConfiguration;
        observable = builder.observable != null ? builder.observable
                : new Observable(new PosterDispatcher(Executors.newCachedThreadPool(), ThreadMode.MAIN), false);
    }

    public static EasyBLE getInstance() {
        if (instance == null) {
            synchronized (EasyBLE.class) {
                if (instance == null) {
                    instance = new EasyBLE(new EasyBLEBuilder());
                }
            }
        }
        return instance;
    }

    public static EasyBLEBuilder getBuilder() {
        return new EasyBLEBuilder();
    }

    public static class EasyBLEBuilder {
        DeviceCreator deviceCreator;
        Logger logger;
        ScanConfiguration scanConfiguration;
        Observable observable;

        public EasyBLEBuilder setDeviceCreator(DeviceCreator deviceCreator) {
            this.deviceCreator = deviceCreator;
            return this;
        }

        public EasyBLEBuilder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public EasyBLEBuilder setScanConfiguration(ScanConfiguration scanConfiguration) {
            this.scanConfiguration = scanConfiguration;
            return this;
        }

        public EasyBLEBuilder setObservable(Observable observable) {
            this.observable = observable;
            return this;
        }

        public EasyBLE build() {
            synchronized (EasyBLE.class) {
                if (instance != null) {
                    throw new RuntimeException("EasyBLE instance already exists. It can only be instantiated once.");
                }
                instance = new EasyBLE(this);
                return instance;
            }
        }
    }

    public synchronized void initialize(Application application) {
        context = application;
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? BluetoothAdapter.getDefaultAdapter() : manager.getAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public synchronized void release() {
        stopScan();
        for (Connection c : new ArrayList<>(connections.values())) {
            c.release();
        }
        connections.clear();
        scanListeners.clear();
        observable.unregisterAll();
        synchronized (EasyBLE.class) {
            instance = null;
        }
    }

    public void registerObserver(EventObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver(EventObserver observer) {
        observable.unregisterObserver(observer);
    }

    public Connection connect(Device device, ConnectionConfiguration configuration, EventObserver observer) {
        if (device == null || context == null) {
            return null;
        }
        Connection connection = connections.get(device.getAddress());
        if (connection != null) {
            return connection;
        }
        connection = new Connection(this, device, configuration, observer);
        connections.put(device.getAddress(), connection);
        connection.connect();
        return connection;
    }

    public Connection getConnection(Device device) {
        return device == null ? null : connections.get(device.getAddress());
    }

    public Collection<Connection> getConnections() {
        return new ArrayList<>(connections.values());
    }

    public void releaseConnection(Device device) {
        Connection connection = getConnection(device);
        if (connection != null) {
            connection.release();
        }
    }

    void removeConnection(Connection connection) {
        connections.remove(connection.getDevice().getAddress());
    }

    public void addScanListener(ScanListener listener) {
        synchronized (scanListeners) {
            if (!scanListeners.contains(listener)) {
                scanListeners.add(listener);
            }
        }
    }

    public void removeScanListener(ScanListener listener) {
        synchronized (scanListeners) {
            scanListeners.remove(listener);
        }
    }

    private List<ScanListener> listeners() {
        synchronized (scanListeners) {
            return new ArrayList<>(scanListeners);
        }
    }

    public synchronized void startScan() {
        BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        if (scanning) {
            return;
        }
        if (scanner == null) {
            for (ScanListener l : listeners()) {
                l.onScanError(0, "Bluetooth is not available");
            }
            return;
        }
        scanning = true;
        for (ScanListener l : listeners()) {
            l.onScanStart();
        }
        scanner.startScan(null, scanConfiguration.scanSettings, scanCallback);
        // Here the stop comes after a fixed 10 s, whatever the ScanConfiguration says; in the
        // library the scan period is a ScanConfiguration setting.
        handler.postDelayed(this::stopScan, SCAN_PERIOD_MILLIS);
    }

    public synchronized void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacksAndMessages(null);
        BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        for (ScanListener l : listeners()) {
            l.onScanStop();
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getRssi() < scanConfiguration.rssiLowLimit) {
                return;
            }
            Device device = deviceCreator != null ? deviceCreator.create(result.getDevice(), result) : new Device(result.getDevice());
            if (device == null) {
                return;
            }
            handler.post(() -> {
                for (ScanListener l : listeners()) {
                    // Always false in this stub; in the library this flag marks devices taken from
                    // those the system already has connected.
                    l.onScanResult(device, false);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(() -> {
                scanning = false;
                for (ScanListener l : listeners()) {
                    l.onScanError(errorCode, "scan failed");
                }
            });
        }
    };

    private void log(String msg) {
        if (logger != null) {
            logger.log(android.util.Log.DEBUG, msg);
        }
    }

    private static MethodInfo.Parameter p(Class<?> type, Object value) {
        return new MethodInfo.Parameter(type, value);
    }

    void notifyConnectionStateChanged(EventObserver own, Device device) {
        log("connection state: " + device.getAddress() + " " + device.getConnectionState());
        if (own != null) own.onConnectionStateChanged(device);
        observable.notifyObservers(new MethodInfo("onConnectionStateChanged", new MethodInfo.Parameter[]{p(Device.class, device)}));
    }

    void notifyConnectFailed(Connection connection, EventObserver own, int failType) {
        Device device = connection.getDevice();
        removeConnection(connection);
        if (own != null) own.onConnectFailed(device, failType);
        observable.notifyObservers(new MethodInfo("onConnectFailed", new MethodInfo.Parameter[]{p(Device.class, device), p(int.class, failType)}));
    }

    void notifyCharacteristicChanged(EventObserver own, Device device, UUID service, UUID characteristic, byte[] value) {
        if (own != null) own.onCharacteristicChanged(device, service, characteristic, value);
        observable.notifyObservers(new MethodInfo("onCharacteristicChanged", new MethodInfo.Parameter[]{
                p(Device.class, device), p(UUID.class, service), p(UUID.class, characteristic), p(byte[].class, value)}));
    }

    void notifyCharacteristicRead(EventObserver own, Request request, byte[] value) {
        if (own != null) own.onCharacteristicRead(request, value);
        observable.notifyObservers(new MethodInfo("onCharacteristicRead", new MethodInfo.Parameter[]{p(Request.class, request), p(byte[].class, value)}));
    }

    void notifyCharacteristicWrite(EventObserver own, Request request, byte[] value) {
        if (own != null) own.onCharacteristicWrite(request, value);
        observable.notifyObservers(new MethodInfo("onCharacteristicWrite", new MethodInfo.Parameter[]{p(Request.class, request), p(byte[].class, value)}));
    }

    void notifyNotificationChanged(EventObserver own, Request request, boolean enabled) {
        if (own != null) own.onNotificationChanged(request, enabled);
        observable.notifyObservers(new MethodInfo("onNotificationChanged", new MethodInfo.Parameter[]{p(Request.class, request), p(boolean.class, enabled)}));
    }

    void notifyRequestFailed(EventObserver own, Request request, int failType) {
        if (own != null) own.onRequestFailed(request, failType, null);
        observable.notifyObservers(new MethodInfo("onRequestFailed", new MethodInfo.Parameter[]{p(Request.class, request), p(int.class, failType), p(Object.class, null)}));
    }
}
