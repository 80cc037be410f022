package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * Power state.
 */
@Keep
data class PoincarePowerModel(
    val Battery: PoincareBatteryModel
)
