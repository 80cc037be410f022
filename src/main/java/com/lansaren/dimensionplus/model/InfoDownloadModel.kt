package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

/**
 * 机器硬件信息及下载列表。
 *
 * @property db_version String 更新的版本
 * @property hardware_version String 硬件版本
 * @property sensor_height Long 高 pixel 值
 * @property sensor_width Long 宽 pixel 值
 * @property download_list List<com.lansaren.dimensionplus.model.InfoDownloadModel.Download> 下载列表
 * @property machine_id String 机器 ID
 */
@Keep
class InfoDownloadModel {
    val db_version: String = ""
    val machine_id: String = ""
    val hardware_version: String = ""
    /**
     * 0x0ADA is 2778 and 0x0E80 is 3712; these apply only when nothing else assigns the fields.
     */
    val sensor_height: Long = 0x0ADA
    val sensor_width: Long = 0x0E80
    /**
     * download_list defaults to empty, so a model built without entries has nothing to download.
     */
    val download_list: List<Download> = emptyList()

    @Keep
    class Download {
        val remote_path: String = ""
        // file_size can be read anywhere but assigned only inside Download.
        var file_size: Long = 0L
            private set
        val md5: String = ""
        val presigned_url: String = ""
    }
}
