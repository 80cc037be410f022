package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * Where the camera stored the picture: fileUrl (OSC 2) or fileUri (OSC 1); either may be null.
 */
@Keep
data class TakePictureResults(
    val fileUrl: String?,
    val fileUri: String?,
)
