/*
 * Holds md5, bytes and file as immutable strings, kept by @Keep.
 */
package com.lansaren.dimensionplus.imagepicker

import androidx.annotation.Keep

@Keep
data class DataBean( val md5: String,
                     val bytes: String,
                     val file: String,)
