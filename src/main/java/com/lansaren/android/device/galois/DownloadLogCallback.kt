/*
 * Finishes a log-packing request on the device. When a packed log name comes back and a folder is
 * given, that log is fetched over HTTP into the folder on an IO coroutine. Every path ends by
 * calling callPackLocalLatestLog and then clearing the device's log-downloading flag. That covers
 * an empty name, a null folder, an error reply and a failed download, so any new branch must keep
 * the same two steps in that order. Download failures are only logged.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.device.galois.model.GaloisError
import com.lansaren.android.device.galois.model.PackLogResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.FileUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadLogCallback(
    private val file: File?,
    private val device: GaloisDevice
) : GaloisCallbackAdapter<PackLogResult>("打包佳罗华日志") {

    override fun onSuccess(packLogResult: PackLogResult) {
        RsLog.logDefault("打包日志结果 :$packLogResult")
        val fileName = packLogResult.lastLog
        // An empty lastLog means there is nothing to fetch, so local packing runs at once on the
        // calling thread.
        if (fileName.isEmpty()) {
            runLoggedSafely {
                callPackLocalLatestLog(device, file)
                setLogDownloading(device, false)
            }
            return
        }

        if (file != null) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val target = File(file, fileName)
                    // A name such as "../x" resolves to the folder's parent and is rejected here,
                    // before any network call.
                    if (!isInsideDir(file, target)) {
                        throw IllegalArgumentException("log name is outside of $file: $fileName")
                    }
                    val galoisServiceApi = device.getServiceApi()
                    val url = "http://10.10.0.1/api/system/log/get?name=$fileName"
                    // execute() blocks, which is why this runs on Dispatchers.IO. A non-2xx reply
                    // gives an error body, and that body is only logged.
                    val response = galoisServiceApi.downloadFile(url).execute()
                    RsLog.logDefault("下载佳罗华日志 code = ${response.code()}")
                    response.errorBody()?.let {
                        RsLog.logDefault("下载佳罗华日志失败 error = ${it.string()}")
                    }
                    response.body()?.let {
                        // The result of the write is logged but not checked, so a failed write
                        // still goes on to local packing.
                        val res = FileUtils.writeResponseBodyToFileViaTemp(
                            it,
                            target.absolutePath
                        )
                        RsLog.logDefault("佳罗华日志下载结果: $res")
                    }
                } catch (e: Exception) {
                    RsLog.logDefault("下载佳罗华日志失败 e = $e msg = ${e.message}")
                }

                // These calls sit after the try/catch, so local packing and the flag reset still
                // happen when the download throws.
                callPackLocalLatestLog(device, file)
                setLogDownloading(device, false)
            }
        } else {
            runLoggedSafely {
                callPackLocalLatestLog(device, file)
                setLogDownloading(device, false)
            }
        }
    }

    override fun onError(exception: RsException, galoisError: GaloisError?) {
        runLoggedSafely {
            callPackLocalLatestLog(device, file)
            setLogDownloading(device, false)
        }
    }

    /**
     * Walks up target's canonical parents and returns true only when one of them equals dir's
     * canonical form. Canonical paths resolve ".." and symlinks. A target equal to dir itself
     * gives false.
     */
    private fun isInsideDir(dir: File, target: File): Boolean {
        val base = dir.canonicalFile
        var parent = target.canonicalFile.parentFile
        while (parent != null) {
            if (parent == base) {
                return true
            }
            parent = parent.parentFile
        }
        return false
    }
}
