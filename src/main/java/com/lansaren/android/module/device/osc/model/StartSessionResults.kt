/*
 * Result fields of a started session; either one may be null.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class StartSessionResults(
    val sessionId:String?,
    val timeout :Int?,
)
