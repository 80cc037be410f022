/*
 * Closed set of connection events: a download-start marker, per-file download status, fetchable
 * project and scan IDs, inserted data items, and init/pipeline notice paths. A when over it can be
 * exhaustive.
 */
package com.lansaren.android.device

import androidx.annotation.Keep

/**
 * 连接结果
 */
@Keep
sealed class GaloisConnectResult {
    object DigStartDownload : GaloisConnectResult()

    data class DigEachFileDownloadStatus(
        val status: Boolean,
        val duration: Long,
        val error: String,
        val rawJson: String?,
    ) : GaloisConnectResult()

    data class CanFetch(val projectId: String, val scanId: String) : GaloisConnectResult()

    data class InsertData(val index: Int, val type: String, val path: String) : GaloisConnectResult()

    data class NoticeInitAndPipeline(
        val jsonPath: String,
        val maskPath: String,
        val maxIndex: Int,
    ) : GaloisConnectResult()

    /**
     * Shared type labels, exposed as compile-time string constants.
     */
    companion object {
        const val IMU: String = "Imu"
        const val FISHEYE_IMAGE: String = "FisheyeImage"

        const val POINT_CLOUD: String = "PointCloud"
    }
}
