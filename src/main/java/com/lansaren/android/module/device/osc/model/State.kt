/*
 * Camera status snapshot; battery level and storage URI are required, while sessionId and
 * storageChanged may be null.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class State(
    @Deprecated("")
    val sessionId:String?,
    @Deprecated("")
    val storageChanged:Boolean?,
    val batteryLevel:Float,
    val storageUri:String,
)
