package com.lansaren.dimensionplus.imagepicker

/**
 * One picked item. Equality is by filePath (the content Uri string) and isVideo only, so a model
 * rebuilt on each bind matches the stored selection entry.
 */
data class SelectImageModel(
    val filePath: String,
    val isVideo: Boolean
) {
    var mineType: String? = null

    /** JPEG of the user's crop, written before upload; blank until the image is clipped. */
    var afterClipCachePath: String = ""
}
