package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * Enable: 是否被使能
 * IPv4: Station IPv4 地址
 * SSID: 已配置的 SSID 名称
 * Frep: Station AP Frequency
 */
@Keep
data class StationWifiInfoModel(
    val Enable: Boolean,
    val IPv4: String,
    val SSID: String,
    val Frep: Int,
    val Error: PoincareErrorModel?
)
