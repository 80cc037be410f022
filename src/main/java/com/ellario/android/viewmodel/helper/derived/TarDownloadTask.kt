/*
 * Downloads a scan's tar archive from the device into the project's scan directory on the calling
 * thread, then reports the outcome once through both finishCallback and DerivedNoticeCenter. run
 * validates the parameters, can poll the device until the file exists, and then downloadTar blocks
 * on a CompletableFuture that the device callback completes. When a hash-digest URL is given, a
 * second file is fetched next to the tar, and its SHA256 value is compared with the tar's; a
 * mismatch deletes the tar. Cancellation is signalled by interrupting the thread that runs the
 * task.
 */
package com.ellario.android.viewmodel.helper.derived

import android.net.Uri
import android.text.TextUtils
import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CanceledException
import com.lansaren.android.model.RsException
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.MD5Util
import com.lansaren.rsdevicecontroller.RsFileDownloadCallback
import com.lansaren.rsdevicecontroller.RsFileDownloadContext
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter
import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CompletableFuture

/**
 * finishCallback receives null on success or the exception that ended the task, and is called once
 * per run.
 */
internal class TarDownloadTask(
    val param: TarDownloadParam,
    val finishCallback: (RsException?) -> Unit
) : Runnable {

    private val downloader: Downloader by lazy {
        Downloader(OkHttpClient())
    }

    // 参数检测
    private fun validateParams() {
        // projectId locates the scan directory, scanId addresses the device, and downloadUrl
        // supplies the file name, so any empty one fails fast with -10017 before disk or device is
        // touched.
        if (param.projectId.isEmpty()) {
            throw RsException(-10017, "projectId is empty")
        }

        if (param.scanId.isEmpty()) {
            throw RsException(-10017, "scanId is empty")
        }

        if (param.downloadUrl.isEmpty()) {
            throw RsException(-10017, "downloadUrl is empty")
        }
    }

    private fun verifyTarHash(tarFile: File, hashFile: File) {
        val hashContent = FileUtils.readFileContent(hashFile)
        val hashContentJson = JSONObject(hashContent)
        RsLog.logDefault("拉取到的tar包hash文件内容json=${hashContentJson} ${param.scanId}")
        // A hash file without Digest or Algorithm, or naming any algorithm other than SHA256,
        // skips the check, so the tar counts as valid.
        if (!hashContentJson.has("Digest")) {
            return
        }
        val digestJson = hashContentJson.getJSONObject("Digest")
        if (!digestJson.has("Algorithm")) {
            return
        }
        val digestAlgorithm = digestJson.getString("Algorithm")
        if (digestAlgorithm != "SHA256") {
            return
        }
        val galoisTarHash = digestJson.getString("Value")
        val tarFileHash = MD5Util.getFileSha256(tarFile.absolutePath)
        RsLog.logDefault("拉取tar包hash校验文件onSuccess，开始校验 hash，galoisTarHash=${galoisTarHash} tarFileHash=${tarFileHash}")
        // The hashes are compared as exact strings; on mismatch the tar is deleted first so no
        // unverified archive stays in the scan directory, then -10029 is thrown.
        if (galoisTarHash != tarFileHash) {
            RsLog.logDefault("拉取tar包hash校验文件onSuccess，校验不匹配 ${param.scanId}")
            tarFile.delete()
            throw RsException(-10029, "tar file hash check not match")
        } else {
            RsLog.logDefault("拉取tar包hash校验文件onSuccess，校验成功 ${param.scanId}")
        }
    }

    private fun downloadAndCheckTar(url: String, tarFileDir: File, tarFileName: String) {
        RsLog.logDefault("伽罗华 tar 包校验功能可用，开始尝试下载校验文件 ${param.scanId}")
        var hashFileName = ""
        if (TextUtils.isEmpty(hashFileName)) {
            hashFileName = getFileNameFromUrl(url)
        }
        // The hash file name is the last path segment of the hash URL; without one the check is
        // skipped and the tar is kept as downloaded.
        if (hashFileName.isEmpty()) {
            RsLog.logDefault("获取tar包校验文件名时遇到异常，按 tar 包下载成功逻辑处理 ${param.scanId}")
            return
        }
        try {
            val future = CompletableFuture<RsException?>()
            // The hash file is written beside the tar in the same scan directory, where
            // verifyTarHash later reads it by the same name.
            RsGaloisDeviceApiCenter.sharedInstance().downloadFile(
                param.scanId,
                hashFileName,
                tarFileDir.absolutePath + "/" + hashFileName,
                object : RsFileDownloadCallback() {

                    override fun fileDownloadCompletion(
                        context: RsFileDownloadContext?,
                        success: Boolean,
                        code: Int,
                        msg: String?
                    ) {
                        if (!success) {
                            future.complete(
                                RsException(code, msg ?: "hashDigest download fail")
                            )
                        } else {
                            future.complete(null)
                        }
                    }
                }
            )
            // join blocks this thread until the device callback completes the future; a reported
            // failure is rethrown only to reach the catch below.
            val rsException = future.join()
            if (null != rsException) {
                throw rsException
            }

        } catch (e: Exception) {
            // Any failure to get the hash file, whether reported by the device or thrown by the
            // call, is logged and the tar is accepted unverified; only a hash mismatch fails the
            // task.
            RsLog.logDefault("下载伽罗华 tar 包校验文件时遇到异常，按 tar 包下载成功逻辑处理，e=${e} ${param.scanId}")
            return
        }
        verifyTarHash(File(tarFileDir, tarFileName), File(tarFileDir, hashFileName))
    }

    private fun getFileNameFromUrl(url: String): String {
        val uri = Uri.parse(url)
        return uri.lastPathSegment ?: ""
    }

    /**
     * successResponse is not read; the tar's device file name always comes from param.downloadUrl.
     */
    private fun downloadTar(successResponse: Response? = null) {
        val downloadUrl = param.downloadUrl
        // The scan directory is created when missing; a null directory fails with 400006 and a
        // failed mkdirs with -10004.
        val dir: File? = ProjectFileManager.getScanDir(param.projectId, param.scanId)
        if (null == dir) {
            throw RsException(400006, "dir is null")
        }

        if (!dir.isDirectory) {
            if (!dir.mkdirs()) {
                throw RsException(-10004, "$dir is not exist")
            }
        }

        var filename = ""
        if (TextUtils.isEmpty(filename)) {
            filename = getFileNameFromUrl(downloadUrl)
        }
        if (filename.isEmpty()) {
            throw RsException(-10005, "file name is empty")
        }

        // Errors thrown synchronously by downloadFile become -10000 in the catch below, while
        // failures reported through the callback keep the device's code and message.
        val future = CompletableFuture<RsException?>()
        try {
            RsGaloisDeviceApiCenter.sharedInstance().downloadFile(
                param.scanId,
                filename,
                dir.absolutePath + "/" + filename,
                object : RsFileDownloadCallback() {
                    override fun fileDownloadCompletion(
                        context: RsFileDownloadContext?,
                        success: Boolean,
                        code: Int,
                        msg: String?
                    ) {
                        if (!success) {
                            future.complete(
                                RsException(code, msg ?: "tar download fail")
                            )
                        } else {
                            future.complete(null)
                        }
                    }

                    override fun fileDownloadProgress(
                        context: RsFileDownloadContext?,
                        downloadSize: Long,
                        totalSize: Long
                    ) {
                        super.fileDownloadProgress(context, downloadSize, totalSize)
                        // Progress is a whole percentage: 512 of 2048 bytes gives (100f * 512 /
                        // 2048).toInt() = 25; the float product cannot overflow for large byte
                        // counts.
                        DerivedNoticeCenter.notifyTarDownloadProgress(
                            param.projectId,
                            param.scanId,
                            (100f * downloadSize / totalSize).toInt(),
                            totalSize
                        )
                    }
                }
            )
        } catch (e: Exception) {
            RsLog.logDefault("下载tar请求失败(${param.scanId})：${e.message}")
            throw RsException(-10000, e.message ?: "下载tar请求失败", e)
        }

        val rsException = future.join()
        if (null != rsException) {
            throw rsException
        }

        // Hash verification runs only after the tar itself downloaded, and only when a hash-digest
        // URL is set.
        if (!param.hashDigestDownloadUrl.isNullOrBlank()) {
            downloadAndCheckTar(param.hashDigestDownloadUrl!!, dir, filename)
        }
    }

    private fun checkCanceled() {
        // Reads the interrupt flag without clearing it, so later checks in run still see the
        // cancellation.
        if (Thread.currentThread().isInterrupted) {
            throw CanceledException("tar下载任务已取消 scanId = ${param.scanId}")
        }
    }

    /**
     * 轮询直到设备上的tar文件可用或重试次数用尽，始终返回null
     */
    private fun waitForTarAvailable(): Response? {
        RsLog.logDefault("等待tar文件可用 ${param.scanId}")
        var tarAvailable = false
        var retryCount = 0
        // 等待tar可用
        while (!tarAvailable && retryCount <= 60) {
            checkCanceled()
            retryCount++
            try {
                RsLog.logDefault("开始尝试tar下载请求 ${param.scanId}")
                val startTime = System.currentTimeMillis()

                val future = CompletableFuture<Boolean>()
                RsGaloisDeviceApiCenter.sharedInstance().tryTestDownloadFileExist(
                    param.scanId,
                    getFileNameFromUrl(param.downloadUrl),
                    object : RsCppReleaseApiJsonCallback() {
                        override fun onResponse(
                            isSuccess: Boolean, content: String?, code: Int, domain: String?
                        ) {
                            // Only isSuccess is used; content and code are ignored, and a probe
                            // that throws counts as not available.
                            future.complete(isSuccess)
                        }
                    }
                )

                val tarResult = future.join()

                RsLog.logDefault("下载tar尝试 duration =${System.currentTimeMillis() - startTime} ${tarResult} ${param.scanId}")
                tarAvailable = tarResult
            } catch (e: Exception) {
                RsLog.logDefault("尝试下载tar异常 ${param.scanId} retryCount = $retryCount ${e.message}")
                tarAvailable = false
            }
            if (!tarAvailable) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    // Thread.sleep clears the interrupt flag when it throws, so the flag is set
                    // again before cancellation is reported, keeping the interrupt checks in run
                    // accurate.
                    Thread.currentThread().interrupt()
                    throw CanceledException("tar下载任务已取消 scanId = ${param.scanId}")
                }
            }
        }

        return null
    }

    override fun run() {
        // A task interrupted before it starts reports cancellation without validating parameters
        // or touching the device.
        if (Thread.currentThread().isInterrupted) {
            val exception = CanceledException("tar下载任务已取消 scanId = ${param.scanId}")
            finishCallback(exception)
            DerivedNoticeCenter.notifyTarDownloadFailed(param, exception)
            return
        }

        try {
            validateParams()
            if (param.waitFileToAvailable) {
                val response = waitForTarAvailable()
                downloadTar(response)
            } else {
                downloadTar()
            }
            // finishCallback is called before the matching DerivedNoticeCenter notification on
            // success and on both caught failure paths.
            finishCallback(null)
            DerivedNoticeCenter.notifyTarDownloadSuccess(param)
        } catch (e: CanceledException) {
            finishCallback(e)
            DerivedNoticeCenter.notifyTarDownloadFailed(param, e)
        } catch (e: RsException) {
            // An RsException raised while the thread is interrupted, such as a device failure
            // during cancellation, is reported as a CanceledException carrying the original
            // message.
            val exception = if (Thread.currentThread().isInterrupted) {
                CanceledException("tar下载任务已取消 scanId = ${param.scanId} e = ${e.msg}")
            } else {
                e
            }
            finishCallback(exception)
            DerivedNoticeCenter.notifyTarDownloadFailed(param, exception)
        }
    }
}
