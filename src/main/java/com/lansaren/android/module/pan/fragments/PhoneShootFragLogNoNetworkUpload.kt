/*
 * Used when an upload is forced to fail because no network was found before it started: it logs
 * the scan id and file name, then clears that file's upload timestamp.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.device.PhotoUploadModel
import com.lansaren.android.log.RsLog

/**
 *  检测到无网，上传强制失败
 */
internal suspend fun PhoneShootFrag.logNoNetworkUpload(photoUploadModel: PhotoUploadModel) {
    RsLog.logDefault("服务端全景深度上传点位${photoUploadModel.scanId}图片${photoUploadModel.photoFile.name},未开始就检测到无网，强制失败")
    // 清除文件时间戳
    removeFileTimestamp(photoUploadModel.scanId, photoUploadModel.photoFile)
}
