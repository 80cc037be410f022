/*
 * Defines the listener for BLE events: discovery, scan start and stop, connect, disconnect,
 * timeout and received messages. Only onStopScan has a default body.
 */
package com.lansaren.android.ble

interface RsBleCallback {

    fun onDeviceFound(bleDeviceModel: BleDeviceModel)

    fun onConnectTimeout()

    fun onDisconnected(bleDeviceModel: BleDeviceModel)

    fun onConnected(bleDeviceModel: BleDeviceModel)

    fun onMessageReceived(bleDeviceModel: BleDeviceModel, message: String, rawValue: ByteArray?)

    fun onStartScan()

    fun onStopScan() {}
}
