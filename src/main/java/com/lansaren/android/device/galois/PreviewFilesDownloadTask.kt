/*
 * Fetches a scan's preview files from the device's download path on an IO coroutine: the depth
 * image, the panorama and, when enabled and available, the preview point cloud. It retries until
 * every requested file succeeds or the attempt limit is passed. It then calls downloadShootFiles
 * for the scan whether or not the downloads succeeded.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.log.RsLog
import com.lansaren.android.runLoggedSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URL

internal class PreviewFilesDownloadTask(
    private val device: GaloisDevice,
    private val scanId: String
) {
    fun run() {
        RsLog.logDefault("download-- 开始尝试下载预览文件 $scanId 尝试次数 ${device.maxConcurrentDownloads}")
        runLoggedSafely {
            // Blocks the calling thread for 500 ms before the coroutine starts.
            Thread.sleep(500)
            CoroutineScope(Dispatchers.IO).launch {
                val service = device.serviceApi()
                val pano = URL("${device.downloadUrlPath()}/${scanId}/pano.jpg")
                val depthImage = URL("${device.downloadUrlPath()}/${scanId}/depth_image.png")
                val previewPointCloud = URL("${device.downloadUrlPath()}/${scanId}/preview_point_cloud.mpk")
                var success = false
                // 重试直到三个文件都下载成功或超过尝试次数
                while (!success && device.lastProgress <= device.maxConcurrentDownloads) {
                    try {
                        val callDepthImage = service.downloadFile(depthImage.toString()).execute()
                        val callPano = service.downloadFile(pano.toString()).execute()
                        // The point cloud is requested only when the shot config enables it and
                        // the device reports one; otherwise the two image files are enough.
                        success = if (device.shotConfig.isPreviewPointCloudEnabled() && device.hasPointCloud()) {
                            val callPreviewPointCloud = service.downloadFile(previewPointCloud.toString()).execute()
                            callDepthImage.isSuccessful && callPano.isSuccessful && callPreviewPointCloud.isSuccessful
                        } else {
                            callDepthImage.isSuccessful && callPano.isSuccessful
                        }
                    } catch (exception: Exception) {
                        RsLog.logDefault("download-- $exception ${exception.message}")
                        success = false
                    }
                    RsLog.logDefault("download-- 尝试下载一次结束 $scanId success $success 尝试次数 ${device.lastProgress} ")
                    Thread.sleep(500)
                    device.lastProgress++
                }
                RsLog.logDefault("download-- 尝试结束 $scanId success $success 尝试次数 ${device.lastProgress} ")
                device.downloadShootFiles(scanId)
            }
        }
    }
}
