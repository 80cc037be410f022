/*
 * Wraps a nullable DeviceInfo with a red-point visibility flag so it can serve as an adapter item.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
data class DeviceInfoWithRedPoint(
    var deviceInfo: DeviceInfo?,
    var showRedPoint: Boolean = false
) : IRsAdapterModel {
    /**
     * Returns 0 for every instance, so all of these items share one data style.
     */
    override fun getDataStyle(): Int {
        return 0
    }
}
