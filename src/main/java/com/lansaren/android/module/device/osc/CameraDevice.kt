/*
 * Drives a Wi-Fi 360 camera: it picks a camera implementation from the connected network name, or
 * probes Theta and then Insta, keeps the link state fresh with timers, and runs the capture
 * pipeline. A capture goes through set options, take picture, a status poll every 3 s against a
 * shrinking time budget, and file conversion into the scan directory. The outcome is reported
 * through Callback. The shared flags camera, connected, watching and busy tie the connection
 * checks and the capture together. initConnectStatus wires the timer callbacks and starts polling,
 * and release stops both timers.
 */
package com.lansaren.android.module.device.osc

import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.device.osc.api.ApiErrorResponse
import com.lansaren.android.module.device.osc.api.ApiExceptionResponse
import com.lansaren.android.module.device.osc.api.ApiResponse
import com.lansaren.android.module.device.osc.api.ApiSuccessResponse
import com.lansaren.android.module.device.osc.camera.BaseOscCamera
import com.lansaren.android.module.device.osc.exception.ShootException
import com.lansaren.android.module.device.osc.imp.insta.InstaCamera
import com.lansaren.android.module.device.osc.imp.panox.PanoxCamera
import com.lansaren.android.module.device.osc.imp.redhouse.RedHouseCamera
import com.lansaren.android.module.device.osc.imp.theta.ThetaCamera
import com.lansaren.android.module.device.osc.model.CameraNotConnectException
import com.lansaren.android.module.device.osc.model.CommandStatusInput
import com.lansaren.android.module.device.osc.model.ErrorResponse
import com.lansaren.android.module.device.osc.model.Info
import com.lansaren.android.module.device.osc.model.SetOptionsParameters
import com.lansaren.android.module.device.osc.model.State
import com.lansaren.android.module.device.osc.model.StateOutput
import com.lansaren.android.module.device.osc.model.TakePictureOutput
import com.lansaren.android.module.device.osc.model.TakePictureParameters
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.Timer
import com.lansaren.android.utils.ToastUtil
import java.io.File
import java.io.FileNotFoundException
import java.net.SocketTimeoutException
import java.util.Locale

/**
 * Every LiveData result is observed against lifecycleOwner, so results that arrive after the owner
 * is destroyed are not delivered to these handlers.
 */
class CameraDevice(private val lifecycleOwner: LifecycleOwner) {

    /**
     * Null when no camera has been chosen yet or after clearCameraState; checkConnection
     * re-detects a camera and takePicture fails fast while it is null.
     */
    private var camera: BaseOscCamera? = null
    /**
     * True while a fetchInfo probe started by observeCameraStatus is pending; checkConnection
     * returns early while it is set, so probes do not pile up.
     */
    private var watching: Boolean = false

    private var callback: Callback? = null
    /**
     * Last known link state; callbackWrapper compares against it so that, after the first result,
     * only transitions reach the outside callback.
     */
    private var connected: Boolean = false

    private val tag: String = "CameraDevice"

    /**
     * Set from setCameraOptions until the capture ends; while it is set and connected is true,
     * checkConnection does nothing, so the camera is not probed mid-capture.
     */
    private var busy: Boolean = false

    /**
     * 相机缓存路径
     */
    private var cachePath: String = "/realseedimension/cache/"

    /**
     * The first connect result, success or failure, is always forwarded; later results are
     * forwarded only when they change connected.
     */
    private var firstConnect: Boolean = true

    /**
     * Built with 3000 (3 * 1000); its onTick, assigned in initConnectStatus, runs checkConnection.
     */
    private val connectTimer: Timer = Timer(3 * 1000)

    /**
     * Built with 10000 (10 * 1000); its onTick requests the battery state. onConnectSuccess starts
     * it, and clearCameraState and release stop it.
     */
    private val statusTimer: Timer = Timer(10 * 1000)

    /**
     * The no-arg Handler binds to the Looper of the thread that first touches it, which is the
     * first call of checkTakePhotoStatus; it schedules the 3 s status polls.
     */
    private val handler: Handler by lazy {
        Handler()
    }

    /**
     * Internal flows report here rather than to callback directly, so connected, busy and watching
     * are updated before the listener is told.
     */
    private val callbackWrapper = object : Callback {
        override fun onPowerLevel(level: Float) {
            callback?.onPowerLevel(level)
        }

        // Example: the first success is forwarded; a later success while connected is already true
        // only re-sets the flag, so the listener sees no duplicate.
        override fun onConnectSuccess() {
            if (firstConnect) {
                firstConnect = false
                connected = true
                RsLog.logOsc("--------onConnectSuccess--------\n${camera?.info}")
                logCameraConnected()
                callback?.onConnectSuccess()
            } else {
                if (!connected) {
                    connected = true
                    RsLog.logOsc("--------onConnectSuccess--------\n${camera?.info}")
                    logCameraConnected()
                    callback?.onConnectSuccess()
                } else {
                    connected = true
                }
            }

            // Battery polling starts on the first success and is not restarted while it is already
            // running.
            if (!statusTimer.isRunning) {
                statusTimer.start()
            }

            // Clearing watching lets the next connectTimer tick probe again.
            watching = false
        }

        // A failure is forwarded on the first result or on a change from connected to
        // disconnected; repeated failures while disconnected are swallowed.
        override fun onConnectFailed(e: Throwable) {
            if (firstConnect) {
                firstConnect = false
                connected = false
                RsLog.logOsc("--------onConnectFailed--------")
                logCameraConnected()
                RsLog.logOsc("onConnectFailed:e = ${e.message}")
                callback?.onConnectFailed(e)
            } else {
                if (connected) {
                    connected = false
                    RsLog.logOsc("--------onConnectFailed2--------")
                    logCameraConnected()
                    RsLog.logOsc("onConnectFailed:e = ${e.message}")
                    callback?.onConnectFailed(e)
                } else {
                    connected = false
                }
            }
            // Runs on every failure, swallowed or not, so camera is null and the next check
            // detects the camera again.
            clearCameraState()
        }

        override fun onStatusTimeout() {
            callback?.onStatusTimeout()
        }

        // Only the two init events go through postWrapped; every other event is forwarded on the
        // thread that raised it.
        override fun onInitStart(msg: String) {
            postWrapped {
                callback?.onInitStart(msg)
            }
        }

        override fun onInitFinished(e: Throwable?) {
            postWrapped {
                callback?.onInitFinished(e)
            }
        }

        // busy is cleared before forwarding, so the listener can start the next capture from
        // inside this callback.
        override fun onTakeSuccess(scanId: String) {
            busy = false
            callback?.onTakeSuccess(scanId)
        }

        override fun onTakePictureError(e: Throwable) {
            busy = false
            callback?.onTakePictureError(e)
        }
    }

    /**
     * Pending work is not cancelled; results that arrive later still update the flags but reach no
     * listener because callback is null.
     */
    fun release() {
        connectTimer.stop()
        statusTimer.stop()
        callback = null
    }

    /**
     * Lower-cased SSID prefixes are tested in order and the first match wins. For example, "ONE X2
     * abc" hits the "one x2" branch and yields null even though "one x" would match, while "X4
     * 123" yields InstaCamera. A missing SSID gives null. Every call builds a fresh instance, so
     * checkConnection compares cameras by name.
     */
    fun createCameraFromWifi(): BaseOscCamera? {
        val wifiName = NetWorkUtil.getConnectedWifiName(RsBase.getApplication()) ?: return null
        val lowerName = wifiName.lowercase(Locale.getDefault())
        return when {
            lowerName.startsWith("one x2") -> null
            lowerName.startsWith("x3 ") -> null
            lowerName.startsWith("x4 ") -> InstaCamera()
            lowerName.startsWith("one rs") -> null
            lowerName.startsWith("one x") -> InstaCamera()
            lowerName.contains("theta") -> ThetaCamera()
            lowerName.startsWith("panox") -> PanoxCamera()
            lowerName.startsWith("xhw_")
                    || lowerName.startsWith("trisio")
                    || lowerName.startsWith("123kf_")
            -> {
                // This camera type is addressed at the Wi-Fi gateway IP; a fixed fallback address
                // is used when the gateway is unknown.
                val hostIpAddress =
                    NetWorkUtil.getConnectedWifiGatewayIp(RsBase.getApplication())
                if (hostIpAddress.isNullOrEmpty()) RedHouseCamera("192.168.1.100")
                else RedHouseCamera(hostIpAddress)
            }
            else -> null
        }
    }

    /**
     * 获取相机信息组装的json串
     */
    fun getInfoJson(): String? {
        // Null when there is no camera or the camera has no info yet.
        return camera?.info?.let {
            JsonUtil.toJson(it)
        }
    }

    fun getInfo(): Info? {
        return camera?.info
    }

    fun getCallback(): Callback? {
        return callback
    }

    fun isConnected(): Boolean {
        return connected
    }

    fun onResume() {}

    /**
     * A successful fetchInfo adopts the candidate only if no camera was set in the meantime, then
     * marks the link up and calls block(null). If a camera is already set, block is not called.
     * Any non-success response calls block with an exception.
     */
    private fun tryConnectCamera(camera: BaseOscCamera, block: (Throwable?) -> Unit) {
        camera.fetchInfo().observe(lifecycleOwner) {
            if (it is ApiSuccessResponse<*>) {
                if (this.camera == null) {
                    this.camera = camera
                    callbackWrapper.onConnectSuccess()
                    block.invoke(null)
                }
            } else {
                block.invoke(Exception("tryConnectCameraFailed camera = $camera"))
            }
        }
    }

    /**
     * The SSID-based camera is tried first. Without one, Theta is probed and, if that fails,
     * Insta. initCamera and block run only once some camera is in place, so if both probes fail,
     * block never runs.
     */
    private fun initCameraInstance(block: () -> Unit) {
        camera = createCameraFromWifi()
        RsLog.logOsc("initCameraInstance camera = ${camera}")
        // A local copy lets the null check smart-cast, which the mutable property does not allow.
        val camera = this.camera
        if (camera == null) {
            // 尝试theta看看能不能通，或者insta360
            val theta = ThetaCamera()
            val insta = InstaCamera()
            tryConnectCamera(theta) {
                if (it == null) {
                    initCamera()
                    block.invoke()
                } else {
                    tryConnectCamera(insta) {
                        if (it == null) {
                            initCamera()
                            block.invoke()
                        }
                    }
                }
            }
        } else {
            initCamera()
            block.invoke()
        }
    }

    /**
     * On a matching Wi-Fi, connected is reported at once, without waiting for the probe started by
     * initCameraInstance. The timer callbacks are then assigned and connection polling starts.
     */
    fun initConnectStatus() {
        RsLog.logOsc("initConnectStatus")
        val isConnected = NetWorkUtil.isOneXWifiConnected(RsBase.getApplication())
        if (isConnected) {
            this.initCameraInstance {

            }
            // Because connected is set first, any call after firstConnect has been used up sees no
            // transition, and the wrapper does not forward it.
            connected = true
            callbackWrapper.onConnectSuccess()
        }

        connectTimer.callback = object : Timer.Callback {
            override fun onTick() {
                requestCheckConnection()
            }

        }
        startConnectTimer()
        statusTimer.callback = object : Timer.Callback {
            override fun onTick() {
                requestPowerStatus()
            }
        }

    }

    /**
     * error can be a raw ApiResponse or a Throwable; parseException turns it into a Throwable
     * tagged with the stage, and the wrapper then clears busy and forwards it.
     */
    private fun onTakeFailed(state: ShootException.State, error: Any) {
        val throwable = ShootException.parseException(state, error)
        RsLog.logOsc("$tag onTakeFailed $state error = ${ShootException.getErrorCode(throwable)}")

        CaptureGlobal.reportError(
            "Osc TakePic Failed",
            "全景相机拍摄失败-${ShootException.getErrorCode(throwable)}",
            "需要解决",
            "$tag onTakeFailed $state error = ${ShootException.getErrorCode(throwable)}",
            null
        )
        callbackWrapper.onTakePictureError(throwable)

    }

    /**
     * Logs only: the SSID, mobile-data state and location type at the time of a connect result.
     */
    private fun logCameraConnected() {
        val wifiName = NetWorkUtil.getConnectedWifiName(RsBase.getApplication())
        NetWorkUtil.isThirdPartyWifi(RsBase.getApplication())
        val isMobile = NetWorkUtil.isMobileNetworkActive(RsBase.getApplication())
        val gps = NetWorkUtil.getLocationType(RsBase.getApplication())
        RsLog.logOsc("connectedCameraName wifiName = $wifiName gps = $gps isMobile = $isMobile")
    }

    /**
     * Stops battery polling and resets every flag; a null camera forces detection again on the
     * next checkConnection.
     */
    private fun clearCameraState() {
        statusTimer.stop()
        camera = null
        watching = false
        connected = false
        busy = false
    }

    /**
     * On success the capture continues to takePicture with the same ids; any other response ends
     * it at the SET_OPTION stage.
     */
    private fun onSetOptionResponse(
        projectId: String, scanId: String, camera: BaseOscCamera, itemValue: Boolean,
        it: ApiResponse<*>
    ) {
        if (it is ApiSuccessResponse<*>) {
            sendTakePictureCommand(projectId, scanId, camera, itemValue)
        } else {
            busy = false
            onTakeFailed(ShootException.State.SET_OPTION, it)

        }
    }

    /**
     * Step one of a capture: builds the base options from maxExposureTime and sends them with the
     * current sessionId.
     */
    private fun setCameraOptions(
        projectId: String,
        scanId: String,
        camera: BaseOscCamera,
        maxExposureTime: Double,
        itemValue: Boolean
    ) {
        busy = true
        val baseParameters = camera.createBaseParameters(maxExposureTime)
        camera.setOptions2(
            SetOptionsParameters.toCommandExecuteInput(
                baseParameters,
                camera.sessionId
            )
        )
            .observe(lifecycleOwner) {
                onSetOptionResponse(projectId, scanId, camera, itemValue, it)
            }
    }

    /**
     * Step two: flag travels unchanged down to convertFile.
     */
    private fun sendTakePictureCommand(
        projectId: String,
        scanId: String,
        camera: BaseOscCamera,
        flag: Boolean
    ) {
        busy = true
        camera.takePicture2(TakePictureParameters.toCommandExecuteInput(camera.sessionId))
            .observe(lifecycleOwner) {
                onTakePictureResponse(projectId, scanId, camera, flag, it)
            }
    }

    /**
     * The success body is the initial command status, and the poll budget starts at
     * camera.timeoutMillis; a body of another type would fail the cast.
     */
    private fun onTakePictureResponse(
        projectId: String, scanId: String, camera: BaseOscCamera, flag: Boolean,
        it: ApiResponse<*>
    ) {
        if (it is ApiSuccessResponse<*>) {
            val takePictureOutput = it.body as TakePictureOutput
            checkTakePhotoStatus(
                projectId,
                scanId,
                camera,
                takePictureOutput,
                camera.timeoutMillis,
                flag
            )
        } else {
            busy = false
            onTakeFailed(ShootException.State.TAKE_PICTURE, it)
        }
    }


    private fun startConnectTimer() {
        connectTimer.start()
    }

    /**
     * Entry point for a capture. With no camera it fails at once with CONNECT_STATUS and triggers
     * a connection check, so the caller has to retry once connected.
     */
    fun takePicture(projectId: String, scanId: String, maxExposureTime: Double, itemValue: Boolean) {
        val camera = camera
        if (camera == null) {
            onTakeFailed(
                ShootException.State.CONNECT_STATUS,
                CameraNotConnectException()
            )
            // 连接
            requestCheckConnection()
            return
        }

        setCameraOptions(projectId, scanId, camera, maxExposureTime, itemValue)
    }

    /**
     * Announces deviceName, empty when absent, then runs convertFileFallback; a null error means
     * the init succeeded, and any other error is wrapped as CAMERA_INIT.
     */
    private fun initCamera() {
        callbackWrapper.onInitStart(this.camera?.deviceName.orEmpty())
        camera?.convertFileFallback(lifecycleOwner, RsBase.getApplication()) {
            if (it == null) {
                callbackWrapper.onInitFinished(null)
            } else {
                callbackWrapper.onInitFinished(
                    ShootException.parseException(
                        ShootException.State.CAMERA_INIT,
                        it
                    )
                )
            }
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    private fun requestCheckConnection() {
        checkConnection()
    }

    /**
     * busy alone does not block a check; only busy together with connected does. A busy but
     * disconnected camera is still checked.
     */
    fun checkConnection() {
        if (watching) {
            return
        }
        if (busy) {
            if (connected) {
                return
            }
        }
        RsLog.logOsc("checkConnection")
        // On a third-party network the link is reported down and state is cleared without probing.
        val isThirdPartyNetwork = NetWorkUtil.isThirdPartyWifi(RsBase.getApplication())
        if (isThirdPartyNetwork) {
            callbackWrapper.onConnectFailed(Exception("未连接相机wifi"))
            return
        }
        val currentCamera = createCameraFromWifi()
        // If the stored camera and the one implied by the SSID differ by name, for example Theta
        // stored while the SSID now starts with "panox", the failure clears camera, and the branch
        // below builds PanoxCamera. An unknown SSID keeps the stored camera.
        if (this.camera != null && currentCamera != null) {
            if (this.camera?.name != currentCamera.name) {
                RsLog.logOsc("$tag 相机发生变化：${this.camera?.name} -> ${currentCamera.name}")
                if (RsBase.isDebug()) {
                    ToastUtil.showShortToast("相机发生变化：${this.camera?.name} -> ${currentCamera.name}")
                }
                // 清除当前状态，等待连接成功回调
                callbackWrapper.onConnectFailed(Exception("相机发生改变"))
            }
        }

        // 相机信息为空
        if (camera == null) {
            // camera is read again here, so a clear from the change check above lands in this
            // branch.
            initCameraInstance {
                observeCameraStatus()
            }
        } else {
            observeCameraStatus()
        }

    }

    /**
     * watching stays true until onConnectSuccess or onConnectFailed resets it. An ApiErrorResponse
     * only clears watching, so the next check probes again.
     */
    private fun observeCameraStatus() {
        // A missing camera counts as a failure; a null fetchInfo result returns before watching is
        // set.
        val camera = camera
        if (camera == null) {
            callbackWrapper.onConnectFailed(Exception("相机创建为空"))
            return
        }
        val livData = camera.fetchInfo() ?: return
        watching = true
        livData.observe(lifecycleOwner) {
            onConnectStatusResponse(it)
        }
    }

    /**
     * An exception response counts as a real disconnect and clears the camera state through
     * onConnectFailed.
     */
    private fun onConnectStatusResponse(it: ApiResponse<*>) {
        when (it) {
            is ApiSuccessResponse<*> -> {
                callbackWrapper.onConnectSuccess()
            }
            is ApiErrorResponse<*> -> {
                watching = false
            }
            is ApiExceptionResponse<*> -> {
                callbackWrapper.onConnectFailed(it.throwable)
            }
        }
    }

    /**
     * Polls recursively against a budget. With timeoutMillis 30000 and a socket timeout on every
     * poll, the budget goes 30000, 17000, 4000, -9000, and the fourth call fails. The budget is
     * checked before done(), so a status that is done but arrives with the budget at zero or below
     * still fails.
     */
    private fun checkTakePhotoStatus(
        projectId: String,
        scanId: String,
        camera: BaseOscCamera,
        status: TakePictureOutput,
        remainingMillis: Long,
        flag: Boolean
    ) {
        busy = true
        RsLog.logOsc("$tag checkingTakePhotoStatus status = $status")
        if (remainingMillis <= 0L) {
            busy = false
            val exception =
                SocketTimeoutException("checkTakeStatus timeout timeout time = ${camera.timeoutMillis}")
            onTakeFailed(ShootException.State.TAKE_STATUS, exception)
            return
        }

        if (status.done()) {
            // The handler serves only these polls; clearing it drops any poll still queued.
            handler.removeCallbacksAndMessages(null)
            // Fires as soon as the camera reports done, before the file conversion starts.
            callbackWrapper.onStatusTimeout()
            // 处理缓存文件
            // 删除原始缓存
            val fileDir = File(ProjectFileManager.getScanDir(projectId, scanId), "cache")
            if (fileDir.exists()) {
                FileUtils.deletePath(fileDir.absolutePath)
            }
            fileDir.mkdirs()
            // 删除拼接的全景图
            val panoFile = ProjectFileManager.getPanoImage(projectId, scanId, DeviceType.OSCCAMERA)!!
            if (panoFile.exists()) {
                panoFile.delete()
            }
            camera.convertFile(
                lifecycleOwner,
                RsBase.getApplication(),
                fileDir,
                panoFile,
                status,
                flag
            ) { finalFile, e ->
                if (e == null) {
                    // No error but a missing output file still counts as a CONVERT_FILE failure.
                    if (finalFile == null || !finalFile.exists()) {
                        postWrapped {
                            onTakeFailed(
                                ShootException.State.CONVERT_FILE,
                                FileNotFoundException("file path = " + finalFile?.absolutePath)
                            )
                        }
                    } else {
                        RsLog.logOsc("$tag takeSuccess projectId = $projectId scan = $scanId")
                        postWrapped {
                            callbackWrapper.onTakeSuccess(scanId)
                        }
                    }
                } else {
                    postWrapped {
                        onTakeFailed(ShootException.State.CONVERT_FILE, e)
                    }
                }
            }
        } else {
            // Retries after 3000 ms with the budget unchanged; onTakePictureStatusResponse does
            // the deduction.
            handler.postDelayed({
                queryTakePictureStatus(camera, status, projectId, scanId, remainingMillis, flag)
            }, 3000L)
        }
    }

    private fun queryTakePictureStatus(
        camera: BaseOscCamera,
        status: TakePictureOutput,
        projectId: String,
        scanId: String,
        remainingMillis: Long,
        flag: Boolean
    ) {
        // Queries by the id of the original take-picture command, not by any later status.
        camera.queryTakePictureStatus(CommandStatusInput(status.id)).observe(lifecycleOwner) {
            onTakePictureStatusResponse(projectId, scanId, camera, remainingMillis, flag, status, it)
        }
    }

    /**
     * A success replaces the status and subtracts 3000. A socket timeout subtracts 13000 and keeps
     * the previous status, for example 30000 becomes 17000. Any other failure subtracts 3000 and
     * keeps polling rather than failing early.
     */
    private fun onTakePictureStatusResponse(
        projectId: String, scanId: String, camera: BaseOscCamera,
        remainingMillis: Long, flag: Boolean, status: TakePictureOutput, it: ApiResponse<*>
    ) {
        if (it is ApiSuccessResponse<*>) {
            val output = it.body as TakePictureOutput
            checkTakePhotoStatus(
                projectId,
                scanId,
                camera,
                output,
                remainingMillis - 3000L,
                flag
            )
        } else if (it is ApiExceptionResponse<*>) {
            RsLog.logCamera("takePictureStatus find error ${it.throwable.message}")
            if (it.throwable is SocketTimeoutException) {
                // 套接字超时时额外扣除10秒
                val delayTime = remainingMillis - 3000L - 10000L
                checkTakePhotoStatus(
                    projectId,
                    scanId,
                    camera,
                    status,
                    delayTime,
                    flag
                )
            } else {
                // 其他错误也先不暴露
                checkTakePhotoStatus(
                    projectId,
                    scanId,
                    camera,
                    status,
                    remainingMillis - 3000L,
                    flag
                )
            }
        } else {
            checkTakePhotoStatus(
                projectId,
                scanId,
                camera,
                status,
                remainingMillis - 3000L,
                flag
            )
        }
    }

    /**
     * Levels above 1 are read as percentages: 85 becomes 0.85, while 0.6 and 1 stay as they are. A
     * missing body or state reports 0. Only a success reaches the listener; errors are only
     * logged.
     */
    private fun onPowerStatusResponse(it: ApiResponse<*>) {
        if (it is ApiSuccessResponse<*>) {
            RsLog.logOsc("$tag updatePowerStatus onReqSuccess result = ${it.body}")
            var level = 0f
            val dynamic: StateOutput? = it.body as StateOutput?
            if (dynamic != null) {
                val state: State? = dynamic.state
                if (state != null) {
                    level = state.batteryLevel
                }
            }
            if (level > 1f) {
                level /= 100f
            }
            callbackWrapper.onPowerLevel(level)
        } else if (it is ApiErrorResponse<*>) {
            val errorResponse: ErrorResponse? = it.body
            var errorMsg = ""
            if (errorResponse != null) {
                val error = errorResponse.error
                if (error != null) {
                    errorMsg = error.message ?: ""
                }
            }
            RsLog.logOsc("$tag updatePowerStatus failed errorMsg = $errorMsg")
        } else if (it is ApiExceptionResponse<*>) {
            RsLog.logOsc("$tag updatePowerStatus failed")
        }
    }


    /**
     * Skipped when there is no camera, for example after clearCameraState.
     */
    private fun requestPowerStatus() {
        val camera = camera ?: return
        camera.queryState().observe(lifecycleOwner) {
            onPowerStatusResponse(it)
        }
    }

    /**
     * onInitStart and onInitFinished arrive through postWrapped; all other events come on the
     * thread that produced them.
     */
    interface Callback {
        fun onConnectSuccess()
        fun onConnectFailed(e: Throwable)
        fun onStatusTimeout()
        fun onPowerLevel(level: Float)
        fun onInitStart(msg: String)
        fun onInitFinished(e: Throwable?)
        fun onTakeSuccess(scanId: String)

        // 用来监听拍摄中发生异常的结果
        fun onTakePictureError(e: Throwable)
    }
}
