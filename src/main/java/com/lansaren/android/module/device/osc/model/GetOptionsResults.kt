/*
 * Middle layer of the options response, holding the parsed option values.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class GetOptionsResults(
    val options: GetOptionsResultsOptions
)
