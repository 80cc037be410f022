/*
 * Carries one trim line for JSON upload as start, end and delete_direction float lists, each null
 * until it is set.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class TrimOverviewLineUploadJsonModel : Serializable {
    @SerializedName("end")
    var end: List<Float>? = null

    @SerializedName("start")
    var start: List<Float>? = null

    @SerializedName("delete_direction")
    var delete_direction: List<Float>? = null
}
