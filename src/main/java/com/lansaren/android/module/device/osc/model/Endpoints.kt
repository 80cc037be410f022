/*
 * Port numbers for HTTP and update connections; either HTTPS port may be null.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class Endpoints(
    val httpPort: Int,
    val httpUpdatesPort: Int,
    val httpsPort: Int?,
    val httpsUpdatesPort: Int?,
)
