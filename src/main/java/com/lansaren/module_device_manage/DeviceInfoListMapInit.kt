/*
 * Creates a new, empty map from device type to a MutableLiveData of scan results. Every call
 * yields a separate map.
 */
package com.lansaren.module_device_manage

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.DeviceType
import com.lansaren.module_device_manage.wifi.models.ScanResult

object DeviceInfoListMapInit : () -> MutableMap<DeviceType, MutableLiveData<ScanResult>> {
    override fun invoke(): MutableMap<DeviceType, MutableLiveData<ScanResult>> {
        return mutableMapOf()
    }
}
