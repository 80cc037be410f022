/*
 * Pairs a device type with whether the project allows it.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class ProjectPermission(
    val deviceType: DeviceType,
    val enabled: Boolean
)
