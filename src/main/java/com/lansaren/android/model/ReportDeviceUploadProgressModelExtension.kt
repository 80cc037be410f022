package com.lansaren.android.model

import androidx.annotation.Keep

/**
 * 模型拓展
 * @property scan_file_count Int?
 */
@Keep
data class ReportDeviceUploadProgressModelExtension(
    val scan_file_count: Int? = null,
)
