/*
 * Carries a message string and optional raw bytes reported for a BLE device.
 */
package com.lansaren.module_device_manage.bluetooth

import com.lansaren.android.ble.BleDeviceModel

interface BluetoothCallback {

    fun onDeviceMessage(bleDeviceModel: BleDeviceModel, message: String, data: ByteArray?)
}
