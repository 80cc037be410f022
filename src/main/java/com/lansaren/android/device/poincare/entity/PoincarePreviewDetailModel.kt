/*
 * Describes one preview entry by its type string and URL.
 */
package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

@Keep
data class PoincarePreviewDetailModel(
    val Type: String,
    val URL: String,
)
