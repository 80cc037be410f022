/*
 * Supplier of DeviceVModel.instance.mutableNotBindDevice, which the connect paths set to a SUCCESS
 * result when a device is reported unbound.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.module_device_manage.wifi.models.ConnectResult

/**
 * desc   : 检测到设备未绑定时会触发的逻辑
 *
 */
internal object DeviceVModelNotBindDeviceInit : () -> MutableLiveData<ConnectResult?>{
    override fun invoke(): MutableLiveData<ConnectResult?> {
        return DeviceVModel.instance.mutableNotBindDevice
    }
}
