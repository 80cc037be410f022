/*
 * Holds a scan's ids and its pano, depth and imu URLs.
 */
package com.ellario.android.viewmodel.helper.derived.params

data class ShootFileDownloadParam(
    val projectId: String,
    val scanId: String,
    val panoUrl: String,
    val depthUrl: String,
    val imuUrl: String
)
