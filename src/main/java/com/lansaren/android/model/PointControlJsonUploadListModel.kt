/*
 * Holds scans and optional features for a point-control upload, read and written by Gson under
 * snake_case keys.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class PointControlJsonUploadListModel : Serializable {

    @SerializedName(value = "scan_list")
    var scanList: List<PointControlJsonUploadModel> = listOf()

    @SerializedName(value = "features")
    var features: FeaturesUploadJsonModel? = null

    override fun toString(): String {
        // Scans and, within each, anchors are joined with the default comma separator; an empty
        // scan list gives an empty string.
        return scanList.joinToString(transform = {
            "scanId=${it.scanId} anchorPoint=${it.anchorPoint.joinToString(transform = {anchor ->
                "anchorId=${anchor.anchorId} timeStamp=${anchor.timeStamp}"
            })}"
        })
    }
}
