/*
 * Gson model of a battery report: designed and remaining capacity in mWh plus the remaining
 * percentage, each mapped from its device JSON key.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BatteryStatusResult(
    @SerializedName("DesignedCapacity_mWH")
    val capacity: Int,
    @SerializedName("RemainingCapacity_mWH")
    val remainCapacity: Int,
    @SerializedName("Remaining_percentage")
    val level: Int
)
