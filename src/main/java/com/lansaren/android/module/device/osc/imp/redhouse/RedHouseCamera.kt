/*
 * Adapts a panoramic camera, driven through a vendor SDK, to the BaseOscCamera contract,
 * delivering results through LiveData or callbacks. takePicture2 triggers a capture and returns
 * the last reported resource name as the output id. convertFile reuses that id: it switches to the
 * camera named by the current Wi-Fi network, downloads the resource into a cache folder, stitches
 * it into a panorama, copies it to the destination and can delete the source from the camera.
 * convertFileFallback initializes and connects the SDK, running setup when the switch asks for it.
 * setOptions2 turns the isAnyScene flag set in createBaseParameters into a taking-photo mode.
 */
package com.lansaren.android.module.device.osc.imp.redhouse

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.bralelor.camera.library.cameramanager.HZCameraConnector
import com.bralelor.camera.library.cameramanager.HZCameraEnv
import com.bralelor.camera.library.cameramanager.HZCameraEvent
import com.bralelor.camera.library.cameramanager.HZCameraManager
import com.bralelor.camera.library.cameramanager.HZCameraSettings
import com.bralelor.camera.library.cameramanager.HZCameraStateModel
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback
import com.bralelor.camera.library.cameramanager.HZICommandWithTimeoutResultCallback
import com.velvilix.camera.photoprocessor.HZPhotoProcessor
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.device.osc.api.ApiErrorResponse
import com.lansaren.android.module.device.osc.api.ApiResponse
import com.lansaren.android.module.device.osc.api.ApiSuccessResponse
import com.lansaren.android.module.device.osc.camera.BaseOscCamera
import com.lansaren.android.module.device.osc.imp.exceptions.CameraException
import com.lansaren.android.module.device.osc.imp.exceptions.NeedInitException
import com.lansaren.android.module.device.osc.model.BaseParameters
import com.lansaren.android.module.device.osc.model.CommandExecuteInput
import com.lansaren.android.module.device.osc.model.CommonCommandOutput
import com.lansaren.android.module.device.osc.model.Error
import com.lansaren.android.module.device.osc.model.ErrorResponse
import com.lansaren.android.module.device.osc.model.SetOptionsParameters
import com.lansaren.android.module.device.osc.model.TakePictureOutput
import com.lansaren.android.module.device.osc.model.TakePictureParameters
import com.lansaren.android.module.device.osc.model.TakePictureResults
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.NetWorkUtil
import java.io.File

class RedHouseCamera(getwayIpString: String) :
    BaseOscCamera("RedHouseCamera", "http://$getwayIpString") {
    private val tag = "RedHouseCamera"

    /**
     * 55 * 1000 gives 55000 ms.
     */
    override val timeoutMillis: Long get() = 55 * 1000L

    /**
     * deleteFile checks this first, so returning false would turn every camera-side deletion into
     * a logged no-op.
     */
    override fun isDeleteEnabled(): Boolean = true

    /**
     * Returns a fixed multi-line notice text, not a name read from the camera.
     */
    override val deviceName: String get() {
        return "预计约1分钟\n相机初始化设置中，请勿断开相机连接…"
    }

    /**
     * Any value other than exactly 0.3 sets isAnyScene; setOptions2 later reads that flag to
     * choose kBLC over kNormal.
     */
    override fun createBaseParameters(cameraStandardIso: Double): BaseParameters {
        val parameters = RedHouseCameraParameters()
        if (cameraStandardIso != 0.3) {
            parameters.isAnyScene = true
        }
        return parameters
    }

    /**
     * Runs the SDK's camera setup inside the owner's lifecycleScope; the launch is tied to that
     * lifecycle, while the result itself arrives through the delegate.
     */
    private fun doInit(
        lifecycleOwner: LifecycleOwner,
        block: (Throwable?) -> Unit
    ) {
        // The block gets null from onSetupSucceeded, or a CameraException carrying the numeric
        // code from onSetupFailed; start and progress events are only logged.
        lifecycleOwner.lifecycleScope.launch {
            HZCameraEnv.getInstance().startSetup(object :
                HZCameraEnv.IInitProgressDelegate {

                override fun onSetupStart() {
                    RsLog.logOsc("$tag onInitStart")
                }

                override fun onSetupProgress(progress: Int) {
                    RsLog.logOsc("$tag onInitProgress progress = $progress")
                }

                override fun onSetupSucceeded() {
                    RsLog.logOsc("$tag onInitSucceed")
                    block.invoke(null)
                }

                override fun onSetupFailed(error: Int) {
                    // A mapped code such as 3008 gives its message, while an unmapped code gives
                    // an empty string, so ifEmpty puts "initCamera Failed" in its place.
                    val convertedMsg = getErrorMessage(error)
                    RsLog.logOsc("$tag onInitFailed code = $error， convertedMsg = $convertedMsg")
                    block.invoke(
                        CameraException(
                            "initCamera",
                            error.toString(),
                            convertedMsg.ifEmpty { "initCamera Failed" })
                    )
                }
            })
        }
    }

    /**
     * Asks the SDK to switch to a camera and reports one of three outcomes to the block: null on
     * success, a CameraException on failure, or a NeedInitException when setup is needed.
     */
    private fun switchCamera(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        block: (Throwable?) -> Unit
    ) {
        // The connected Wi-Fi name is used as the device id, so the phone must already be joined
        // to the camera's network when this runs.
        val deviceId = NetWorkUtil.getConnectedWifiName(context)
        lifecycleOwner.lifecycleScope.launch {
            HZCameraEnv.getInstance().switchToCamera(deviceId, object :
                HZCameraEnv.ISwitchCameraDelegate {
                override fun onSwitchSucceeded(deviceId: String) {
                    RsLog.logOsc("$tag onSwitchToCameraSucceed deviceId = $deviceId")
                    block.invoke(null)
                }

                override fun onSwitchFailed(deviceId: String) {
                    RsLog.logOsc("$tag onSwitchToCameraFailed deviceId = $deviceId")
                    block.invoke(
                        CameraException(
                            "switchCamera",
                            "switchToCameraFailed",
                            "switchToCameraFailed"
                        )
                    )
                }

                // The success flag is only logged; either value gives a NeedInitException, which
                // convertFileFallback answers by running doInit.
                override fun onNeedUpdate(deviceId: String, success: Boolean) {
                    RsLog.logOsc("$tag onNeedInitCamera deviceId = $deviceId isUpdate = $success")
                    block.invoke(NeedInitException("需要初始化相机"))
                }
            })
        }
    }

    /**
     * Stitches the photo at photoPath into a panorama; progress is only logged, failure gives a
     * null file plus a CameraException, and success wraps the reported name in a File.
     */
    private fun stitchPanorama(photoPath: String, callback: (File?, Throwable?) -> Unit) {
        HZPhotoProcessor.sharedProcessor()
            .genPanoramaPhoto(
                photoPath, object : HZPhotoProcessor.IProcessorStitchPhotoResult {
                    override fun onStitchProgress(progress: Int) {
                        RsLog.logOsc("$tag onStitchProgress progress=$progress")
                    }

                    override fun onStitchFailed(code: Int) {
                        RsLog.logOsc("$tag onStitchFailed code=$code")
                        callback.invoke(
                            null, CameraException(
                                "stitchPicture", code.toString(),
                                getErrorMessage(code).ifEmpty { "stitchPictureFailed" }
                            )
                        )
                    }

                    override fun onStitchSucceed(name: String) {
                        RsLog.logOsc("$tag onStitchSucceed name=$name")
                        callback.invoke(File(name), null)
                    }
                })
    }

    /**
     * Needs a TakePictureOutput from takePicture2, since its id names the resource to download and
     * the file expected in the download folder.
     */
    override fun convertFile(
        lifecycleOwner: LifecycleOwner, context: Context,
        cacheDir: File,
        distFile: File,
        takePictureOutput: TakePictureOutput,
        isDeleteEnabled: Boolean,
        callback: (File?, Throwable?) -> Unit
    ) {
        // Removes the source photo from the camera when requested
        val deleteFile: () -> Unit = {
            if (isDeleteEnabled) {
                // With no results the URL is an empty string, which deleteFile still passes on to
                // the SDK.
                val fileUrl = takePictureOutput.results?.fileUrl ?: ""
                this.deleteFile(lifecycleOwner, listOf(fileUrl))
            }
        }
        // The camera must be selected before downloading; any switch error, including
        // NeedInitException, goes to the callback together with distFile and nothing is
        // downloaded.
        switchCamera(lifecycleOwner, context) { error ->
            if (error == null) {
                lifecycleOwner.lifecycleScope.launch {
                    RsLog.logOsc("$tag convertFile start")
                    // A fixed subfolder of cacheDir receives the downloaded resource; its absolute
                    // path is handed to the SDK as the target.
                    val downloadDir = File(cacheDir, "download")
                    if (downloadDir.exists()) {
                        downloadDir.delete()
                    }
                    // Timeout and failure each give a null file and a plain Throwable, and neither
                    // path deletes the source from the camera.
                    HZCameraManager.getInstance().requestPhotoResFile(takePictureOutput.id,
                        downloadDir.absolutePath,
                        object : HZICommandWithTimeoutResultCallback {
                            override fun onTimeout(event: HZCameraEvent?) {
                                RsLog.logOsc("$tag onTimeout, event=$event")
                                callback.invoke(null, Throwable("download res timeout"))
                            }

                            override fun onSuccess(event: HZCameraEvent?) {
                                RsLog.logOsc("$tag onSucceed, event=$event")
                                // The downloaded file is looked for in the download folder under a
                                // name equal to the output id.
                                val picPath =
                                    File(downloadDir, takePictureOutput.id).absolutePath
                                stitchPanorama(
                                    picPath
                                ) { panoramaFile, panoramaError ->
                                    if (panoramaError == null) {
                                        if (panoramaFile != null) {
                                            try {
                                                // The stitched file is copied to distFile and then
                                                // removed; if the copy throws, the removal is
                                                // skipped and the callback gets distFile together
                                                // with a CameraException.
                                                FileUtils.copyFile(panoramaFile, distFile)
                                                FileUtils.deletePath(panoramaFile.absolutePath)
                                                callback.invoke(distFile, null)
                                            } catch (e: Exception) {
                                                callback.invoke(
                                                    distFile, CameraException(
                                                        "stitchPictureResult", "unknown",
                                                        e.message ?: ""
                                                    )
                                                )
                                            } finally {
                                                // In the finally block the camera-side deletion is
                                                // handed to postWrapped after both the successful
                                                // copy and a thrown exception.
                                                postWrapped(deleteFile)
                                            }
                                        }
                                    } else {
                                        // On a stitch error the source is deleted straight away,
                                        // before the callback receives distFile and the stitch
                                        // error.
                                        deleteFile.invoke()
                                        callback.invoke(distFile, panoramaError)
                                    }
                                }
                            }

                            override fun onFailure(event: HZCameraEvent?, code: Int) {
                                RsLog.logOsc("$tag onFailed, event=$event, errorCode=$code")
                                callback.invoke(null, Throwable("download res failed"))
                            }
                        })
                }
            } else {
                callback.invoke(distFile, error)
            }
        }
    }

    override fun convertFileFallback(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        block: (Throwable?) -> Unit
    ) {
        // The environment is initialized before the connector is used and before switchCamera,
        // which relies on HZCameraEnv.
        HZCameraEnv.initialize(context)
        // The connection callbacks are empty, so the outcome of connect() is not observed here;
        // the result comes only from switchCamera.
        HZCameraConnector.getInstance().setCallback(object : HZCameraConnector.ICallback {
            override fun onConnected() {}
            override fun onDisconnected(errorType: HZCameraConnector.ErrorType?) {}
            override fun onConnectFailed(errorType: HZCameraConnector.ErrorType?) {}
        })
        HZCameraConnector.getInstance().connect()
        switchCamera(lifecycleOwner, context) {
            // Only NeedInitException starts setup; inside the doInit lambda, it refers to doInit's
            // own result, so the block receives null when setup succeeds, not the
            // NeedInitException.
            if (it is NeedInitException) {
                doInit(lifecycleOwner) {
                    block.invoke(it)
                }
            } else {
                block.invoke(it)
            }
        }
    }

    /**
     * Returns early when deletion is disabled; otherwise the SDK result is only logged, so callers
     * are never told whether the deletion worked.
     */
    override fun deleteFile(lifecycleOwner: LifecycleOwner, fileUrl: List<String>) {
        RsLog.logOsc("$tag deleteFile")
        if (!isDeleteEnabled()) {
            RsLog.logOsc("$tag deleteFile isEnableDelete = false")
            return
        }
        // Only the first URL in the list is sent, and an empty list sends a single empty string.
        HZCameraManager.getInstance().deleteFiles(
            arrayListOf(fileUrl.firstOrNull() ?: ""),
            object : HZICommandCommonResultCallback {
                override fun onFailure(event: HZCameraEvent?, code: Int) {
                    RsLog.logOsc("$tag deleteFile error = $code")
                }

                override fun onSuccess(event: HZCameraEvent?) {
                    RsLog.logOsc("$tag deleteFile success")
                }
            })
    }

    override fun setOptions2(command: CommandExecuteInput<SetOptionsParameters>): LiveData<ApiResponse<CommonCommandOutput>> {
        // Parameters that are absent or not RedHouseCameraParameters go to the base class
        // implementation.
        if (command.parameters == null || command.parameters!!.options !is RedHouseCameraParameters) {
            return super.setOptions2(command)
        }
        return object : LiveData<ApiResponse<CommonCommandOutput>>() {
            /**
             * LiveData calls onActive each time its active observer count rises from zero to one;
             * there is no started guard here, so each such activation sends the mode again.
             */
            override fun onActive() {
                super.onActive()
                RsLog.logOsc("$tag setOptions start")
                // isAnyScene true selects kBLC, otherwise kNormal.
                val takingPhotoMode =
                    if ((command.parameters!!.options as RedHouseCameraParameters).isAnyScene) {
                        HZCameraStateModel.HZTakingPhotoMode.kBLC
                    } else {
                        HZCameraStateModel.HZTakingPhotoMode.kNormal
                    }
                HZCameraSettings.getInstance().setTakingPhotoMode(takingPhotoMode,
                    object : HZICommandWithTimeoutResultCallback {
                        override fun onTimeout(event: HZCameraEvent?) {
                            RsLog.logOsc("$tag onTimeout event=$event")
                            // Timeout, success and failure all post the same success response; the
                            // event and code only reach the log.
                            postValue(ApiSuccessResponse(CommonCommandOutput("xhw", "done")))
                        }

                        override fun onSuccess(event: HZCameraEvent?) {
                            RsLog.logOsc("$tag onSucceed event=$event")
                            postValue(ApiSuccessResponse(CommonCommandOutput("xhw", "done")))
                        }

                        override fun onFailure(event: HZCameraEvent?, code: Int) {
                            RsLog.logOsc("$tag onFailed event=$event errorCode=$code")
                            postValue(ApiSuccessResponse(CommonCommandOutput("xhw", "done")))
                        }
                    })
            }
        }
    }

    override fun takePicture2(command: CommandExecuteInput<TakePictureParameters>): LiveData<ApiResponse<TakePictureOutput>> {
        return object : LiveData<ApiResponse<TakePictureOutput>>() {
            /**
             * Stops a second activation from firing another capture, so each returned LiveData
             * takes at most one photo.
             */
            private var started = false

            override fun onActive() {
                super.onActive()
                if (started) return
                started = true
                RsLog.logOsc("$tag takePicture start")
                // Overwritten by every onPhotoProgress call, including with null, so
                // onTakePhotoFinished sees only the last name reported.
                var photoResName: String? = null
                HZCameraManager.getInstance().takePhotoWithoutLocation(
                    HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3,
                    object : HZCameraManager.HZITakePhotoProgressDelegate {
                        override fun onTakePhotoFinished() {
                            RsLog.logOsc("$tag onTakePhotoEnd")
                            // A finish with no recorded name posts error 10110 instead of an
                            // output.
                            if (photoResName.isNullOrEmpty()) {
                                postValue(
                                    ApiErrorResponse(
                                        ErrorResponse(
                                            "xhw", "error", Error("10110", "no photoResName recorded")
                                        )
                                    )
                                )
                            } else {
                                val results =
                                    TakePictureResults(photoResName, null)
                                // The resource name becomes the output id, which convertFile later
                                // uses for both the download request and the downloaded file's
                                // name.
                                val takePictureOutput =
                                    TakePictureOutput(
                                        "xhw",
                                        "done",
                                        photoResName!!,
                                        null,
                                        results
                                    )
                                postValue(ApiSuccessResponse(takePictureOutput))
                            }
                        }

                        override fun onTakePhotoStarted() {
                            RsLog.logOsc("$tag onTakePhotoStart")
                        }

                        override fun onSteeringPositionChanged(position: HZCameraSettings.HZSteeringEnginePosition?) {
                            RsLog.logOsc("$tag onValidateLight, position=$position")
                        }

                        override fun onPhotoProgress(resName: String?, position: Int, isSaved: Boolean) {
                            RsLog.logOsc("$tag onCapture, photoResName=${resName}, position=${position}, isSaved=${isSaved}")
                            photoResName = resName
                        }

                        override fun onFailure(event: HZCameraEvent?, code: Int) {
                            RsLog.logOsc("$tag onFailed, event=$event, errorCode=${code}")
                            // The code treats 0x40F as the power-off sequence case and reports it
                            // under that named error; any other code is posted as its decimal
                            // string.
                            if (code == 0x40F) {
                                postValue(
                                    ApiErrorResponse(
                                        ErrorResponse(
                                            "xhw", "error",
                                            Error(
                                                "powerOffSequenceRunning",
                                                "${event?.name} powerOffSequenceRunning failed"
                                            )
                                        )
                                    )
                                )
                            } else {
                                postValue(
                                    ApiErrorResponse(
                                        ErrorResponse(
                                            "xhw", "error",
                                            Error(code.toString(), "${event?.name} failed")
                                        )
                                    )
                                )
                            }
                        }
                    }
                )
            }
        }
    }

    // Maps stitching and initialization error codes to readable messages
    private fun getErrorMessage(code: Int): String {
        // Covers codes 3000 to 3013 and returns an empty string for any other code, which lets
        // callers use ifEmpty to supply their own default; for example, 3004 maps to the
        // stitch-failure message, while 42 becomes "stitchPictureFailed" in stitchPanorama.
        return when (code) {
            3000 -> "kErrorCodeOffset"
            3001 -> "拼接初始化失败"
            3002 -> "预览流拼接初始化失败"
            3003 -> "照片存储失败"
            3004 -> "拼接失败"
            3005 -> "照片源片不可用"
            3006 -> "拼接超时"
            3007 -> "无效的相机初始化版本"
            3008 -> "相机初始化进行中"
            3009 -> "初始化信息无效"
            3010 -> "初始化空间不足"
            3011 -> "拼接源文件无效"
            3012 -> "拼接源文件目录无效"
            3013 -> "拼接源文件准备失败"
            else -> ""
        }
    }
}
