/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.Connection), which no registry serves: one GATT
 * connection on Android's own BLE API (BluetoothGatt), running its requests one at a time and reporting the
 * connection state and GATT events to the connection's observer and to EasyBLE's registered observers.
 * Plain: no packet splitting, no reconnection scan.
 */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import cn.wandersnail.ble.callback.NotificationChangeCallback;
import cn.wandersnail.ble.callback.ReadCharacteristicCallback;
import cn.wandersnail.ble.callback.RequestFailedCallback;
import cn.wandersnail.ble.callback.WriteCharacteristicCallback;

public class Connection {
    public static final int REQUEST_FAIL_TYPE_REQUEST_FAILED = 0;
    public static final int REQUEST_FAIL_TYPE_CHARACTERISTIC_NOT_EXIST = 1;
    public static final int REQUEST_FAIL_TYPE_GATT_STATUS_FAILED = 4;
    public static final int CONNECT_FAIL_TYPE_CONNECTION_IS_UNSUPPORTED = 3;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final EasyBLE easyBle;
    private final Device device;
    private final ConnectionConfiguration configuration;
    private final EventObserver observer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Request> queue = new ArrayDeque<>();
    /**
     * No request timeout here: the next request starts only after the current one's GATT callback
     * arrives, whereas the library also fails a request once its configured request timeout
     * passes.
     */
    private Request current;
    private BluetoothGatt gatt;

    Connection(EasyBLE easyBle, Device device, ConnectionConfiguration configuration, EventObserver observer) {
        this.easyBle = easyBle;
        this.device = device;
        this.configuration = configuration == null ? new ConnectionConfiguration() : configuration;
        this.observer = observer;
    }

    void connect() {
        if (device.getOriginDevice() == null || easyBle.context == null) {
            easyBle.notifyConnectFailed(this, observer, CONNECT_FAIL_TYPE_CONNECTION_IS_UNSUPPORTED);
            return;
        }
        setState(ConnectionState.CONNECTING);
        gatt = device.getOriginDevice().connectGatt(easyBle.context, false, gattCallback);
        if (gatt == null) {
            setState(ConnectionState.DISCONNECTED);
            easyBle.notifyConnectFailed(this, observer, CONNECT_FAIL_TYPE_CONNECTION_IS_UNSUPPORTED);
        }
    }

    public Device getDevice() {
        return device;
    }

    public ConnectionState getConnectionState() {
        return device.connectionState;
    }

    public ConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    public List<BluetoothGattService> getGattServices() {
        return gatt == null ? Collections.emptyList() : gatt.getServices();
    }

    public BluetoothGattService getService(UUID uuid) {
        return gatt == null ? null : gatt.getService(uuid);
    }

    public void reconnect() {
        if (device.connectionState == ConnectionState.RELEASED) {
            return;
        }
        closeGatt();
        connect();
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void release() {
        closeGatt();
        queue.clear();
        current = null;
        setState(ConnectionState.RELEASED);
        easyBle.removeConnection(this);
    }

    public void execute(Request request) {
        request.device = device;
        handler.post(() -> {
            queue.add(request);
            if (current == null) {
                next();
            }
        });
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void setState(ConnectionState state) {
        if (device.connectionState != state) {
            device.connectionState = state;
            easyBle.notifyConnectionStateChanged(observer, device);
        }
    }

    private void next() {
        current = queue.poll();
        if (current == null) {
            return;
        }
        Request r = current;
        BluetoothGattCharacteristic c = null;
        if (gatt != null) {
            BluetoothGattService s = gatt.getService(r.service);
            if (s != null) {
                c = s.getCharacteristic(r.characteristic);
            }
        }
        if (c == null) {
            fail(r, REQUEST_FAIL_TYPE_CHARACTERISTIC_NOT_EXIST);
            return;
        }
        boolean started;
        switch (r.type) {
            case READ_CHARACTERISTIC:
                started = gatt.readCharacteristic(c);
                break;
            case WRITE_CHARACTERISTIC:
                c.setValue(r.value);
                if (r.writeOptions != null) {
                    c.setWriteType(r.writeOptions.getWriteType());
                }
                started = gatt.writeCharacteristic(c);
                break;
            default:
                started = gatt.setCharacteristicNotification(c, r.enable);
                BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (started && d != null) {
                    d.setValue(r.enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    started = gatt.writeDescriptor(d);
                } else if (started) {
                    notificationChanged(r);
                    return;
                }
                break;
        }
        if (!started) {
            fail(r, REQUEST_FAIL_TYPE_REQUEST_FAILED);
        }
    }

    private void fail(Request r, int failType) {
        if (r.callback instanceof RequestFailedCallback) {
            ((RequestFailedCallback) r.callback).onRequestFailed(r, failType, null);
        } else {
            easyBle.notifyRequestFailed(observer, r, failType);
        }
        next();
    }

    private void notificationChanged(Request r) {
        if (r.callback instanceof NotificationChangeCallback) {
            ((NotificationChangeCallback) r.callback).onNotificationChanged(r, r.enable);
        } else {
            easyBle.notifyNotificationChanged(observer, r, r.enable);
        }
        next();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    setState(ConnectionState.CONNECTED);
                    if (gatt != null && gatt.discoverServices()) {
                        setState(ConnectionState.SERVICE_DISCOVERING);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                        && device.connectionState != ConnectionState.RELEASED) {
                    queue.clear();
                    current = null;
                    setState(ConnectionState.DISCONNECTED);
                    if (configuration.autoReconnect) {
                        handler.postDelayed(Connection.this::reconnect, 2000);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> setState(ConnectionState.SERVICE_DISCOVERED));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            UUID service = c.getService() == null ? null : c.getService().getUuid();
            handler.post(() -> easyBle.notifyCharacteristicChanged(observer, device, service, c.getUuid(), value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            handler.post(() -> {
                Request r = current;
                if (r == null) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(r, REQUEST_FAIL_TYPE_GATT_STATUS_FAILED);
                    return;
                }
                if (r.callback instanceof ReadCharacteristicCallback) {
                    ((ReadCharacteristicCallback) r.callback).onCharacteristicRead(r, value);
                } else {
                    easyBle.notifyCharacteristicRead(observer, r, value);
                }
                next();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> {
                Request r = current;
                if (r == null) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(r, REQUEST_FAIL_TYPE_GATT_STATUS_FAILED);
                    return;
                }
                if (r.callback instanceof WriteCharacteristicCallback) {
                    ((WriteCharacteristicCallback) r.callback).onCharacteristicWrite(r, r.value);
                } else {
                    easyBle.notifyCharacteristicWrite(observer, r, r.value);
                }
                next();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> {
                Request r = current;
                if (r == null) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(r, REQUEST_FAIL_TYPE_GATT_STATUS_FAILED);
                } else {
                    notificationChanged(r);
                }
            });
        }
    };
}
