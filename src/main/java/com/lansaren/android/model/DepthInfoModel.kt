/*
 * Holds depth results as nullable strings plus an optional RsException; JSON keys that are absent
 * leave their fields null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class DepthInfoModel {
    var confidence: String? = null
    var depth: String? = null

    /**
     * Only this property is renamed; the others use JSON keys that match their names.
     */
    @SerializedName("depth_filter")
    var depthFilter: String? = null
    var mask: String? = null
    var predicted: String? = null
    var rsException: RsException? = null
}
