/*
 * Describes one alignment job for a scan on a floor. Only the project, scan, mode and floor must
 * be supplied; the other ids default to empty and the flags default to auto, not forced.
 */
package com.lansaren.android.algorithm

data class AlignRequest(
    val projectId: String,
    val scanId: String,
    val alignMode: Int,
    val floorLevel: String,
    val referScanId: String = "",
    val nearestScanId: String = "",
    val isAuto: Boolean = true,
    val isForced: Boolean = false,
    val isPreview: Boolean = false,
    val isRefine: Boolean = false,
) {
    /**
     * Lists only the ids, the floor level and the auto flag.
     */
    override fun toString(): String {
        // alignMode, nearestScanId and the forced, preview and refine flags are left out. Two
        // requests that differ only in those fields print identically, although the generated
        // equals still tells them apart.
        return "AlignRequest(" +
                "projectId='$projectId', " +
                "scanId='$scanId', " +
                "floorLevel='$floorLevel', " +
                "referScanId='$referScanId', " +
                "isAuto=$isAuto" +
                ")"
    }
}
