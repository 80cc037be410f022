/*
 * Holds width, height and a mutable mimeType, protected from shrinking by @Keep.
 */
package com.lansaren.dimensionplus.imagepicker

import androidx.annotation.Keep

@Keep
data class ExtensionBean(
    val width: Int,
    var mimeType: String,
    val height: Int
)
