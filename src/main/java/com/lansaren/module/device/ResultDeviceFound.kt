/*
 * Scan result that pairs the ScanParam with one found device's DeviceInfo.
 */
package com.lansaren.module.device

import com.lansaren.module_device_manage.wifi.models.DeviceInfo

data class ResultDeviceFound(val scanParam: ScanParam, val deviceInfo: DeviceInfo) : RsDeviceScanResult()
