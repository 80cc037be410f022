/*
 * Holds one device's connection record: a fixed SystemInfo, a mutable connected flag, Wi-Fi info,
 * and the last reported battery and storage values. Battery, storage, state and timestamp all
 * start at -1 until their setters run. Equality and hashing use only systemInfo and connected, so
 * Wi-Fi, capacity and storage changes never affect them.
 */
package com.lansaren.android.device.poincare

import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareDeviceWifiInfo

/**
 * 设备连接信息
 */
class Connection(private val systemInfo: PoincareConnectionMessage.SystemInfo, var connected: Boolean) {
    var wifiInfo: PoincareDeviceWifiInfo = PoincareDeviceWifiInfo()
        set(wifiInfo) {
            field = wifiInfo
        }
    private var state = -1
    private var timestamp: Long = -1

    /** 最近一次上报的电量 % 与存储空间，由 Capacity 消息更新 */
    var capacity = -1
        /**
         * Only updateCapacity can change this value, because the setter is private.
         */
        private set
    var storage: Long = -1
        private set

    fun updateCapacity(capacity: Int) {
        this.capacity = capacity
    }

    fun updateStorage(storage: Long) {
        this.storage = storage
    }
    fun isConnected(): Boolean {
        return connected
    }

    fun getSystemInfo(): PoincareConnectionMessage.SystemInfo {
        return systemInfo
    }

    fun setState(state: Int) {
        this.state = state
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    override fun toString(): String {
        return "Connection(systemInfo=$systemInfo, connected=$connected)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Connection) return false
        // Relies on SystemInfo's own equals, so two records match only with equal system info and
        // the same connected flag.
        if (systemInfo != other.systemInfo) return false
        return connected == other.connected
    }

    override fun hashCode(): Int {
        var result = systemInfo.hashCode()
        // Folds connected in as 1 or 0 to match equals. With a systemInfo hash of h, true gives
        // 31h+1 and false gives 31h. Since connected is a var, changing it while the object is a
        // key in a hashed collection makes that entry unreachable.
        result = 31 * result + if (connected) 1 else 0
        return result
    }


}
