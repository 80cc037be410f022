/*
 * Identifies which view owns the shared player, what it plays and whether progress is kept.
 */
package com.lansaren.android.view.vedio

data class VideoSource constructor(
    val id: String, val videoUrl: String,
    val saveProgress: Boolean
)
