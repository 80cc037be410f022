/*
 * Wraps one networked camera's HTTP command API, reached through a Retrofit wrapper that is built
 * lazily from `host`. Most commands return LiveData of `ApiResponse` and do nothing until someone
 * observes them. `fetchInfo` and `startSession2` copy successful results into `info` and
 * `sessionId` inside their `map` transforms, so those fields stay unset until the mapped LiveData
 * is observed and emits. `convertFile` downloads a capture result to a local file on the IO
 * dispatcher, retrying once, then hands the file to the caller and can delete the original on the
 * camera. Subclasses change behaviour through the open members.
 */
package com.lansaren.android.module.device.osc.camera

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.device.osc.api.ApiErrorResponse
import com.lansaren.android.module.device.osc.api.ApiExceptionResponse
import com.lansaren.android.module.device.osc.api.ApiResponse
import com.lansaren.android.module.device.osc.api.ApiSuccessResponse
import com.lansaren.android.module.device.osc.model.BaseParameters
import com.lansaren.android.module.device.osc.model.CommandExecuteInput
import com.lansaren.android.module.device.osc.model.CommandStatusInput
import com.lansaren.android.module.device.osc.model.CommonCommandOutput
import com.lansaren.android.module.device.osc.model.DeleteParameters
import com.lansaren.android.module.device.osc.model.Info
import com.lansaren.android.module.device.osc.model.SetOptionsParameters
import com.lansaren.android.module.device.osc.model.StartSessionOutput
import com.lansaren.android.module.device.osc.model.StartSessionParameters
import com.lansaren.android.module.device.osc.model.StateOutput
import com.lansaren.android.module.device.osc.model.TakePictureOutput
import com.lansaren.android.module.device.osc.model.TakePictureParameters
import com.lansaren.android.module.device.osc.util.OscCameraRetrofit
import com.lansaren.android.utils.FileUtils
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseOscCamera(val name: String, val host: String) {

    private val tag = "BaseOscCamera"
    /**
     * Built on first access, so a camera that is never contacted never creates a client; `host` is
     * fixed for the object's lifetime.
     */
    protected val retrofit: OscCameraRetrofit by lazy { OscCameraRetrofit(host) }
    /**
     * Written only by `fetchInfo`'s map callback, so it stays null until that LiveData has an
     * observer and succeeds.
     */
    var info: Info? = null
        private set
    /**
     * Empty until an observed `startSession2` succeeds; a success whose results carry no id resets
     * it to empty.
     */
    var sessionId = ""
        private set

    /**
     * Base value is 35000 ms; nothing in this class reads it, and subclasses may override it.
     */
    open val timeoutMillis get() = 35000L

    /**
     * The base ignores `value` and always returns default parameters.
     */
    open fun createBaseParameters(value: Double): BaseParameters {
        return BaseParameters()
    }

    /**
     * Fire-and-forget: the outcome is only logged, and the observer is bound to `lifecycleOwner`,
     * so it stops when that owner is destroyed.
     */
    open fun deleteFile(lifecycleOwner: LifecycleOwner, fileUrl: List<String>) {
        RsLog.logOsc("$tag deleteFile ${fileUrl.joinToString(",")}")
        if (!isDeleteEnabled()) {
            RsLog.logOsc("$tag deleteFile isEnableDelete = false")
            return
        }

        val deleteParameters = DeleteParameters.toCommandExecuteInput(fileUrl)
        retrofit.oscService.delete(deleteParameters)
            .observe(lifecycleOwner) { response -> onDeleteResponse(response) }
    }

    /**
     * A failed delete is only logged, so callers never learn of it.
     */
    private fun onDeleteResponse(response: ApiResponse<*>) {
        when (response) {
            is ApiSuccessResponse -> {
                RsLog.logOsc("$tag deleteFile success")
            }
            is ApiErrorResponse -> {
                RsLog.logOsc("$tag deleteFile error = ${response.body?.error?.message ?: ""}")
            }
            is ApiExceptionResponse -> {
                RsLog.logOsc("$tag deleteFile error")
            }
        }
    }

    fun fetchInfo(): LiveData<ApiResponse<Info>> {
        return retrofit.oscService.info()
            .map { response ->
                if (response is ApiSuccessResponse) {
                    RsLog.logOsc("$tag info success")
                    info = response.body
                }
                response
            }
    }

    /**
     * Returns false for a null URL without calling `onError`; an exception from download or save
     * is passed to `onError` and then yields false; otherwise `saveResponseBody`'s own result is
     * returned.
     */
    suspend fun downloadToFile(
        path: String,
        url: String?,
        onError: ((e: Throwable?) -> Unit)?
    ): Boolean {
        if (url == null) {
            return false
        }

        try {
            val download = retrofit.utilService.download(url).await()
            return FileUtils.saveResponseBody(download, path)
        } catch (e: Exception) {
            onError?.invoke(e)

            e.printStackTrace()
            return false
        }
    }

    suspend fun downloadBytes(url: String): ByteArray? {
        return try {
            kotlin.run {
                val responseBody = retrofit.utilService.download(url).await()
                // `use` closes the response body even if reading throws.
                responseBody.use {
                    val input = responseBody.byteStream();
                    val bins = ArrayList<ByteArray>()
                    var size: Int
                    val buffer = ByteArray(1024) //设置每次读取的数据缓冲大小 这里是1024字节
                    // Each chunk is copied into an array of exactly `size` bytes because `buffer`
                    // is reused. For example, a 2500-byte body might arrive as 1024, 1024 and 452
                    // bytes, though a read may return fewer.
                    while (input.read(buffer, 0, buffer.size).also { size = it } != -1) {
                        val b = ByteArray(size)
                        System.arraycopy(buffer, 0, b, 0, size)
                        bins.add(b)
                    }
                    concatBytes(bins)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Null or empty input gives an empty array. Inputs of 3, 0 and 2 bytes give a 5-byte array
     * holding the non-empty parts in order.
     */
    fun concatBytes(byteArrays: ArrayList<ByteArray>?): ByteArray {
        if (byteArrays.isNullOrEmpty()) {
            return ByteArray(0)
        }
        val size = byteArrays.sumOf { it.size }
        val byteBuffer = ByteBuffer.wrap(ByteArray(size))

        for (bytes in byteArrays) {
            if (bytes.isNotEmpty()) {
                byteBuffer.put(bytes)
            }
        }

        return byteBuffer.array()
    }

    /**
     * The base reports completion at once with no error.
     */
    open fun convertFileFallback(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        block: (Throwable?) -> Unit
    ) {
        block.invoke(null)
    }


    open fun convertFile(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        cacheDir: File,
        distFile: File,
        takePictureOutput: TakePictureOutput,
        clearCameraPhotoEnable: Boolean,
        block: (File?, Throwable?) -> Unit
    ) {
        // `launchWhenCreated` runs the download only while the owner is at least CREATED, and the
        // coroutine is cancelled when the owner is destroyed.
        lifecycleOwner.lifecycleScope.launchWhenCreated {
            var resultMsg = ""
            val success = withContext(Dispatchers.IO) {
                val fileUrl = takePictureOutput.results?.fileUrl
                val fileUri = takePictureOutput.results?.fileUri
                // `fileUrl` wins unless it is null or empty. With `fileUrl` set to "" and
                // `fileUri` set to "x", the path is "x". A null path makes both attempts return
                // false without calling `onError`.
                val path = fileUrl?.takeIf { it.isNotEmpty() } ?: fileUri
                var msg = ""

                var firstMsg = ""
                val startTime1 = System.currentTimeMillis()
                // The first attempt's error message is stored in `resultMsg`, so it would be
                // reported if the retry were skipped.
                val firstDownloaded = downloadToFile(distFile.absolutePath, path, { e ->
                    RsLog.logOsc("$tag convertFile 下载文件失败,会重试一次 e = $e")
                    if (e != null) {
                        firstMsg = (e.message ?: "_")
                    }
                    msg += "----下载失败:$firstMsg----time:${System.currentTimeMillis() - startTime1}"
                    resultMsg = firstMsg
                })
                // A successful first attempt returns straight away and skips the retry.
                if (firstDownloaded) {
                    return@withContext true
                }

                var secondMsg = ""
                val startTime2 = System.currentTimeMillis()
                val retryDownloaded = downloadToFile(
                    distFile.absolutePath,
                    path,
                    { e -> RsLog.logOsc("$tag convertFile 下载文件失败,重试后 e = $e")

                        if (e!=null){
                            secondMsg =(e.message?:"_")
                        }
                        msg += "----重试失败:$secondMsg----time:${System.currentTimeMillis() - startTime2}"
                    }
                )
                // Always replaces the first attempt's message. If the retry fails without an
                // exception, the message ends with an empty reason.
                resultMsg = "重试:${secondMsg}"
                msg += "----最终结果 $retryDownloaded"
                RsLog.logOsc("$tag convertFile 结果 $retryDownloaded msg = $msg \ninfo = $info")
                retryDownloaded
            }
            // The callback receives `distFile` in both outcomes and is told of failure only
            // through the non-null exception.
            if (success) {
                block.invoke(distFile, null)

                // Deletion happens after `block` has run. Unlike the download, an empty `fileUri`
                // counts as absent here, so no delete is sent for an empty path.
                if (clearCameraPhotoEnable) {
                    takePictureOutput.results?.let {
                        val fileUrl = takePictureOutput.results?.fileUrl
                        val fileUri = takePictureOutput.results?.fileUri
                        val path = fileUrl?.takeIf { it.isNotEmpty() } ?: fileUri?.takeIf { it.isNotEmpty() }
                        path?.let {
                            RsLog.logOsc("$tag convertFile 拍摄完成删除文件 = $path")
                            deleteFile(lifecycleOwner, listOf(it))
                        }
                    }
                }
            } else {
                block.invoke(distFile, Exception(resultMsg))
            }
        }
    }

    /**
     * Passes the command through unchanged; subclasses may override it.
     */
    open fun setOptions2(command: CommandExecuteInput<SetOptionsParameters>): LiveData<ApiResponse<CommonCommandOutput>> {
        return retrofit.oscService.setOptions(command)
    }

    /**
     * Subclasses return false to turn `deleteFile` into a no-op that only logs.
     */
    open fun isDeleteEnabled(): Boolean = true

    /**
     * Empty in the base class.
     */
    open val deviceName get() = ""

    /**
     * Must be observed before `sessionId` is filled in; both a failed response and an unobserved
     * one leave it unchanged.
     */
    fun startSession2(command: CommandExecuteInput<StartSessionParameters>): LiveData<ApiResponse<StartSessionOutput>> {
        return retrofit.oscService.startSession(command)
            .map { response ->
                if (response is ApiSuccessResponse) {
                    RsLog.logOsc("$tag startSession success id = ${response.body.results?.sessionId}")
                    sessionId = response.body.results?.sessionId ?: ""
                }
                response
            }
    }

    fun queryState(): LiveData<ApiResponse<StateOutput>> {
        return retrofit.oscService.state()
    }

    /**
     * Passes the command through unchanged; `queryTakePictureStatus` returns the same output type
     * for a pending capture.
     */
    open fun takePicture2(command: CommandExecuteInput<TakePictureParameters>): LiveData<ApiResponse<TakePictureOutput>> {
        return retrofit.oscService.takePicture(command)
    }

    fun queryTakePictureStatus(command: CommandStatusInput): LiveData<ApiResponse<TakePictureOutput>> {
        return retrofit.oscService.takePictureStatus(command)
    }
}
