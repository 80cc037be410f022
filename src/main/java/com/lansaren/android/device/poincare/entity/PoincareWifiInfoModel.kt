/*
 * Pairs a ready flag and version string with nested WiFi detail; @Keep-protected.
 */
package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

@Keep
data class PoincareWifiInfoModel(
    val Ready: Boolean,
    val Version: String,
    val Info: PoincareWifiInfoInfoModel
)
