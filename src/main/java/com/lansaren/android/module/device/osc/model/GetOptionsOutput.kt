/*
 * Top-level response wrapper whose results field holds the option values.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class GetOptionsOutput(
    val results: GetOptionsResults
)
