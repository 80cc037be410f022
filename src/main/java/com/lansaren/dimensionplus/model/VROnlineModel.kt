/*
 * Gson-mapped holder for a single resource_code string, kept by @Keep.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VROnlineModel(
        @SerializedName("resource_code")
        val resourceCode: String,
)
