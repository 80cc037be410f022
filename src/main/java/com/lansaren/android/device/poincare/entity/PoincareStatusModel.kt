/*
 * Holds a state string with power and WiFi sub-models, kept by @Keep from shrinking.
 */
package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

@Keep
data class PoincareStatusModel(
    val State: String,
    val Power: PoincarePowerModel,
    val WiFi: PoincareWifiModel,
)
