/*
 * Reads a nullable list of strings from the capitalized JSON key Version.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PendingData(
    @SerializedName("Version") val version: List<String>?,
)
