package com.lansaren.module_device_manage

import com.lansaren.module_device_manage.wifi.models.ScanResultModel

/**
 * 设备网络相关服务接口
 */
interface DeviceNetIService {

    /**
     * 检查设备绑定状态
     */
    fun checkScanResult(scanResult: ScanResultModel): DeviceCheckModel?


}
