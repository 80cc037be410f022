/*
 * Processes the result of one picture upload. It reports an onOriginPictureUpload event with its
 * timing and status, records the file's md5 name, then checks whether every picture of the scan is
 * done. The directory checked is the avif temp dir when it holds files, and otherwise the panorama
 * high dir. When nothing is left to upload, it calls onUploadFinished.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.device.PhotoUploadModel
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DigRequest
import com.lansaren.android.project.ProjectFileManager
import java.io.File
import org.json.JSONObject

/**
 * 单张图片上传结果处理
 */
internal suspend fun PhoneShootFrag.onPictureUploadResult(
    photoUploadModel: PhotoUploadModel,
    success: Boolean
) {
    // 埋点上报 原始图片上传
    val startTimestamp =
        phoneShootVModel.durationMap[photoUploadModel.scanId]?.get(photoUploadModel.photoFile.name)
            ?: -1L
    // Duration is the current time minus the start time stored in durationMap. For example, a
    // start of 1000 and a current time of 4000 gives 3000. When no start entry exists, -1 is used
    // as the start.
    digVModel.dig(
        DigRequest(
            eventName = "onOriginPictureUpload",
            action = JSONObject()
                // 项目id
                .put("project_id", photoUploadModel.serverProjectId)
                // 本地的项目id
                .put("offline_id", phoneShootVModel.getProjectId())
                // 图集id
                .put("scanID", photoUploadModel.scanId)
                // 具体是第几个点位
                .put("pic_index", photoUploadModel.count)
                // 花费的时间
                .put("duration", System.currentTimeMillis() - startTimestamp)
                // 成功，失败
                .put("status", if (success) 1 else 0)
                .toString(),
            uiCode = "onOriginPictureUpload"
        )
    )
    // 记录文件md5名称
    recordFileMd5(photoUploadModel.scanId, photoUploadModel.photoFile)
    // 获取图片目录
    phoneShootVModel.getProjectId()
        .let {
            val tmp = ProjectFileManager.getAvifTmpDir(it, photoUploadModel.scanId)
            if (tmp?.listFiles()?.isNotEmpty() == true) {
                ProjectFileManager.getAvifTmpDir(it, photoUploadModel.scanId)
            } else {
                ProjectFileManager.getExistingPanoramasHigDir(it, photoUploadModel.scanId)
            }
        }
        ?.let { photoDirPath ->
            val uploadSucFileMd5List = getFileMd5Names(photoUploadModel.scanId).map {
                // Only base names are compared on both sides, so a recorded name matches a jpg or
                // an avif file alike.
                File(it).nameWithoutExtension
            }
            // 筛选尚未上传成功的jpg/avif文件
            val notResultUploadFileList = photoDirPath.listFiles { file ->
                ((file.extension == "jpg" || file.extension == "avif") && uploadSucFileMd5List.contains(file.nameWithoutExtension).not())
            }
            RsLog.logDefault("服务端全景深度上传成功${photoUploadModel.photoFile.name}")
            // Finishing needs both conditions: no leftover jpg/avif file and a recorded count
            // equal to total. For example, total 6 with 6 recorded names and every file matched
            // calls onUploadFinished, while 5 recorded names keeps waiting.
            if (notResultUploadFileList.isEmpty() && uploadSucFileMd5List.size == photoUploadModel.total) {
                onUploadFinished(photoUploadModel.serverProjectId, photoUploadModel.scanId)
            }
        }
}
