/*
 * Monitor fields read by Gson; because Payload is typed Any, Gson yields generic maps, lists,
 * strings or doubles for it.
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MonitorDataInner(
    @SerializedName("Code") val code:Int,
    @SerializedName("String") val content:String,
    @SerializedName("Payload") val payload: Any,
    @SerializedName("duration") val duration:Double
)
