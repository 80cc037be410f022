/*
 * Reports a scan's pano depth download: its success flag, its duration and any exception.
 */
package com.lansaren.android.algorithm

data class DownloadPanoDepthResult(
    val projectId: String,
    val serverProjectId: String,
    val scanId: String,
    val downloadDuration: Long,
    val result: Boolean,
    val exception: Exception?
)
