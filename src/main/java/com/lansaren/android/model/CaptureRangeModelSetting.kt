/*
 * Gson-mapped capture-range settings: guide text, maximum and minimum distances, and a tip for
 * each limit.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Both distances are strings, so any numeric check has to parse them first.
 */
@Keep
data class CaptureRangeModelSetting(
    @SerializedName("guide_tips")
    val guideTips: String,
    @SerializedName("max_distance")
    val maxDistance: String,
    @SerializedName("min_distance")
    val minDistance: String,
    @SerializedName("max_distance_tips")
    val maxDistanceTips:String,
    @SerializedName("min_distance_tips")
    val minDistanceTips:String
)
