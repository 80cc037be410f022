/*
 * Immutable version details for one device: hardware, firmware and BT versions.
 */
package com.lansaren.module_device_manage.wifi.models

data class PanVerInfo(
    val deviceId: String,
    val hardwareVersion: String, // 硬件版本
    val firmwareVersion: String,
    val btVersion: String
)
