/*
 * Gson-mapped model of five fields; JSON keys come from @SerializedName, so renaming properties
 * leaves the wire format unchanged.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModifyEmailBody(
    @SerializedName("source") val source: String,
    @SerializedName("point") val point: String,
    @SerializedName("channel") val channel: Int,
    @SerializedName("identifier") val identifier: String,
    @SerializedName("identify_type") val identify_type: Int
)
