package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.module_device_manage.wifi.models.ConnectResult

object ConnectingDeviceInit : () -> MutableLiveData<ConnectResult?> {
    /**
     * Returns the shared mutableConnectingDevice instead of creating a new LiveData.
     */
    override fun invoke(): MutableLiveData<ConnectResult?> = DeviceVModel.mutableConnectingDevice
}
