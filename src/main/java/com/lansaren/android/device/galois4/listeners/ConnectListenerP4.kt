package com.lansaren.android.device.galois4.listeners

import com.lansaren.android.model.RsException

/**
 * Battery arrives as a Long in onDeviceConnected but as an Int in later onBatteryLevel updates.
 */
interface ConnectListenerP4 {
    fun onError(e: RsException)

    /**
     * Device connected successful
     */
    fun onDeviceConnected(name: String?, isCharging: Boolean, battery: Long, address: String)

    /**
     * Found the device
     */
    fun onDeviceInfo(name: String, address: String, deviceType: Int)

    /**
     * Device connected, battery change
     */
    fun onBatteryLevel(battery: Int)

    /**
     * onSearchStarted and onSearchStopped bracket one search.
     */
    fun onSearchStarted()

    fun onSearchStopped()

    /**
     * Return the messages about progress of shoting
     */
    fun onStatusChanged(code: Int, msg: String, value: String)

    /**
     * To disconnect Bluetooth devices, including the problem of connection failure and disconnection during the connection
     */
    fun onDisconnected()

    /**
     * 连接蓝牙设备中.
     */
    fun onConnecting()
}
