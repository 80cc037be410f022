/*
 * Request pairing a stateFingerprint with an optional waitTimeout, null when omitted.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class CheckForUpdatesInput(
    val stateFingerprint: String, val waitTimeout: Int? = null
)
