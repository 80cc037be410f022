/*
 * Pairs a device power state with optional storage info.
 */
package com.lansaren.android.power

import androidx.annotation.Keep

@Keep
data class DevicePowerAndResource (
    val powerState: DevicePowerState,
    val storage: DeviceStorage?
)
