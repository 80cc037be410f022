package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * Battery state.
 */
@Keep
data class PoincareBatteryModel(
    val Remain: Int,
    val isRecharging: Boolean // 是否正在充电
)
