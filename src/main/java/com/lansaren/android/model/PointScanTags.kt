/*
 * Gson model pairing a scan id with its list of PointTag entries.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so JSON keys that are absent leave the fields null.
 */
data class PointScanTags(
    @SerializedName("scan_id")
    val scan_id: String? = null,
    @SerializedName("tag_list")
    val tag_list: List<PointTag>? = null,
)
