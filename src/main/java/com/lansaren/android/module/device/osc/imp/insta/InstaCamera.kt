/*
 * Provides an OSC camera client for one 360 camera family, reached at a fixed local address. After
 * a capture, convertFile runs on a background executor and works in order: it validates the
 * inherited camera info and the result's file group, downloads every fisheye image in parallel,
 * can delete them from the camera, then sends the first image to an algorithm module to be
 * stitched into a panorama that is copied to the destination file. Results and failures go back
 * through the caller's callback. convertFileFallback and takePicture2 both apply a minimum
 * firmware check, and that check only affects models whose name contains "x2".
 */
package com.lansaren.android.module.device.osc.imp.insta

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.lansaren.android.Debug
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.Fish2PanoRequest
import com.lansaren.android.algorithm.Fish2PanoResult
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleService
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Response1
import com.lansaren.android.module.device.osc.DownloadApi
import com.lansaren.android.module.device.osc.OscExecutor
import com.lansaren.android.module.device.osc.api.ApiErrorResponse
import com.lansaren.android.module.device.osc.api.ApiExceptionResponse
import com.lansaren.android.module.device.osc.api.ApiResponse
import com.lansaren.android.module.device.osc.api.ApiSuccessResponse
import com.lansaren.android.module.device.osc.camera.BaseOscCamera
import com.lansaren.android.module.device.osc.imp.exceptions.CameraException
import com.lansaren.android.module.device.osc.model.BaseParameters
import com.lansaren.android.module.device.osc.model.CommandExecuteInput
import com.lansaren.android.module.device.osc.model.CommonCommandOutput
import com.lansaren.android.module.device.osc.model.Info
import com.lansaren.android.module.device.osc.model.SetOptionsParameters
import com.lansaren.android.module.device.osc.model.TakePictureOutput
import com.lansaren.android.module.device.osc.model.TakePictureParameters
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.FileManager2
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.RsDownloader
import com.lansaren.android.utils.VersionUtil
import java.io.File
import java.util.Locale
import java.util.concurrent.Future

/**
 * Minimum firmware version for x2 models; isFirmwareOld compares it with the camera's reported
 * version.
 */
private const val FIRMWARE_VERSION = "1.0.10"

class InstaCamera : BaseOscCamera("InstaCamera", "http://192.168.42.1/") {

    private val tag2 = "InstaCamera"

    /**
     * Runs each download as a task and returns a Future, so convertFile can start every download
     * before it waits on any of them.
     */
    private val downloader = RsDownloader(RsDownloader.Config("InstallCamera"))

    /**
     * Although declared lazy, this is forced when the object is built, because the server property
     * below reads it during construction. Creating it also registers the scope with ModuleService.
     */
    private val moduleScope by lazy {
        ModuleScope(RsBase.application).apply {
            ModuleService.instance.obtainServer(this)
        }
    }
    private val server = moduleScope.server()

    /**
     * Binds the stitching request and result types to module "AlgorithmBaseModule", method
     * "fish2pano". convertFile uses it both to build the call parameter and to wrap the reply
     * callback.
     */
    val moduleDef = ModuleDef(
        Param1<Fish2PanoRequest>("AlgorithmBaseModule", "fish2pano"),
        Response1<Fish2PanoResult>()
    )

    /**
     * Parameters for a still image capture with HDR set and the given exposure compensation.
     */
    override fun createBaseParameters(exposureValue: Double): BaseParameters {
        val info = info
        return InstaCameraParameters().apply {
            captureMode = "image"
            setHdr("hdr")
            exposureCompensation = exposureValue
        }
    }

    override fun isDeleteEnabled(): Boolean = true


    /**
     * 360 拍摄后的背后处理逻辑
     */
    override fun convertFile(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        cacheDir: File,
        distFile: File,
        takePictureOutput: TakePictureOutput,
        clearCameraPhotoEnable: Boolean,
        block: (File?, Throwable?) -> Unit
    ) {
        // All conversion work runs on the executor and off the caller's thread. block is invoked
        // either from this task or from the algorithm server's reply callback.
        OscExecutor.submit2 {

            try {
                // The camera model read later for the stitching mode comes from this info, so
                // conversion stops early when it is absent.
                if (info == null) {
                    // 相机参数为空
                    RsLog.logOsc("$tag2 convertFile info is null")
                    block(
                        distFile,
                        CameraException(
                            path = "convertFile",
                            code = "cameraInfoIsNull",
                            msg = "cameraInfoIsNull"
                        )
                    )
                    return@submit2
                }

                // 相机拍摄结果是否为空
                if (takePictureOutput.results?._fileGroup.isNullOrEmpty()) {
                    RsLog.logOsc("$tag2 convertFile result is null")
                    block(
                        distFile,
                        CameraException(
                            path = "convertFile",
                            code = "cameraResultIsNull",
                            msg = "cameraResultIsNull"
                        )
                    )
                    return@submit2
                }

                // 第一步拿到文件列表
                RsLog.logOsc("$tag2 convertFile insta 相机没有拼接全景图，app 做拼接")
                // 将原始图拼接到全景图
                val mainUrl = takePictureOutput.results?.fileUrl.orEmpty()
                val fileGroup = takePictureOutput.results?._fileGroup ?: emptyList()

                // The main file goes first, then every other group entry that differs from it. For
                // example, fileUrl A with group [B, A, C] gives [A, B, C].
                val aimUrl = mutableListOf<String>().apply {
                    add(mainUrl)
                }
                RsLog.logOsc(tag2 + " fileGroup = " + fileGroup.joinToString(","))
                fileGroup.forEach {
                    if (it != mainUrl) {
                        aimUrl.add(it)
                    }
                }

                RsLog.logOsc("$tag2 aimUrl = ${aimUrl.joinToString(",")}")
                val downloadTasks = mutableListOf<Future<*>>()
                aimUrl.forEachIndexed { index, url ->
                    val fileName = "fisheyeDiagram${index + 1}.jpg"
                    RsLog.logOsc("$tag2 下载 $fileName $url")
                    // The images are saved next to distFile, in its parent directory.
                    val submit = downloader.submit(
                        result = "下载成功 $fileName $url"
                    ) {
                        val fetch = DownloadApi.fetch(url)
                        val name = fileName
                        downloader.download(fetch, distFile.parentFile.absolutePath, name)
                    }
                    downloadTasks.add(submit)
                }

                // Waits on each download in submission order. At the first failure it reports that
                // index and returns, and later futures are not awaited.
                for ((index, submit) in downloadTasks.withIndex()) {
                    try {
                        RsLog.logDefault(submit.get().toString())
                    } catch (ex: Throwable) {
                        // Future.get wraps a task failure in an exception whose cause holds the
                        // real error, so both messages are logged and put into the error code.
                        RsLog.logOsc("$tag2 下载失败 $index ${ex.message} ${ex.cause?.message}")
                        block(
                            distFile,
                            CameraException(
                                path = "convertFile",
                                code = "${ex.message} ${ex.cause?.message}",
                                msg = "download failed index of $index"
                            )
                        )
                        return@submit2
                    }
                }

                RsLog.logOsc("$tag2 convertFile 鱼眼图文件下载成功")

                // 删除相机中已下载的鱼眼图
                if (clearCameraPhotoEnable) {
                    runLoggedSafely {
                        deleteFile(lifecycleOwner, aimUrl)
                    }
                }

                // Only the first, main fisheye image is used as stitching input. Output goes to a
                // temporary file and is copied to distFile only on success.
                val androidOriginalImagePath = File(distFile.parentFile, "fisheyeDiagram1.jpg")
                val tmpResultPath = File(distFile.parentFile, "tmpInstaOutPano.jpg")

                val algorithmResource = FileManager2.algorithmDir()
                val fish2Pano = File(algorithmResource, "fish2pano.json")
                // The stitching config asset is copied into the algorithm directory on every
                // conversion, before the request points to it.
                FileUtils.copyAssetToFile("fish2pano.json", fish2Pano)

                val request = Fish2PanoRequest(
                    fishFilePath = androidOriginalImagePath.absolutePath,
                    outPanoFilePath = tmpResultPath.absolutePath,
                    configFilePath = fish2Pano.absolutePath,
                    mode = info!!.model
                )

                // The stitch is asynchronous, so this task finishes before the result arrives. The
                // outcome is delivered only from the callback.
                server?.invokeAsync(
                    callParam = moduleDef.param.call(request),
                    callback = moduleDef.reply.toCallback { result, error ->
                        if (error != null || result!!.algorithmState == AlgorithmState.Failed) {
                            FileUtils.deleteFileByFile(tmpResultPath)
                            block.invoke(
                                distFile,
                                CameraException(
                                    path = "convertFile",
                                    code = error?.code.toString(),
                                    msg = error?.msg ?: "本地拼接失败"
                                )
                            )
                            return@toCallback
                        } else if (result.algorithmState == AlgorithmState.Success) {
                            // On success the temp output is copied into distFile and removed, and
                            // block receives a null error before any camera cleanup runs.
                            FileUtils.copyFileIfReadable(
                                tmpResultPath.absolutePath,
                                distFile.absolutePath
                            )
                            FileUtils.deleteFileByFile(tmpResultPath)
                            block.invoke(
                                distFile,
                                null
                            )

                            // After a successful stitch, the main capture is deleted from the
                            // camera by its fileUrl.
                            if (clearCameraPhotoEnable) {
                                takePictureOutput.results?.fileUrl?.let {
                                    RsLog.logOsc("$tag2 convertFile 拍摄完成删除文件 = $it")
                                    deleteFile(lifecycleOwner, listOf(it))
                                }
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                // Any exception thrown while setting up the task (checks, downloads, asset copy,
                // request building) is reported with path "convertFileResult" and code "unknown".
                RsLog.logDefault("$tag2 convertFile failed e =  ${Debug.getStackTraceString(e)}")
                block.invoke(
                    distFile,
                    CameraException(
                        path = "convertFileResult",
                        code = "unknown",
                        msg = e.message ?: ""
                    )
                )
            }
        }
    }

    /**
     * 初始化相机
     */
    override fun convertFileFallback(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        block: (Throwable?) -> Unit
    ) {
        // The info request is observed through the lifecycle owner, so block runs for each
        // response delivered while the owner is active.
        val fetchInfo = fetchInfo()
        fetchInfo.observe(lifecycleOwner) { response ->
            when (response) {
                is ApiSuccessResponse -> {
                    RsLog.logOsc("$tag2 initCamera success result = ${response.body}")
                    val info = response.body as Info
                    // On a too-old firmware the exception message shows "current < minimum"
                    // instead of letting the caller proceed.
                    if (isFirmwareOld(info)) {
                        block(
                            CameraException(
                                "insta initCamera",
                                "firmwareVersionOld",
                                "${info.firmwareVersion} < $FIRMWARE_VERSION"
                            )
                        )
                    } else {
                        block(null)
                    }
                }

                is ApiErrorResponse -> {
                    // A missing error body produces the message "insta " with nothing after it.
                    val errorMsg = response.body?.error?.message ?: ""
                    RsLog.logOsc("$tag2 initCamera failed errorMsg = $errorMsg")
                    block(CameraException("initCamera", "", "insta $errorMsg"))
                }

                is ApiExceptionResponse -> {
                    RsLog.logOsc("$tag2 initCamera failed")
                    block(CameraException("initCamera", "", "insta apiException"))
                }
            }
        }
    }

    override fun setOptions2(command: CommandExecuteInput<SetOptionsParameters>): LiveData<ApiResponse<CommonCommandOutput>> {
        return super.setOptions2(command)
    }

    override fun takePicture2(command: CommandExecuteInput<TakePictureParameters>):
            LiveData<ApiResponse<TakePictureOutput>> {

        // When the firmware is too old, the capture command is never sent. The returned LiveData
        // posts a firmware exception each time it becomes active. Null info is not treated as old,
        // so capture proceeds.
        if (isFirmwareOld(info)) {
            return object : LiveData<ApiResponse<TakePictureOutput>>() {
                override fun onActive() {
                    super.onActive()
                    postValue(
                        ApiExceptionResponse(
                            CameraException(
                                path = "insta initCamera",
                                code = "firmwareVersionOld",
                                msg = "${info?.firmwareVersion} < $FIRMWARE_VERSION"
                            )
                        )
                    )
                }
            }
        }
        val rLiveData = super.takePicture2(command)

        return rLiveData
    }


    /**
     * 当前固件版本是否过低
     */
    private fun isFirmwareOld(info: Info?): Boolean {
        // Null info and non-x2 models always give false. For x2, a version containing "v" has its
        // first character dropped ("v1.0.9" becomes "1.0.9"). A positive compareVersion(minimum,
        // current) marks it old.
        var bool = false
        if (info == null) return false

        if (isX2Model(info)) {
            var currentVersion = info.firmwareVersion
            if (currentVersion.contains("v")) {
                currentVersion = currentVersion.substring(1, currentVersion.length)
            }
            if (VersionUtil.compareVersion(FIRMWARE_VERSION, currentVersion) > 0) {
                bool = true
            }
        }

        return bool
    }

    private fun isX2Model(info: Info?): Boolean {
        // Case-insensitive substring match on the model, so any model string containing "X2" or
        // "x2" counts; a null model gives false.
        return info?.model?.lowercase(Locale.ROOT)?.contains("x2") ?: false
    }
}
