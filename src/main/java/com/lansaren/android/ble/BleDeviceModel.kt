/*
 * Identifies a Bluetooth LE device by MAC and optional name for use in adapter lists.
 */
package com.lansaren.android.ble

import androidx.annotation.Keep
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
data class BleDeviceModel(
    val bleName: String?,
    val bleMac: String,
) : IRsAdapterModel {
    override fun getDataStyle(): Int {
        return 0
    }
}
