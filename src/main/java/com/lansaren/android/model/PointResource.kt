/*
 * Resource response holding close-up and mosaic lists per point; either list is null when its key
 * is absent.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PointResource(
    @SerializedName("closeup")
    val closeup: List<PointMedias>? = null,
    @SerializedName("mosaic")
    val mosaic: List<PointMosaicMask>? = null,
)
