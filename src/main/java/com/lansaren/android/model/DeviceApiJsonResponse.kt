/*
 * Wraps a device API reply as a data string plus an optional RsException.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class DeviceApiJsonResponse(
    val data: String,
    val exception: RsException? = null
)
