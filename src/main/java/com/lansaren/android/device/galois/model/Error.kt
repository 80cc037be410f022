/*
 * Gson model of an error: a numeric code and its message text.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Error(
    @SerializedName("Code")
    val code: Long,
    @SerializedName("String")
    val string: String,
)
