/*
 * Implements the DeviceNetIService scan check by returning null for every ScanResultModel, so no
 * scan result produces a DeviceCheckModel.
 */
package com.lansaren.dimensionplus.device

import com.lansaren.module_device_manage.DeviceCheckModel
import com.lansaren.module_device_manage.DeviceNetIService
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class DeviceModelService : DeviceNetIService {
    override fun checkScanResult(device: ScanResultModel): DeviceCheckModel? {
        return null
    }
}
