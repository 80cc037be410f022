/*
 * Creates a fresh, empty map that pairs each device type with a MutableLiveData of device history
 * results. Every call returns a separate map.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.DeviceType
import com.lansaren.module_device_manage.wifi.models.DeviceHistoryResult

object DeviceInfoHistoryMapInit : () -> MutableMap<DeviceType, MutableLiveData<DeviceHistoryResult>> {
    override fun invoke(): MutableMap<DeviceType, MutableLiveData<DeviceHistoryResult>> {
        return mutableMapOf()
    }
}
