/*
 * Scan-start reply; property names double as JSON keys, with no SerializedName.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

@Keep
data class ScanStartResult(
    val PreviewType: String,
    val Project: String,
    val URL_Path: String,
)
