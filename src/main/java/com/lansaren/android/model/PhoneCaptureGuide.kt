/*
 * Gson-mapped phone capture guide: a type and a list of entries, both null when the JSON omits
 * them.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PhoneCaptureGuide(
    @SerializedName("type")
    val type: String?,
    @SerializedName("data")
    val data: List<PhoneCaptureGuideData>?
)
