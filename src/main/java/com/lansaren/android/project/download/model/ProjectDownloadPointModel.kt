/*
 * Describes which files a scan point must fetch during a project download, by device kind. Each
 * variant of the sealed type holds a panorama PointFile, plus a mask or depth file where the
 * device needs one. The OSC variant holds the panorama alone.
 */
package com.lansaren.android.project.download.model

/**
 * 下载点位的model,不同设备的点位需要下载的文件类型不同
 *
 * 与 [com.lansaren.android.model.ScanModel] 分开存放
 */
sealed class ProjectDownloadPointModel {
    /**
     * 下载时 点位需要下载的文件单位
     *
     * @property url 下载路径
     * @property md5 文件MD5
     * @property scanId 文件所属点位的scanId
     */
    data class PointFile(val url: String, val md5: String, val scanId: String, val fileSize: Long) {
        /**
         * size only returns fileSize; the two always hold the same value.
         */
        val size: Long
            get() = fileSize
    }

    /**
     * Unlike the other variants, its two files are var and can be swapped after construction.
     */
    data class PhoneProjectDownloadPointModel(
        var panoFile: PointFile,
        var panoMaskFile: PointFile
    ) : ProjectDownloadPointModel()

    data class GaloisProjectDownloadPointModel(
        val panoFile: PointFile,
        val depthFile: PointFile
    ) : ProjectDownloadPointModel()

    data class PanProjectDownloadPointModel(
        val panoFile: PointFile,
        val panoMaskFile: PointFile
    ) : ProjectDownloadPointModel()

    data class OscProjectDownloadPointModel(val panoFile: PointFile) : ProjectDownloadPointModel()

}
