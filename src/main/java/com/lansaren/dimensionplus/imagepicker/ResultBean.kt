/*
 * Groups extension, address, response and cover image data, kept through shrinking by @Keep.
 */
package com.lansaren.dimensionplus.imagepicker

import androidx.annotation.Keep

@Keep
data class ResultBean(
    val extension: ExtensionBean,
    var addr: String,
    var response: ResponseBean,
    val coverImage: CoverImageBean,
)
