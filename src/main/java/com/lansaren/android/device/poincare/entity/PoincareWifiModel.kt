package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * Mode: WiFi 模式
 * SignalLevel: 信号强度
 */
@Keep
data class PoincareWifiModel(
    val Mode: String,
    val SignalLevel: Int
)
