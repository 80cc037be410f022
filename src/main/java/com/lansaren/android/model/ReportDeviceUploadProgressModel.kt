/*
 * Payload reporting a device's upload progress for one scan, optionally naming a file and its
 * status.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class ReportDeviceUploadProgressModel(
    val scan_id: String,
    val scan_status: String,
    val device_type: String,
    val file_name: String? =null,
    val file_status: String? =null,
    val extension: ReportDeviceUploadProgressModelExtension? = null
)
