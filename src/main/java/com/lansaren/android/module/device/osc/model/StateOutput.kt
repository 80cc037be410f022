/*
 * Pairs a state snapshot with its fingerprint string; both are required.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class StateOutput(
    val fingerprint:String,
    val state:State
)
