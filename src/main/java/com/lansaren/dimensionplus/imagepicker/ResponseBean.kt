/*
 * Holds a response payload and its return code, kept through shrinking by @Keep.
 */
package com.lansaren.dimensionplus.imagepicker

import androidx.annotation.Keep

@Keep
data class ResponseBean(
    val data: DataBean,
    val retcode: Int
)
