/*
 * DeviceInfo variant that adds read-only aliases for scan fields; equality stays bssId-based and
 * class-exact.
 */
package com.lansaren.module_device_manage.wifi.models

import androidx.annotation.Keep
import com.lansaren.android.model.DeviceType

@Keep
class PanDeviceInfo(
    connected: Boolean,
    deviceType: DeviceType,
    scanResultModel: ScanResultModel
) : DeviceInfo(connected, deviceType, scanResultModel) {
    /**
     * Read live from scanResultModel on every access.
     */
    val panMac: String
        get() = scanResultModel.bssId
    val panSnName: String
        get() = scanResultModel.displayName
}
