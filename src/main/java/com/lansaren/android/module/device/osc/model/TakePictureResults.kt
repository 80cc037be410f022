package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

/**
 * Where the camera stored the picture: fileUrl (OSC 2) or fileUri (OSC 1); either may be null.
 * _fileGroup: the Insta cameras' extension listing every file of the shot (the fisheye images).
 */
@Keep
data class TakePictureResults(
    val fileUrl: String?,
    val fileUri: String?,
    val _fileGroup: List<String>? = null,
)
