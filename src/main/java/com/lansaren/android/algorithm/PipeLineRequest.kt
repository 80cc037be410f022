/*
 * Groups a scan's identifiers, floor, working directory and integer timestamp.
 */
package com.lansaren.android.algorithm

data class PipeLineRequest(
    val projectId: String,
    val scanId: String,
    val floorLevel: String,
    val workDir: String,
    val timestamp: Int
)
