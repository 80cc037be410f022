/*
 * Supplier of DeviceVModel.instance.mutableInUsedWifi, which the POINCARE Wi-Fi path fills with
 * the SSID.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData

/**
 * desc   : 用于记录当前wifi名称
 *
 */
internal object DeviceVModelInUsedWifiInit : () -> MutableLiveData<String?> {
    override fun invoke(): MutableLiveData<String?> {
        return DeviceVModel.instance.mutableInUsedWifi
    }
}
