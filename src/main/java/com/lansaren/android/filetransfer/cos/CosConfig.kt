/*
 * Storage region, bucket and prefix, plus an optional error; @Keep protects the class from code
 * shrinking.
 */
package com.lansaren.android.filetransfer.cos

import androidx.annotation.Keep

@Keep
data class CosConfig(
    val region: String,
    val bucket: String,
    val prefix: String,
    val throwable: Throwable? = null
)
