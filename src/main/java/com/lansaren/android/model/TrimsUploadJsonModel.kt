/*
 * Groups the vertical-plane and overview-line trim entries into one JSON object. Both lists start
 * null until they are assigned.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class TrimsUploadJsonModel : Serializable {
    @SerializedName("vertical_plane")
    var vertical_plane: List<TrimVerticalPlaneUploadJsonModel>? = null

    @SerializedName("overview_line")
    var overview_line: List<TrimOverviewLineUploadJsonModel>? = null
}
