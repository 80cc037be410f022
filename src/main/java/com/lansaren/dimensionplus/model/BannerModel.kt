/*
 * One banner entry: title, URL, content and opspace codes, plus optional per-device picture
 * variants.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class BannerModel(
    val title: String,
    val url: String,
    val content_code: String,
    val opspace_code: String,
    val picture_adaptation: BannerModelPictureAdaptation? = null
)
