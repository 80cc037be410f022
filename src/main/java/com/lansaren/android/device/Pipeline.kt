/*
 * Holds a scan's project, scan, floor and work-directory identifiers plus a total.
 */
package com.lansaren.android.device

import androidx.annotation.Keep

@Keep
data class Pipeline(
    val projectId: String,
    val scanId: String,
    val floorLevel: String,
    val workDirPath: String,
    val total: Int,
)
