/*
 * Gson reads a device update status reply into the current value, the pending details and a list
 * of log entries.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeviceUpdateStatusResponseModel(
    @SerializedName("Current")
    val current: String? = null,
    @SerializedName("Pending")
    val pending: PendingData,
    @SerializedName("Log")
    val log: List<DeviceUpdateStatusLogResponseModel>? = null
)
