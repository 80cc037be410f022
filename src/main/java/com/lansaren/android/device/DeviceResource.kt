/*
 * Pairs device storage with a battery level, either of which may be absent.
 */
package com.lansaren.android.device

import androidx.annotation.Keep

@Keep
data class DeviceResource(
    val deviceStorage: DeviceStorage?,
    val battery: Int?
)
