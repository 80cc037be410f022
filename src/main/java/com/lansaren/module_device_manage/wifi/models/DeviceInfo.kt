/*
 * Mutable per-device state shared by connection, permission and UI code, keyed by the scanned
 * bssId. Equality and hashing use only the bssId, so status fields can change while the object
 * sits in a Set. asPanDevice converts to the PanDeviceInfo subclass, copying a few flags.
 */
package com.lansaren.module_device_manage.wifi.models

import androidx.annotation.Keep
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PoincareDeviceWifiInfo
import com.calroto.android.rsadapter.IRsAdapterModel

/**
 * 描述状态
 * 1.是否连接上
 * 2.是否有权限
 * 3.是否支持其他功能
 */
@Keep
open class DeviceInfo(
    var connected: Boolean,
    val deviceType: DeviceType,
    val scanResultModel: ScanResultModel
) : IRsAdapterModel {

    /*************UI统一控制****************/
    var connecting: Boolean = false
    var showError: Boolean = false
    var battery: Int? = null
    var storage: Long? = null
    var deviceBindStatus: Boolean? = null

    /*************权限控制****************/
    var hasPermission: Boolean = true

    /*************链接控制****************/
    var isWifiEnable: Boolean = true
    var isBluetoothEnable: Boolean = true

    /*************WiFi****************/
    var deviceWifiInfo: PoincareDeviceWifiInfo? = null

    /**
     * Only connected, connecting and hasPermission carry over; battery, storage, bind status,
     * enable flags and Wi-Fi info start at their defaults.
     */
    fun asPanDevice(): PanDeviceInfo {
        val panDeviceInfo =
            PanDeviceInfo(connected = this.connected, this.deviceType, this.scanResultModel)
        panDeviceInfo.connecting = this.connecting
        panDeviceInfo.hasPermission = this.hasPermission
        return panDeviceInfo
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class check: a DeviceInfo and a PanDeviceInfo with the same bssId are unequal.
        if (javaClass != other?.javaClass) return false

        other as DeviceInfo

        if (scanResultModel.bssId != other.scanResultModel.bssId) return false

        return true
    }

    override fun hashCode(): Int {
        return scanResultModel.bssId.hashCode()
    }

    override fun getDataStyle(): Int = 0

}
