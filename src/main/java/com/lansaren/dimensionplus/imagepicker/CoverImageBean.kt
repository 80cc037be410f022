/*
 * Pairs a mutable address with a ResponseBean, preserved from shrinking by @Keep.
 */
package com.lansaren.dimensionplus.imagepicker

import androidx.annotation.Keep

@Keep
data class CoverImageBean(
    var addr:String,
    val response: ResponseBean,
)
