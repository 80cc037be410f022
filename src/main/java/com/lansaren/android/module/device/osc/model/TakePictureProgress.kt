/*
 * Capture progress: a completion value plus an optional file URL and status.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class TakePictureProgress(
    val completion: Float,
    val fileUrl: String?,
    val _takePhotoStatus: String?
)
