package com.lansaren.android.module.pan.vedio

/**
 * The player owner id, the url to play, whether it starts on its own, and the clip bounds in
 * milliseconds (-1 leaves that end of the video unclipped).
 */
data class VideoSource(
    val id: String,
    val videoUrl: String,
    val autoPlay: Boolean,
    val startPosition: Long,
    val endPosition: Long
)
