/*
 * Immutable snapshot of device capacity, Wi-Fi info and storage figures; equality compares all
 * five fields.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.model.PoincareDeviceWifiInfo

data class PoincareDeviceInfo(
    val capacity: Int,
    val storage: Long,
    val deviceWifiInfo: PoincareDeviceWifiInfo,
    val usedStorage: Long,
    val totalStorage: Long
)
