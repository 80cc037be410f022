/*
 * Gson fills one update log entry from JSON. Every field is nullable, so a missing key stays null,
 * and the dotted names match literal keys, not nested objects.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeviceUpdateStatusLogResponseModel(
    @SerializedName("Version")
    val version: String? = null,
    @SerializedName("Success")
    val success: Boolean? = null,
    @SerializedName("Error.Code")
    val errorCode: Int? = null,
    @SerializedName("Error.String")
    val errorMsg: String? = null
)
