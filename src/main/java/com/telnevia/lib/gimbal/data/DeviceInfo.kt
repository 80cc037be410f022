package com.telnevia.lib.gimbal.data

/**
 * 设备信息
 * @property deviceName 设备的名称
 * @property firmwareVersion 设备的固件版本号
 * @property date 设备的出厂日期
 */
data class DeviceInfo(
        val deviceName: String,
        val firmwareVersion: Int,
        val date: String
)
