package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.module_device_manage.wifi.models.ConnectResult

object ConnectingDeviceInit : () -> MutableLiveData<ConnectResult> {
    /**
     * Returns the shared _connectingDevice instead of creating a new LiveData.
     */
    override fun invoke(): MutableLiveData<ConnectResult> = DeviceVModel._connectingDevice
}
