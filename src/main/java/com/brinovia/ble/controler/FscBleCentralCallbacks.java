/*
 * Receives the events that FscBleCentralApiImp reports, on the threads that deliver its scan and
 * GATT callbacks. After service discovery the order is servicesFound, then
 * characteristicForService (only when a write characteristic was found), then
 * blePeripheralConnected. startScan and stopScan mark a scan starting and ending, including a
 * failed scan.
 */
package com.brinovia.ble.controler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.brinovia.common.bean.ConnectType;
import com.brinovia.common.bean.FscDevice;

import java.util.List;

/**
 * BLE 中心设备事件回调，全部有空的默认实现，按需覆盖
 */
public interface FscBleCentralCallbacks {

    default void startScan() {
    }

    default void stopScan() {
    }

    /**
     * rssi repeats the device's own RSSI; scanRecord is null when the result carried no scan
     * record.
     */
    default void blePeripheralFound(FscDevice device, int rssi, byte[] scanRecord) {
    }

    default void blePeripheralConnected(BluetoothGatt gatt, String address, ConnectType type) {
    }

    /**
     * status is the GATT status that came with the disconnect event.
     */
    default void blePeripheralDisconnected(BluetoothGatt gatt, String address, int status) {
    }

    default void servicesFound(BluetoothGatt gatt, String address, List<BluetoothGattService> services) {
    }

    default void characteristicForService(BluetoothGatt gatt, String address, BluetoothGattService service,
                                          BluetoothGattCharacteristic characteristic) {
    }

    /**
     * 收到数据：文本形式、十六进制形式和原始字节
     */
    default void packetReceived(String address, String strValue, String hexString, byte[] rawValue) {
    }

    default void readResponse(String address, BluetoothGattCharacteristic characteristic, String strValue,
                              String hexString, byte[] rawValue) {
    }

    /**
     * percentage counts bytes acknowledged since the queue was last idle; sendByte is the packet
     * just written.
     */
    default void sendPacketProgress(String address, int percentage, byte[] sendByte) {
    }

    default void otaProgressUpdate(String address, float percentage, int status) {
    }

    default void atCommandCallBack(String address, String command, int status, int extra) {
    }
}
