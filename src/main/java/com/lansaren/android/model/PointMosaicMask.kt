/*
 * Per-scan mosaic mask, a string-to-string map read from the cube_mask JSON key.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

data class PointMosaicMask(
    @SerializedName("scan_id")
    val scanId: String,
    @SerializedName("cube_mask")
    val cube_mask: Map<String,String>,
)
