/*
 * Copies one scan's captured files from the device into the project's scan directory, then reports
 * success or failure to DerivedNoticeCenter. run first polls the device until pano.jpg and
 * depth_image.png both report as existing. It then calls doDownload, which starts three downloads
 * (pano, depth, imu) one after another, each tied to its own future that the device callback
 * completes. The futures are awaited in that same order. A pano or depth failure ends the task as
 * an RsException, while an imu failure is only logged.
 */
package com.ellario.android.viewmodel.helper.derived

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.rsdevicecontroller.RsFileDownloadCallback
import com.lansaren.rsdevicecontroller.RsFileDownloadContext
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter
import com.ellario.android.viewmodel.helper.derived.params.ShootFileDownloadParam
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import okhttp3.Response

class ShootFileDownloadTask(val downloadParam: ShootFileDownloadParam) : Runnable {

    companion object {
        private val threadCounter = AtomicInteger()

        private val downloadFilesExecutor = object : ThreadPoolExecutor(
            3, 3, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), { r ->
            Thread(r).also { t ->
                t.name = "downloadFile" + threadCounter.incrementAndGet()
            }
        }, { r, executor ->
            throw RsException(80000, r.toString() + " rejected from " + executor)
        }) {
            override fun toString(): String {
                return "下载文件executor:" + super.toString()
            }
        }
    }

    private val downloader = lazy { Downloader(OkHttpClient()) }

    private fun doDownload(pair: Pair<Response?, Response?>?) {
        // A missing scan directory fails the task with code -10004 before any download starts; run
        // turns this into a failure notice.
        val targetPath = ProjectFileManager.getScanDir(downloadParam.projectId, downloadParam.scanId)
                ?: throw RsException(-10004, "scan dir for ${downloadParam.projectId}-${downloadParam.scanId} not exist")

        // Completes with null on success or with the failure as a value rather than exceptionally,
        // so join returns normally and the check below rethrows it.
        val panoFuture = CompletableFuture<RsException?>()
        try {
            // An exception while starting the request is thrown at once as code -10000, so the
            // depth and imu downloads are then never started.
            RsGaloisDeviceApiCenter.sharedInstance().downloadFile(downloadParam.scanId, "pano.jpg", "${targetPath.absolutePath}/pano.jpg", object : RsFileDownloadCallback() {
                override fun fileDownloadCompletion(context: RsFileDownloadContext?, success: Boolean, code: Int, message: String?) {
                    if (!success) {
                        val ex = RsException(code, message
                                ?: "下载pano失败")
                        panoFuture.complete(ex)
                    } else {
                        panoFuture.complete(null)
                    }
                }
            }
            )
        } catch (e: Exception) {
            RsLog.logDefault("下载pano请求失败(${downloadParam.scanId})：${e.message}")
            throw RsException(-10000, e.message
                    ?: "下载pano请求失败", e)
        }

        // Same pattern as pano; it starts before pano's result is known, so both transfers can run
        // at once.
        val depthFuture = CompletableFuture<RsException?>()
        try {
            RsGaloisDeviceApiCenter.sharedInstance().downloadFile(downloadParam.scanId, "depth_image.png", "${targetPath.absolutePath}/depth_image.png", object : RsFileDownloadCallback() {
                override fun fileDownloadCompletion(context: RsFileDownloadContext?, success: Boolean, code: Int, message: String?) {
                    if (!success) {
                        val ex = RsException(code, message
                                ?: "下载depth失败")
                        depthFuture.complete(ex)
                    } else {
                        depthFuture.complete(null)
                    }
                }
            }
            )
        } catch (e: Exception) {
            RsLog.logDefault("下载depth请求失败(${downloadParam.scanId})：${e.message}")
            throw RsException(-10000, e.message
                    ?: "下载depth请求失败", e)
        }

        // Optional file: if the request cannot be started, the future is completed with null below
        // so the later join finds nothing to report.
        val imuFuture = CompletableFuture<RsException?>()
        try {
            RsGaloisDeviceApiCenter.sharedInstance().downloadFile(downloadParam.scanId, "imu_record.mpk", "${targetPath.absolutePath}/imu_record.mpk", object : RsFileDownloadCallback() {
                override fun fileDownloadCompletion(context: RsFileDownloadContext?, success: Boolean, code: Int, message: String?) {
                    if (!success) {
                        val ex = RsException(code, message
                                ?: "下载imu失败")
                        imuFuture.complete(ex)
                    } else {
                        imuFuture.complete(null)
                    }
                }
            }
            )
        } catch (e: Exception) {
            // 这里失败了不结束流程，也不算失败
            RsLog.logDefault("下载imu请求失败，不算做拍摄失败，(${downloadParam.scanId})：${e.message}")
            imuFuture.complete(null)
        }

        // join blocks until the pano callback fires. A failure thrown here lands in this catch: if
        // its cause is an RsException, that cause is thrown. Otherwise it is wrapped as code
        // -10000 with the original attached.
        try {
            panoFuture.join()?.also {
                throw it
            }
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause is RsException) {
                throw cause
            } else {
                throw RsException(-10000, e.message
                        ?: "下载pano失败", e)
            }
        }

        // Checked only after pano passes, so a pano failure hides any depth failure even though
        // both downloads were already started.
        try {
            depthFuture.join()?.also {
                throw it
            }
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause is RsException) {
                throw cause
            } else {
                throw RsException(-10000, e.message
                        ?: "下载depth失败", e)
            }
        }

        // Any imu failure, returned or thrown, is logged and swallowed, so the task can still
        // succeed without that file.
        try {
            imuFuture.join()?.also {
                throw it
            }
        } catch (e: Throwable) {
            // 这里失败了不结束流程，也不算失败
            RsLog.logDefault("下载imu失败 $downloadParam $e ${e.message} case = ${e.cause}")
        }

        RsLog.logDefault("下载shoot files 完成 $downloadParam")
    }

    /**
     * Polls up to 21 times, each after a 500 ms sleep, so giving up takes at least 10.5 s. Returns
     * null if the files never became available, otherwise a pair of nulls.
     */
    private fun waitFilesToAvailable(): Pair<Response?, Response?>? {
        RsLog.logDefault("等待拍摄文件可用")

        var isAvailable = false
        var retryCount = 0
        // retryCount counts 1 through 21 before the loop stops. Example: both files found on the
        // third round leaves retryCount = 3.
        while (!isAvailable && retryCount <= 20) {
            Thread.sleep(500)
            retryCount++
            try {
                // Each check blocks on its callback; the isSuccess flag alone decides whether the
                // file counts as present.
                val panoFuture = CompletableFuture<Boolean>()
                RsGaloisDeviceApiCenter.sharedInstance().tryTestDownloadFileExist(downloadParam.scanId, "pano.jpg", object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(isSuccess: Boolean, response: String?, code: Int, message: String?) {
                        panoFuture.complete(isSuccess)
                    }
                })
                val panoResult = panoFuture.join()

                val depthFuture = CompletableFuture<Boolean>()
                RsGaloisDeviceApiCenter.sharedInstance().tryTestDownloadFileExist(downloadParam.scanId, "depth_image.png", object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(isSuccess: Boolean, response: String?, code: Int, message: String?) {
                        depthFuture.complete(isSuccess)
                    }
                })
                val depthResult = depthFuture.join()

                // Both files must be found in the same round; finding only one leaves the loop
                // polling again.
                isAvailable = panoResult && depthResult

            } catch (e: Exception) {
                // A thrown check counts as a failed round and uses up one retry.
                RsLog.logDefault("尝试下载拍摄文件异常 retryCount = $retryCount ${e.message}")
            }

        }


        return if (!isAvailable) {
            null
        } else {
            RsLog.logDefault("拍摄文件已经可用 retryCount=$retryCount")
            return Pair(null, null)
        }
    }

    /**
     * doDownload runs whatever the wait returned, because doDownload ignores its argument and
     * fetches the files itself.
     */
    override fun run() {
        val downloadResult = waitFilesToAvailable()

        // Only RsException becomes a failure notice; any other exception escapes run to the thread
        // that runs this task.
        try {
            doDownload(downloadResult)

            DerivedNoticeCenter.instance.notifyShootFileDownloadSuccess(downloadParam)
        } catch (e: RsException) {
            DerivedNoticeCenter.instance.notifyShootFileDownloadFailed(downloadParam, e)
        }
    }

    override fun toString(): String {
        return "${downloadParam.scanId} 拍摄文件下载任务"
    }
}
