/*
 * Classifies the current pan device as G1 or G2 from its scan result's display name, read from the
 * object returned by DeviceVModel.getCurrentDevice(). Only a G2-pattern name gives G2. An empty name, any other
 * name and any exception all give G1.
 */
package com.lansaren.android.module.pan.utils

import com.lansaren.android.log.RsLog
import com.lansaren.module_device_manage.DeviceVModel
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * Pan设备类型检测工具类
 * 通过设备名称判断是G1还是G2设备
 */
object PanDeviceTypeDetector {

    /**
     * RS开头+6位数字 -> G1
     * RSG2[两个字母][五位数字] -> G2
     */
    private val g1NamePattern = Regex("^RS\\d{6}$")
    /**
     * Example: "RSG2AB12345" matches; "RSG2ab12345" fails because the letters are lowercase, and
     * so it counts as G1.
     */
    private val g2NamePattern = Regex("^RSG2[A-Z]{2}\\d{5}$")

    fun detectDeviceType(): PanDeviceType {
        AppMethodBeat.i(128162)
        val result = try {
            val deviceModel = DeviceVModel.getCurrentDevice()

            // A null at any step in this chain gives "", which matches neither pattern and so
            // counts as G1.
            val deviceName = deviceModel
                ?.deviceInfo
                ?.scanResultModel
                ?.displayName
                .orEmpty()

            RsLog.I("PanDeviceTypeDetector: 检测设备名称: $deviceName")
            when {
                g2NamePattern.matches(deviceName) -> PanDeviceType.G2
                g1NamePattern.matches(deviceName) -> PanDeviceType.G1
                deviceName.startsWith("RS") -> PanDeviceType.G1
                else -> PanDeviceType.G1
            }
        } catch (e: Exception) {
            PanDeviceType.G1
        }
        AppMethodBeat.o(128162)
        return result
    }
}
