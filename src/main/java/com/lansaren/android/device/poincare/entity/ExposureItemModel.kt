package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * Current exposure module parameters.
 */
@Keep
data class ExposureItemModel(
    val Expo: Long,// Exposure value.
    val ISO: Int,// ISO value.
    val Index: Int,// Index of the item.
    val AutoExp: Boolean,// Whether auto-exposure is on.
    val CameraName: String, // The camera name.
)
