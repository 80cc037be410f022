/*
 * Removes the stored upload timestamp for one photo through removeFileTimestamp, keyed by its scan
 * id and photo file.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.device.PhotoUploadModel

/**
 * 清除文件时间戳标志
 */
internal suspend fun PhoneShootFrag.clearUploadTimestamp(
    photoUploadModel: PhotoUploadModel
) {
    removeFileTimestamp(photoUploadModel.scanId, photoUploadModel.photoFile)
}
