/*
 * Holds a list of per-point download parameters handled as one group.
 */
package com.lansaren.android.project.download.model

data class DownloadGroup constructor(
    val pointParams: List<PointDownloadParam>
)
