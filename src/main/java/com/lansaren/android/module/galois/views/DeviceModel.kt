/*
 * Row model for one discovered device. GaloisDeviceCard reads its mutable selected and
 * isConnecting flags when binding.
 */
package com.lansaren.android.module.galois.views

import com.calroto.android.rsadapter.IRsAdapterModel

/**
 * Desc:     发现设备 Model
 */
data class DeviceModel(
    val id: String,
    val name: String,
    var selected: Boolean = false,
    var isConnecting: Boolean = false,
) : IRsAdapterModel {
    override fun getDataStyle() = 0
}
