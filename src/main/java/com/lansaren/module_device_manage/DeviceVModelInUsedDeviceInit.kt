/*
 * Supplier that reads mutableInUsedDevice from DeviceVModel.instance on each call instead of
 * creating its own LiveData.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.module_device_manage.wifi.models.ConnectResult

/**
 * desc   : 获取当前正在使用的设备相关信息
 *
 */
internal object DeviceVModelInUsedDeviceInit : () -> MutableLiveData<ConnectResult?> {
    override fun invoke(): MutableLiveData<ConnectResult?> {
        return DeviceVModel.instance.mutableInUsedDevice
    }
}
