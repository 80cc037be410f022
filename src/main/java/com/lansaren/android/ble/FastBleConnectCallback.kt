/*
 * Forwards BleManager connection events to the assigned FastBle and its RsBleCallback, so ble must
 * be set before any event arrives. On success it stores the gatt and device, runs discovery,
 * reports onConnected and then enables notify. Connect failures and disconnects of the bound
 * device are both reported as onDisconnected.
 */
package com.lansaren.android.ble

import android.bluetooth.BluetoothGatt
import com.lansaren.android.ble.fast.callback.BleGattCallback
import com.lansaren.android.ble.fast.data.BleDevice
import com.lansaren.android.ble.fast.exception.BleException
import com.lansaren.android.log.RsLog

/**
 * 连接回调
 */
open class FastBleConnectCallback : BleGattCallback() {
    lateinit var ble: FastBle
    override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        if (null != bleDevice) {
            // Without a gatt, nothing is stored and no callback fires.
            if (gatt == null) {
                RsLog.logE("${ble.tag} onConnectSuccess ${bleDevice.name} blueToothGatt is null return")
                return
            }
            ble.bluetoothGatt = gatt
            ble.bleDevice = bleDevice
            // Order matters: discovery must pick the notify characteristic and bleDeviceModel must
            // be set before enableNotify uses them.
            ble.discoverServices()
            val deviceModel = BleDeviceModel(bleDevice.name, bleDevice.mac)
            ble.bleDeviceModel = deviceModel
            ble.callback.onConnected(deviceModel)
            ble.enableNotify()
        }
    }

    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        if (null != device) {
            // Matches by MAC, so only the device this FastBle is bound to is reported.
            if (device.mac == ble.bleDeviceModel?.bleMac) {
                ble.callback.onDisconnected(BleDeviceModel(device.name, device.mac))
            }
        }
    }

    override fun onConnectFail(device: BleDevice?, exception: BleException?) {
        if (device != null) {
            ble.callback.onDisconnected(BleDeviceModel(device.name, device.mac))
        }
    }

    override fun onStartConnect() {

    }
}
