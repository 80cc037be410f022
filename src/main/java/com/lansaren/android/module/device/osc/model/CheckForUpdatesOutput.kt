/*
 * Reply carrying the new stateFingerprint and a throttleTimeout; both are required.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class CheckForUpdatesOutput(
    val stateFingerprint: String,
    val throttleTimeout: Int
) {
}
