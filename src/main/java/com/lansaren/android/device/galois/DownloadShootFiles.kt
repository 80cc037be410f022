/*
 * Queues downloads of one scan's result files from the device into a per-scan folder under the
 * work directory. The panorama, depth image and IMU record are always listed. The preview point
 * cloud is added only when it is enabled and supported, and the preview download callback is told
 * which file names to expect. Each file becomes a Downloader entity that writes under a temp name.
 * If the folder cannot be made or a name cannot be derived, the failure goes to
 * callHandleShootFailed.
 */
package com.lansaren.android.device.galois

import android.text.TextUtils
import com.lansaren.android.capture.base.helper.ShootRecorder
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.download.Downloader
import java.net.URL

suspend fun GaloisDevice.callDownloadShootFiles(scanId: String) {
    RsLog.logDefault("download-- 正式下载 $scanId")
    val imageFile = URL(getDownloadUrlPath() + "/$scanId/pano.jpg")
    val depthFile = URL(getDownloadUrlPath() + "/$scanId/depth_image.png")
    val imuFile = URL(getDownloadUrlPath() + "/$scanId/imu_record.mpk")
    val pcFile = URL(getDownloadUrlPath() + "/$scanId/preview_point_cloud.mpk")
    val fileList = arrayListOf(imageFile, depthFile, imuFile)
    // The preview point cloud is only fetched when enabled and supported by the device
    if (getShotConfig().isPointCloudPreviewEnabled() && callHasPointCloud()) {
        fileList.add(pcFile)
        getPreviewFilesDownloadCallback().setExpectedFileNames(
            "pano.jpg",
            "depth_image.png",
            "preview_point_cloud.mpk",
            "imu_record.mpk"
        )
    } else {
        getPreviewFilesDownloadCallback().setExpectedFileNames(
            "pano.jpg",
            "depth_image.png",
            "imu_record.mpk"
        )
    }
    // If the scan folder cannot be made, the failure is reported and no downloads are
    // queued.
    val scanDir = ProjectFileManager.getOrCreateChildDir(getWorkDir(), scanId)
    if (!scanDir.isDirectory && !scanDir.mkdirs()) {
        val exception = RsException(-10004, "$scanDir is not exist")
        callHandleShootFailed(exception)
        RsLog.logDefault("$exception")
        return
    }

    ShootRecorder.logDownloadStart(getProjectId(this), scanId)
    for (idx in fileList.indices) {
        val file = fileList[idx]
        // fileName starts empty, so the isEmpty check always passes and the name always comes from
        // callGetFileName applied to the URL text.
        var fileName = ""
        if (TextUtils.isEmpty(fileName)) {
            fileName = callGetFileName(file.toString())
        }

        // An empty name reports a failure but skips only this file, and the remaining files are
        // still queued.
        if (fileName.isEmpty()) {
            val exception = RsException(-10005, "file name is empty")
            callHandleShootFailed(exception)
            RsLog.logDefault("$exception")
            continue
        }

        // The entity id is the file name's hash as text, so the same file name gets the same id in
        // every scan.
        val entity = Downloader.Entity(fileName.hashCode().toString())
            .setExtra(scanId)
            .setDirPath(scanDir.absolutePath)
            .setDownloadUrl(file.toString())
            .setFileName(fileName)
            .setPayload(file)
            .setNeedTempName(true)
        // The IMU record is always marked optional.
        if (file == imuFile) {
            entity.setOptional(true)
        }
        // The point cloud is optional unless it is enabled, supported and required
        if (file == pcFile) {
            // pcFile is only listed when preview is enabled and supported. So in practice this
            // marks it optional just when isPointCloudRequired() is false.
            if (!getShotConfig().isPointCloudPreviewEnabled() || !callHasPointCloud() || !getShotConfig().isPointCloudRequired()) {
                entity.setOptional(true)
            }
        }
        callGetDownloader().download(entity, null)
    }
}
