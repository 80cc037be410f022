/*
 * Data holder with a single nullable content_url string.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class AppVersionDetailModel(
    val content_url: String?,
)
