package com.lansaren.android.project.download.model

/**
 * One batch of point download params, kept in a mutable list.
 */
internal data class DownloadGroup constructor(
    val list: MutableList<PointDownloadParam>
)
