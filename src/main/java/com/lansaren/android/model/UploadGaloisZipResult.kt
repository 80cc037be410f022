package com.lansaren.android.model

/**
 * 描述：上传完成的通知
 */
data class UploadGaloisZipResult(
    var scanID: String?,
    var status: Int,
    var duration: Long,
    var file_size: Long,
    var fail_reason: String?,
)
