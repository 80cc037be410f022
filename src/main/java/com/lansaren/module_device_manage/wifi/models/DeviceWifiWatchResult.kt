/*
 * Wi-Fi watch event: connected flag, device name, and a device type that may be null.
 */
package com.lansaren.module_device_manage.wifi.models

import androidx.annotation.Keep
import com.lansaren.android.model.DeviceType

@Keep
data class DeviceWifiWatchResult(
    val connected: Boolean,
    val name: String,
    val deviceType: DeviceType?
)
