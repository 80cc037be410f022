/*
 * Gson reads this scan record, filling captureDuration from the poincare_capture_time key.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProjectScan (
    @SerializedName("scan_id")
    val scanId:String,
    @SerializedName("poincare_capture_time")
    val captureDuration: Int,
)
