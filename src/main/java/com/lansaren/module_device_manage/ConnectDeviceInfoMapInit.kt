/*
 * Creates a fresh, empty map that pairs each device type with a MutableLiveData of connect
 * results. Each call returns a separate map.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.DeviceType
import com.lansaren.module_device_manage.wifi.models.ConnectResult

object ConnectDeviceInfoMapInit : () -> MutableMap<DeviceType, MutableLiveData<ConnectResult>> {
    override fun invoke(): MutableMap<DeviceType, MutableLiveData<ConnectResult>> {
        return mutableMapOf()
    }
}
