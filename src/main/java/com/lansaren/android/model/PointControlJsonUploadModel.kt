/*
 * Gson-serialized payload grouping one scan's anchor points, close-up points and region time
 * sections under snake_case JSON keys; @Keep keeps the class and field names through shrinking.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class PointControlJsonUploadModel : Serializable {
    @SerializedName("scan_id")
    var scanId: String = ""

    @SerializedName("anchor_point")
    var anchorPoint: List<AnchorPointModel> = emptyList()

    @SerializedName("closeup_point")
    var closeUpPoints: List<CloseUpPointMode> = emptyList()

    @SerializedName("region_time_sections")
    var region_time_sections: RegionTimeSectionsModel? = null
}
