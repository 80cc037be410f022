/*
 * Holds the same ScanParam and DeviceInfo pair as ResultDeviceFound, but is a separate result
 * type.
 */
package com.lansaren.module.device

import com.lansaren.module_device_manage.wifi.models.DeviceInfo

data class ResultReferDeviceFound(val scanParam: ScanParam, val deviceInfo: DeviceInfo) : RsDeviceScanResult()
