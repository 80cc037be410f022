/*
 * Drives one scanning device through the native RsGaloisDeviceApiCenter and an HTTP service. It
 * covers connection and battery polling, capture, preview and tar downloads, device settings and
 * log retrieval. Three lazy timers feed the flow: the connection timer runs updateConnectStatus,
 * the battery timer runs updateBatteryLevel, and the shoot timer polls updateShootStatus. The
 * shoot timer starts only after startShootScan succeeds and runs until progress reaches 95 or the
 * device reports exposure done. A finished capture goes to onShootSuccess and then
 * tryToDownloadShootFiles, whose preview download ends in onShootFinished and resetShootState.
 * currentScanId gates the failure, progress and finish handlers, and batteryWatching doubles as
 * the in-shoot flag that lets completion run once.
 */
package com.lansaren.android.device.galois

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.WorkerThread
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.RsSettings
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.base.helper.ShootRecorder
import com.lansaren.android.device.GaloisColorDepthCapStatus
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.device.galois.callback.BatteryUpdateCallback
import com.lansaren.android.device.galois.callback.ConnectCallback
import com.lansaren.android.device.galois.callback.DownloadTarCallback
import com.lansaren.android.device.galois.callback.InfoCallback
import com.lansaren.android.device.galois.callback.ShootCallback
import com.lansaren.android.device.galois.callback.ShootCancelCallback
import com.lansaren.android.device.galois.interceptor.CookieExpiredInterceptor
import com.lansaren.android.device.galois.model.BatteryStatusResult
import com.lansaren.android.device.galois.model.DeviceInfoModel
import com.lansaren.android.device.galois.model.GaloisBaseResponse
import com.lansaren.android.device.galois.model.GaloisColorLensCap
import com.lansaren.android.device.galois.model.GaloisPrepareStatus
import com.lansaren.android.device.galois.model.GaloisScanCmosInfo
import com.lansaren.android.device.galois.model.ProjectDetailScan
import com.lansaren.android.device.galois.model.ScanAbilityResult
import com.lansaren.android.device.galois.model.ScanStatusResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleException
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.NetWorkUtilKotlin
import com.lansaren.android.utils.Timer
import com.lansaren.android.utils.download.Downloader
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import com.lansaren.android.network.adapter.CallbackAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Deprecated(message = "")
class GaloisDevice(
    val context: Context,
    val workDir: File,
    private val localizeEnabled: Boolean
) {

    companion object {
        /**
         * This runs in the class's static initializer, so the native library is loaded before any
         * call this class makes through RsGaloisDeviceApiCenter.
         */
        init {
            System.loadLibrary("RSDeviceController")
        }

        // 获取证书
        @Throws(IOException::class)
        fun getCABody(isCamPro: Boolean, isLocalize: Boolean): MultipartBody.Part {
            //根据证书类型获取证书文件路径
            val caFile = getCaFile(isCamPro, isLocalize)
            // The whole certificate file becomes the request body, sent as
            // application/octet-stream.
            val requestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"), caFile
            )
            RsLog.debug("使用的证书caFile: ${caFile.absolutePath}")
            // The part is created from the body alone, with no name or filename headers added
            // here.
            return MultipartBody.Part.create(requestBody)
        }

        /**
         * Returns a certificate file from the app cache directory, copying it from assets only
         * when the cached file is missing; an existing file is never overwritten. isCamPro decides
         * first: true gives guanfu.cert.pem whatever isLocalize is. False gives the localized
         * certificate when isLocalize is set, and the online certificate otherwise. Example:
         * (false, false) returns <cacheDir>/lansaren/ca/ plus the online file name.
         */
        @Throws(IOException::class)
        fun getCaFile(
            isCamPro: Boolean,
            isLocalize: Boolean
        ): File {
            var caFile: File
            caFile = File(
                RsBase.application.cacheDir.absolutePath + "/lansaren/ca/"
            )
            val caDirPath = caFile.absolutePath + "/"
            if (!caFile.exists()) {
                caFile.mkdirs()
            }
            // The license type is only logged here; it plays no part in which file is chosen
            // below.
            RsLog.debug("证书获取 galoisLicenseType = ${RsSettings.getGaloisLicenseType(isLocalize)}")
            if (!isCamPro) {
                if (isLocalize) { //阿里正式证书
                    caFile = File(caDirPath, "ali-postCA.pem")
                    if (!caFile.exists()) {
                        FileUtils.copyFromAssets(
                            "ali-postCA.pem",
                            caDirPath,
                            "ali-postCA.pem"
                        )
                    }
                } else { //online证书
                    // The online certificate is picked by this fixed file name, so the cached file
                    // and the asset must carry the same name.
                    caFile = File(caDirPath, "online.cert-20280819.pem")
                    if (!caFile.exists()) {
                        RsLog.debug("证书不存在，进行拷贝online.cert-20280819.pem")
                        FileUtils.copyFromAssets(
                            "online.cert-20280819.pem",
                            caDirPath,
                            "online.cert-20280819.pem"
                        )
                    }
                }
                return caFile
            }
            // Reached only when isCamPro is true.
            caFile = File(caDirPath, "guanfu.cert.pem")
            if (!caFile.exists()) {
                RsLog.debug("证书不存在，进行拷贝guanfu.cert.pem")
                FileUtils.copyFromAssets("guanfu.cert.pem", caDirPath, "guanfu.cert.pem")
            }
            return caFile
        }

        /**
         * These companion helpers let other code in the module reach private members of a given
         * device instance without changing their visibility.
         */
        internal fun callHandleDownloadTarResult(
            device: GaloisDevice, scanId: String, e: Exception?, skipDecryptHashCheck: Boolean,
            callback: DownloadTarCallback?, continueForNext: Boolean = false
        ) = device.handleDownloadTarResult(scanId, e, skipDecryptHashCheck, callback, continueForNext)

        internal fun callOnDownloadTarSuccess(
            device: GaloisDevice, scanId: String, callback: DownloadTarCallback?, continueForNext: Boolean = false
        ) = device.onDownloadTarSuccess(scanId, callback, continueForNext)

        internal fun callHasCryptedDigest(device: GaloisDevice) = device.hasCryptedDataDigest()

        /**
         * Hands out the shared lazy downloader, so downloads started elsewhere share its queue and
         * are stopped by cancelDownLoadAllTar.
         */
        internal fun callGetDownloader(device: GaloisDevice) = device.downloader
    }

    /**
     * Set by a successful status poll and cleared by connectFailed. Because connectFailed notifies
     * only while this is true, a run of failed polls reports one disconnect.
     */
    internal var connecting = false
    /**
     * Last good system info. Its isPcCamera result picks the service returned by getServiceApi,
     * and its serial names the log folder in downloadLog.
     */
    internal var deviceInfo: DeviceInfoModel? = null
    internal var connectCallback: ConnectCallback? = null

    /**
     * Consecutive failed connection checks, counted by ConnectStatusCallback.
     */
    internal var retryCount = 0
    /**
     * Set by startShoot and cleared by resetShootState, so events that arrive after a reset reach
     * no listener.
     */
    private var shootCallback: ShootCallback? = null
    private var batteryUpdateCallback: BatteryUpdateCallback? = null
    /**
     * Read on every shoot-timer tick and by the recorder calls and downloadLog, so it must be set
     * before polling starts.
     */
    internal var projectId = ""
    private var shotConfig = GaloisShotConfig()
    /**
     * Set only through setBatteryWatchEnabled. It is true from startShoot until completion or
     * reset, and updateShootStatus checks it so that only the first completing tick finishes the
     * capture.
     */
    private var batteryWatching = false
    /**
     * Empty means no capture is active: the onShoot handlers return early and the preview listener
     * ignores results. Change it only through setCurrentScanId so the listener's copy stays in
     * step.
     */
    internal var currentScanId: String = "" // 当前正在进行拍摄的scanId

    /**
     * 是否取消拍摄中
     */
    private var shootCancelled: Boolean = false
    private var downloadMaxCount = 20
    /**
     * Null until scanAbility succeeds, so the three has-checks below all return false before then.
     */
    internal var scanAbilityResult: ScanAbilityResult? = null

    /**
     * Guards downloadLog against overlapping runs. It is set there and cleared through
     * setLogDownloading, and it is volatile so a write from another thread is seen by the check.
     */
    @Volatile
    internal var logDownloading = false


    /**
     * Started by watchConnectStatus or startWatchConnectStatus and stopped by
     * stopWatchConnectStatus; each tick runs updateConnectStatus.
     */
    private val checkConnectStatusTimer: Timer by lazy {
        Timer(5000).apply {
            setCallback(object : Timer.Callback {
                override fun onTick() {
                    updateConnectStatus()
                }
            })
        }
    }

    /**
     * Period 10000, matching the every-10s note on updateBatteryLevel. It is stopped while a shoot
     * runs, through setBatteryWatchEnabled.
     */
    private val batteryUpdateTimer: Timer by lazy {
        Timer(10000).apply {
            setCallback(object : Timer.Callback {
                override fun onTick() {
                    updateBatteryLevel()
                }
            })
        }
    }

    /**
     * Reads projectId and currentScanId afresh at each tick, so it polls whichever capture is
     * current; an empty id makes updateShootStatus return at once.
     */
    private val checkShootStatusTimer: Timer by lazy {
        Timer(1000).apply {
            setCallback(object : Timer.Callback {
                override fun onTick() {
                    updateShootStatus(projectId, currentScanId)
                }
            })
        }
    }

    /**
     * Shared listener for preview downloads. Its own scanId copy, kept by setCurrentScanId, lets
     * it drop results for a scan that is no longer current. Example: a preview for s1 that
     * finishes after s2 has started does nothing.
     */
    private val previewFilesDownloadCallback by lazy {
        object : Downloader.DownloadListener() {
            private var scanId: String = ""

            fun setScanId(scanId: String) {
                this.scanId = scanId
            }

            override fun onStart(entity: Downloader.Entity?) {}

            override fun onProgress(entity: Downloader.Entity?, progress: Int) {}

            override fun onSuccess(entity: Downloader.Entity?) {
                // Success and failure both end the shoot, so each preview download finishes the
                // capture once, either way.
                if (scanId == currentScanId) {
                    onShootFinished()
                }
            }

            override fun onFailed(entity: Downloader.Entity?, e: Exception?) {
                if (scanId == currentScanId) {
                    onShootFailed(RsException(-10000, "download preview files failed"))
                }
            }
        }
    }

    /**
     * Built lazily with a plain OkHttpClient and the preview listener as its default. Preview and
     * tar downloads both run through this instance.
     */
    private val downloader: Downloader by lazy {
        Downloader().apply {
            init(
                Downloader.Config()
                    .setTaskBuilder(
                        Downloader
                            .OkHttpTaskBuilder()
                            .setClient(
                                OkHttpClient()
                            )
                    )
            )
            setListener(previewFilesDownloadCallback)
        }
    }

    fun updateConnectStatus() {
        // Runs on every connection-timer tick. A success needs both a parsed reply and a non-empty
        // serial; it then stores deviceInfo, sets connecting and posts onConnected on every tick,
        // not only the first. Any other outcome goes to connectFailed, which stays silent unless
        // the device was connected.
        CoroutineScope(Dispatchers.IO).launch {
            getServiceApiWithTimeout(5)
            RsGaloisDeviceApiCenter.sharedInstance().systemInfo(object :
                RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    val info: DeviceInfoModel? =
                        if (isSuccess) JsonUtil.fromJson(result, DeviceInfoModel::class.java) else null
                    if (info != null && !info.deviceSN.isNullOrEmpty()) {
                        deviceInfo = info
                        connecting = true
                        postWrapped { connectCallback?.onConnected(info) }
                    } else {
                        // A reply that parses but has an empty serial also lands here, carrying
                        // the errorCode and errorMsg of a call that succeeded.
                        val e = RsException(errorCode, errorMsg ?: "unknown error")
                        RsLog.info("updateConnectStatus failed:${info?.deviceSN} $e")
                        connectFailed(e)
                    }
                }
            })
        }
    }

    fun watchConnectStatus(connectCallback: ConnectCallback) {
        // The callback is stored inside the same posted block that starts the timer, so it is in
        // place before the first tick.
        postWrapped {
            RsLog.debug("watchConnectStatus")
            this.connectCallback = connectCallback
            checkConnectStatusTimer.start()
        }
    }

    /**
     * UI线程，通知连接断开
     */
    fun connectFailed(e: RsException) {
        // Only the change from connected to failed is reported; repeated failures while already
        // disconnected are just ignored.
        if (connecting) {
            RsLog.debug("$e")
            connecting = false
            postWrapped { connectCallback?.onConnectFailed(e) }
        }
    }

    /**
     * UI线程，开始监听电池状态
     */
    fun startWatchBatteryStatus() {
        postWrapped {
            RsLog.debug("开始伽罗华电量监听 ${batteryUpdateTimer}")
            batteryUpdateTimer.start()
        }
    }

    /**
     * 更新电池电量，回调到业务层电池电量变化
     * 每隔10s吊一次
     */
    fun updateBatteryLevel() {
        // Two reply layouts are handled. A body containing "remain" is read as GaloisBaseResponse
        // and one containing "Remaining" as BatteryStatusResult; empty or unrecognised bodies
        // report 0, while a failed call reports nothing. Example: an old-layout reply whose remain
        // is 80 reports 80. The key check is case-sensitive, so "Remaining" does not match the
        // first branch.
        RsLog.debug("更新伽罗华电量 ${batteryUpdateTimer}")
        RsGaloisDeviceApiCenter.sharedInstance().checkBattery(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(
                isSuccess: Boolean,
                result: String?,
                errorCode: Int,
                errorMsg: String?,
            ) {
                if (!isSuccess) {
                    RsLog.warn("更新伽罗华电量结果 failed: errorCode = $errorCode errorMsg = $errorMsg")
                    return
                }
                //电池信息字段没拿到
                if (result == null || result.isEmpty()) {
                    batteryUpdateCallback?.onBatteryUpdate(0)
                    return
                }
                if (result.contains("remain")) {
                    val baseResponse: GaloisBaseResponse<*> = JsonUtil.fromJson(
                        result, GaloisBaseResponse::class.java
                    )
                    val remain: Int = baseResponse.resultOld?.remain ?: 0
                    batteryUpdateCallback?.onBatteryUpdate(remain)
                } else if (result.contains("Remaining")) {
                    val batteryStatusResult: BatteryStatusResult = JsonUtil.fromJson(
                        result, BatteryStatusResult::class.java
                    )
                    val remain: Int = batteryStatusResult.level
                    batteryUpdateCallback?.onBatteryUpdate(remain)
                } else {
                    batteryUpdateCallback?.onBatteryUpdate(0)
                }
            }
        })
    }

    /**
     * UI线程，停止监听电池状态
     */
    fun stopWatchBatteryStatus() {
        postWrapped {
            RsLog.debug("停止伽罗华电量监听 ${batteryUpdateTimer}")
            batteryUpdateTimer.stop()
        }
    }

    fun watchBatteryStatus(batteryUpdateCallback: BatteryUpdateCallback) {
        // startWatchBatteryStatus posts again, so the timer starts one post after the callback is
        // stored.
        postWrapped {
            this.batteryUpdateCallback = batteryUpdateCallback
            startWatchBatteryStatus()
        }
    }

    fun clearCallbacks() {
        // Drops all listeners and device state. setBatteryWatchEnabled(false, true) marks no shoot
        // running without restarting battery polling. The connection timer keeps running;
        // stopWatchConnectStatus stops it.
        connectCallback = null
        shootCallback = null
        batteryUpdateCallback = null
        connecting = false
        setBatteryWatchEnabled(false, true)
        setCurrentScanId("")
        projectId = ""
        deviceInfo = null
    }

    fun startWatchConnectStatus() {
        postWrapped {
            RsLog.debug("startWatchConnectStatus")
            checkConnectStatusTimer.start()
        }
    }

    fun stopWatchConnectStatus() {
        postWrapped {
            RsLog.debug("stopWatchConnectStatus")
            checkConnectStatusTimer.stop()
        }
    }

    /**
     * 重启伽罗华设备
     */
    fun restart() {
        // Fire-and-forget: both outcomes are only logged, and no result reaches the caller.
        RsGaloisDeviceApiCenter.sharedInstance().reboot(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(
                isSuccess: Boolean,
                result: String?,
                errorCode: Int,
                errorMsg: String?
            ) {
                if (!isSuccess) {
                    RsLog.debug("notifyRestart failed: errorCode = $errorCode errorMsg = $errorMsg")
                } else {
                    RsLog.debug("伽罗华设备重启")
                }
            }

        })
    }

    fun scanAbility(function: ((ScanAbilityResult?, RsException?) -> Unit)?) {
        RsLog.debug("开始检查伽罗华能力")
        // On success the parsed result is cached before the callback is posted, so the has-checks
        // already see it inside the callback. A failure passes null with an RsException instead.
        RsGaloisDeviceApiCenter.sharedInstance()
            .scanAbility(object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        postWrapped {
                            function?.invoke(
                                null,
                                RsException(errorCode, errorMsg ?: "检查能力为空")
                            )
                        }
                        RsLog.info("伽罗华能力检查 failed， ${errorMsg}")
                    } else {
                        // 解析结果
                        result?.let {
                            val scanAbilityResult = JsonUtil.fromJson(
                                it,
                                ScanAbilityResult::class.java
                            )
                            RsLog.debug("伽罗华能力检查结果： ${JsonUtil.toJson(scanAbilityResult)}")
                            this@GaloisDevice.scanAbilityResult = scanAbilityResult
                            postWrapped { function?.invoke(scanAbilityResult, null) }
                        }
                    }
                }
            })
    }

    fun purgeTar(scanId: String, callback: (Throwable?) -> Unit) {

        RsLog.info("清理伽罗华数据 $scanId")
        CoroutineScope(Dispatchers.IO).launch {
            // The callback gets null on success or an RsException with the native code. It is
            // called directly from the native callback, not posted.
            RsGaloisDeviceApiCenter.sharedInstance()
                .purgeScan(scanId, object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(
                        isSuccess: Boolean,
                        result: String?,
                        errorCode: Int,
                        errorMsg: String?,
                    ) {
                        callback(if (isSuccess) null else RsException(errorCode, errorMsg ?: "unknown error"))
                    }
                })
        }
    }

    fun purgeScansBeforeDay(day: Int): ListenableFuture<RsException> {
        // The future's value is the error itself. It completes with null on success and with an
        // RsException on failure, never exceptionally, so callers must inspect the value. An
        // exception thrown while issuing the call gives code -10000.
        return CallbackToFutureAdapter.getFuture<RsException> { completer ->
            RsLog.debug("purgeScansBeforeDay $day")
            try {
                RsGaloisDeviceApiCenter.sharedInstance()
                    .purgeScansBeforeDay(day,
                        object : RsCppReleaseApiJsonCallback() {
                            override fun onResponse(isSuccess: Boolean, result: String?, errorCode: Int, errorMsg: String?) {
                                super.onResponse(isSuccess, result, errorCode, errorMsg)
                                RsLog.info("purgeScansBeforeDay isSuccess=$isSuccess errorCode=$errorCode errorMsg=$errorMsg")
                                if (!isSuccess) {
                                    completer.set(RsException(errorCode, errorMsg ?: "清理伽罗华内存失败"))
                                } else {
                                    completer.set(null)
                                }
                            }

                            // Beyond the base behaviour, this override only logs the day.
                            override fun callOnResponse(isSuccess: Boolean, result: String?, errorCode: Int, errorMsg: String?) {
                                super.callOnResponse(isSuccess, result, errorCode, errorMsg)
                                RsLog.debug("callOnResponse $day")
                            }
                        })
                Unit
            } catch (e: Exception) {
                RsLog.debug("purgeScansBeforeDay e = ${e.message}")
                completer.set(RsException(-10000, e.message ?: ""))
            }
        }
    }

    fun resetShootState() {
        // Ends the shoot bookkeeping: stops status polling, marks no shoot running (which restarts
        // battery polling), clears the scan id and listener, and lifts the cancel flag. Failure,
        // finish and a failed startShootScan all lead here.
        checkShootStatusTimer.stop()
        setBatteryWatchEnabled(false)
        setCurrentScanId("")
        shootCallback = null
        shootCancelled = false
    }

    fun setCountry(countryCode: String, infoCallback: InfoCallback<String>) {
        // The raw reply string goes to the callback on success; a failure carries the native code
        // with a fallback message.
        RsGaloisDeviceApiCenter.sharedInstance().configCountrySet(
            countryCode,
            object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        infoCallback.onResult(null, RsException(errorCode, errorMsg ?: "未知错误"))
                        RsLog.debug("设置国家失败 $errorMsg")
                    } else {
                        RsLog.debug("设置国家成功 ${result}")
                        infoCallback.onResult(result, null)
                    }
                }
            })
    }

    fun country(infoCallback: InfoCallback<String>) {
        RsGaloisDeviceApiCenter.sharedInstance()
            .configCountryGet(object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        infoCallback.onResult(null, RsException(errorCode, errorMsg ?: "未知错误"))
                    } else {
                        // A successful call with no reply body is reported as "-1".
                        infoCallback.onResult(result ?: "-1", null)
                    }
                }
            })
    }

    fun deleteScan(projectId: String, scanId: String) {
        val who = "伽罗华删除点"
        // Fire-and-forget: the HTTP outcome is only logged, and a failure does not reach the
        // caller.
        CoroutineScope(Dispatchers.IO).launch {
            getServiceApi().deleteScanId(ProjectDetailScan(scanId, projectId))
                .enqueue(object : CallbackAdapter<GaloisBaseResponse<String>>() {
                    override fun onComplete(result: GaloisBaseResponse<String>?, response: Response<GaloisBaseResponse<String>>?, t: Throwable?) {
                        if (response != null) {
                        RsLog.debug("$who${if (response.isSuccessful) "成功" else "失败"} projectId = $projectId scanId = $scanId")
                        } else {
                        RsLog.debug("${who}失败 projectId = $projectId scanId = $scanId ${t?.message}")
                        }
                    }
                })
        }
    }

    @Throws(IOException::class, JSONException::class)
    fun startShoot(
        projectId: String, scanId: String, shotConfig: GaloisShotConfig,
        shootCallback: ShootCallback,
    ) {
        // Order matters. The listener and scan id are set before the native call because
        // onShootFailed returns early when currentScanId is empty. Progress 0 is reported before
        // the device answers.
        this.shootCallback = shootCallback
        setBatteryWatchEnabled(true)
        setCurrentScanId(scanId)
        lastProgress = 0
        shootProgress = 0
        this.projectId = projectId
        this.shotConfig = shotConfig
        shootCallback.onShootProgress(0, ShootCallback.ProgressType.SHOOTING)
        // Localized only when RsBase.extras holds a non-empty String under CUSTOMER_NAME; a
        // missing or non-string value counts as not localized.
        val isLocalize =
            !(RsBase.extras["CUSTOMER_NAME"] as? String).isNullOrEmpty()
        RsLog.debug("开始拍摄，scanId=$scanId, shotConfig=$shotConfig, isLocalize = $isLocalize")
        // The websocket gets the project and scan only for HDR shots, and only when the cached
        // ability lists a websocket URL.
        if (shotConfig.isHdrEnabled && hasWebSocketUrl()) {
            galoisWs.setProjectScan(this.projectId, currentScanId)
        }
        //json数据统一下
        val paramsJson = JSONObject()
        // Defaults are written first, so any key in shotConfig.params replaces them. Example:
        // params holding voxel_size 5 send 5 instead of 10.
        paramsJson.put("voxel_size", 10)
        paramsJson.put("quantization_position", 13)
        shotConfig.params.forEach { t, u ->
            paramsJson.put(t, u)
        }
        val caFile = getCaFile(isLocalize, shotConfig.isEnabled)
        // 开始拍摄
        RsGaloisDeviceApiCenter.sharedInstance().startShootScan(
            scanId, paramsJson.toString(), caFile.absolutePath,
            object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        // On failure the websocket session is cleared, the error is recorded and
                        // the listener notified; the scan id is still set at this point, so
                        // onShootFailed does not skip.
                        galoisWs.clearSession()
                        val e = RsException(errorCode, errorMsg ?: "unknown error")
                        ShootRecorder.logExecuteEnd(projectId, scanId, e.msg)
                        onShootFailed(e)
                        resetShootState()
                    } else {
                        // Status polling begins only once the device has accepted the scan.
                        checkShootStatusTimer.start()
                        ShootRecorder.logExecuteEnd(projectId, scanId)
                    }
                }
            })
    }

    private fun tryToDownloadShootFiles(scanId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // If the device lists a preview point cloud, the preview download's listener ends the
            // shoot; otherwise it is finished at once.
            if (hasPreviewPointCloud()) {
                downloadShootFiles(scanId)
            } else {
                onShootFinished()
            }
        }
    }

    fun downloadShootFiles(tarTag: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val urlPrefix = getDownloadUrlPath()
            val downloadUrl = "$urlPrefix/$tarTag/o_preview_point_cloud.mpk"
            val targetDir = ProjectFileManager.getOrCreateChildDir(workDir, tarTag)
            val fileName = getFileNameFromUrl(downloadUrl)
            val entity = Downloader.Entity(fileName.hashCode().toString())
                .setDirPath(targetDir.absolutePath)
                .setDownloadUrl(downloadUrl)
                .setFileName(fileName)
                .setPayload(downloadUrl)
            downloader.download(entity, previewFilesDownloadCallback)
        }
    }


    /**
     * Like setCountry, the reply string is passed on unchanged. The channel and mode getters and
     * setters below follow the same shape.
     */
    fun setWifiApChannel(apChannel: String, infoCallback: InfoCallback<String>) {
        RsGaloisDeviceApiCenter.sharedInstance().configWifiChannelSet(apChannel,
            object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        infoCallback.onResult(null, RsException(errorCode, errorMsg ?: "未知错误"))
                    } else {
                        infoCallback.onResult(result, null)
                    }
                }

            })
    }

    fun wifiApChannel(infoCallback: InfoCallback<String>) {
        RsGaloisDeviceApiCenter.sharedInstance()
            .configWifiChannelGet(object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        infoCallback.onResult(null, RsException(errorCode, errorMsg ?: "未知错误"))
                    } else {
                        infoCallback.onResult(result, null)
                    }
                }
            })
    }

    fun setWifiApMode(apModeCode: String, infoCallback: InfoCallback<String>) {
        RsGaloisDeviceApiCenter.sharedInstance().configWifiModeSet(apModeCode,
            object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        infoCallback.onResult(null, RsException(errorCode, errorMsg ?: "未知错误"))
                    } else {
                        infoCallback.onResult(result, null)
                    }
                }

            }
        )
    }

    fun wifiApMode(infoCallback: InfoCallback<String>) {
        RsGaloisDeviceApiCenter.sharedInstance()
            .configWifiModeGet(object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        infoCallback.onResult(null, RsException(errorCode, errorMsg ?: "未知错误"))
                    } else {
                        infoCallback.onResult(result, null)
                    }
                }

            })
    }

    fun setBatteryWatchEnabled(enabled: Boolean, cancelPrevious: Boolean = false) {
        // batteryWatching marks a shoot in progress, and battery polling runs opposite to it. True
        // stops the battery timer; false starts it again unless cancelPrevious is set. Example:
        // startShoot passes true, so polling pauses during capture, and completion passes false,
        // so it resumes.
        batteryWatching = enabled
        if (enabled) {
            stopWatchBatteryStatus()
            RsLog.debug("停止监测伽罗华电量battery")
        } else {
            if (!cancelPrevious) {
                startWatchBatteryStatus()
                RsLog.debug("开始监测伽罗华电量battery")
            }
        }
    }

    fun downloadTar(scanId: String, callback: DownloadTarCallback?) {

        CoroutineScope(Dispatchers.IO).launch {
            // 拼接下载URL路径前缀
            val urlPrefix = getDownloadUrlPath()
            val downloadUrl = "$urlPrefix/$scanId/crypted_data.tar"
            val targetDir = ProjectFileManager.getOrCreateChildDir(workDir, scanId)
            if (!targetDir.isDirectory && !targetDir.mkdirs()) {
                val exception = RsException(-10004, "$targetDir is not exist")
                callback?.onError(exception, false)
                RsLog.debug(exception.toString())
                return@launch
            }
            val fileName = getFileNameFromUrl(downloadUrl)
            if (fileName.isEmpty()) {
                val exception = RsException(-10005, "file name is empty")
                callback?.onError(exception, false)
                RsLog.debug(exception.toString())
                return@launch
            }
            val entity = Downloader.Entity(fileName.hashCode().toString())
                .setDirPath(targetDir.absolutePath)
                .setDownloadUrl(downloadUrl)
                .setFileName(fileName)
                .setPayload(downloadUrl)
                .setOptional(true)

            // This is local to each call, so each download filters its own progress. Example:
            // reports of 42, 42, 43 reach the callback as 42 then 43.
            var lastDownloadProgress = 0
            // The start is recorded before the download begins, and both outcome paths record the
            // end.
            ShootRecorder.logTarDownloadStart(projectId, scanId)
            downloader.download(entity, object : Downloader.DownloadListener() {

                override fun onStart(entity: Downloader.Entity?) {
                    RsLog.debug("拉取tar包downloadTar start $downloadUrl")
                }

                override fun onProgress(entity: Downloader.Entity?, progress: Int) {
                    // The callback fires only when the whole-number percent changes, not
                    // on every chunk.
                    if (progress != lastDownloadProgress) {
                        lastDownloadProgress = progress
                        callback?.onProgress(progress)
                    }
                }

                override fun onSuccess(entity: Downloader.Entity?) {
                    RsLog.debug("拉取tar包downloadTar completed")
                    onDownloadTarSuccess(scanId, callback)
                }

                override fun onFailed(entity: Downloader.Entity?, e: Exception?) {
                    // The exception is forwarded and may be null. A download
                    // error is always reported as a failure, never as a hash mismatch.
                    val error = e
                    RsLog.debug("拉取tar包downloadTar error = $error ")
                    handleDownloadTarResult(scanId, error, false, callback)
                }
            })
        }


    }

    private var lastProgress = 0

    fun cancelDownloadTar(scanId: String, callback: ModuleCallback?) {
        // Rebuilds the entity that downloadTar creates for this scan, with the same id from the
        // file-name hash and the same directory and URL, so the downloader can find and cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            // 拼接下载URL路径前缀
            val urlPrefix = getDownloadUrlPath()
            val downloadUrl = "$urlPrefix/$scanId/crypted_data.tar"
            val targetDir = ProjectFileManager.getOrCreateChildDir(workDir, scanId)
            var fileName = ""
            if (TextUtils.isEmpty(fileName)) {
                fileName = getFileNameFromUrl(downloadUrl)
            }
            if (fileName.isEmpty()) {
                return@launch
            }
            val entity = Downloader.Entity(fileName.hashCode().toString())
                .setDirPath(targetDir.absolutePath)
                .setDownloadUrl(downloadUrl)
                .setFileName(fileName)
                .setPayload(downloadUrl)
                .setOptional(true)
            RsLog.debug("拉取tar包cancelDownLoadTar entity=$entity")
            downloader.cancel(entity)
        }

    }

    fun cancelDownLoadAllTar(callback: ModuleCallback?) {
        // Cancels every entity in the shared downloader, preview downloads included.
        RsLog.debug("拉取tar包cancelDownLoadAllTar")
        downloader.cancelAll()
    }

    fun cancelShoot(scanId: String, cancelCallback: ShootCancelCallback) {
        //停止拍摄
        galoisWs.clearSession()
        shootCancelled = true
        RsGaloisDeviceApiCenter.sharedInstance().cancelShootScan(
            scanId,
            object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        val e = RsException(errorCode, errorMsg ?: "unknown error")
                        RsLog.debug("取消拍摄失败 ${e.msg}")
                        cancelCallback.onCancelError(e)
                    } else {
                        RsLog.debug("取消拍摄成功")
                        cancelCallback.onSuccess()
                        setCurrentScanId("")
                    }
                }
            })
    }

    fun releaseGaloisWs() {
        galoisWs.release()
    }

    internal var shootProgress: Int = 0

    private var progress = 0

    /**
     * One websocket helper per device. startShoot binds it to the scan for HDR, failure and cancel
     * clear its session, and onShootFinished reads its upload state before resetting it.
     */
    private val galoisWs = GaloisWs()

    // 设备能力列表中是否包含预览点云
    private fun hasPreviewPointCloud(): Boolean {
        // A plain membership test on the cached ability list; with no cached result it is false.
        return scanAbilityResult?.ability?.contains("o_preview_point_cloud.mpk") == true
    }

    internal fun hasWebSocketUrl(): Boolean {
        // True only when the cached ability holds a non-empty websocket URL.
        return scanAbilityResult?.websocket?.url?.isNotEmpty() == true
    }

    // 设备能力列表中是否包含tar包摘要
    private fun hasCryptedDataDigest(): Boolean {
        return scanAbilityResult?.ability?.contains("o_crypted_data.tar.digest") == true
    }

    fun isLocalizeEnabled(): Boolean {
        return localizeEnabled
    }

    fun setCurrentScanId(scanId: String) {
        // Keeps the preview listener's copy equal to currentScanId, so stale preview results are
        // dropped.
        this.currentScanId = scanId
        previewFilesDownloadCallback.setScanId(scanId)
    }

    /**
     * The scan is captured (and registered on the device when localized): report it and fetch its
     * preview files, as updateShootStatus does.
     */
    internal fun handleShootSuccess(scanId: String) {
        // This mirrors the non-localized completion branch of updateShootStatus.
        progress = 0
        shootCallback?.onShootSuccess(workDir, scanId)
        tryToDownloadShootFiles(scanId)
    }

    internal fun onShootFailed(e: RsException) {
        // The event is dropped when no scan is current. resetShootState empties the id, so a
        // second failure for the same shoot is not reported twice. After notifying, the calling
        // thread sleeps 2000 ms inside runLoggedSafely and then posts downloadLog to fetch device
        // logs.
        shootProgress = 0
        if (currentScanId.isEmpty()) {
            RsLog.debug("onShootFailed mCurrentShootScanId = ${currentScanId}")
            return
        }
        galoisWs.clearSession()
        shootCallback?.onShootError(e)
        resetShootState()
        runLoggedSafely {
            Thread.sleep(2000)
            postWrapped { downloadLog() }

        }
    }

    internal fun onShootProgress(p: Int, type: ShootCallback.ProgressType) {
        // Progress that arrives after a reset or a successful cancel is dropped instead of
        // reaching the listener.
        if (currentScanId.isEmpty()) {
            RsLog.debug("onShootProgress mCurrentShootScanId = ${currentScanId} progress = $p progressType = $type")
            return
        }
        shootCallback?.onShootProgress(p, type)
    }

    internal fun onShootFinished() {
        // uploadState is taken before galoisWs.reset() runs and is then passed to onPreviewReady.
        // resetShootState follows, so the listener gets this single call.
        if (currentScanId.isEmpty()) {
            RsLog.debug("onShootFinished mCurrentShootScanId = ${currentScanId}")
            return
        }
        val uploadState = galoisWs.uploadState
        galoisWs.reset()
        shootCallback?.onPreviewReady(workDir, currentScanId, uploadState)
        resetShootState()
    }

    /**
     * skipDecryptHashCheck picks the code: true reports -10029 for a hash mismatch, and false
     * reports -10000 for a failed download. The original exception is kept as the cause, and
     * continueForNext is passed through.
     */
    private fun handleDownloadTarResult(
        scanId: String,
        e: Exception?,
        skipDecryptHashCheck: Boolean,
        callback: DownloadTarCallback? = null,
        continueForNext: Boolean = false
    ) {
        ShootRecorder.logTarDownloadEndWithSize(projectId, scanId, e?.message.toString())
        if (skipDecryptHashCheck) {
            callback?.onError(RsException(-10029, "tar file hash check not match", e), continueForNext)
        } else {
            callback?.onError(RsException(-10000, "download tar failed", e), continueForNext)
        }
    }

    /**
     * Success is reported first. Then, when not localized, the device is asked to purge the scan;
     * the purge result is only logged and does not change the reported success.
     */
    private fun onDownloadTarSuccess(
        scanId: String,
        callback: DownloadTarCallback? = null,
        continueForNext: Boolean = false
    ) {
        ShootRecorder.logTarDownloadEndWithSize(projectId, scanId)
        callback?.onSuccess(workDir, scanId, continueForNext)

        if (!localizeEnabled) {
            RsLog.info("清理伽罗华数据 $scanId")
            RsGaloisDeviceApiCenter.sharedInstance()
                .purgeScan(scanId, object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(
                        isSuccess: Boolean,
                        result: String?,
                        errorCode: Int,
                        errorMsg: String?,
                    ) {
                        RsLog.debug("purgeScan onResponse:$isSuccess $errorMsg ")
                    }
                })
        }
    }

    @WorkerThread
    internal fun packLocalLatestLog(path: File?) {
        // Copies RsLog files from the last two hours (2 * 3600 * 1000 = 7,200,000 ms) into path.
        // An error ends the loop and is only logged, so files copied before it remain.
        if (path == null) {
            return
        }
        try {
            val currentTime = System.currentTimeMillis()
            val logFiles = RsLog.getFiles(currentTime - 2 * 3600 * 1000, currentTime)
            for (logFile in logFiles) {
                FileUtils.copyFile(logFile, File(path, logFile.name))
            }
        } catch (e: Exception) {
            RsLog.debug("packLocalLatestLog e = $e msg = ${e.message}")
        }
    }

    /**
     * Unlike updateBatteryLevel, this reads only the older remain field. It reports -1, not 0, for
     * failures or a missing value, and a failure also carries a ModuleException.
     */
    fun getBattery(callback: (ModuleException?, Int?) -> Unit) {
        RsGaloisDeviceApiCenter.sharedInstance().checkBattery(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(isSuccess: Boolean, result: String?, errorCode: Int, errorMsg: String?) {
                if (!isSuccess || result.isNullOrEmpty()) {
                    RsLog.debug("onBattery failed: errorCode = $errorCode errorMsg = $errorMsg")
                    callback(ModuleException(errorCode, errorMsg ?: "unknown error"), -1)
                    return
                }
                val response: GaloisBaseResponse<*>? =
                    JsonUtil.fromJson(result, GaloisBaseResponse::class.java)
                callback(null, response?.resultOld?.remain ?: -1)
            }
        })
    }

    /**
     * 更新拍摄进度
     */
    internal fun updateShootStatus(projectId: String, scanId: String) {
        // Called on each shoot-timer tick. Failures are ignored while cancelling and for codes
        // -10022 and 403, so the next tick simply tries again. Other failures query systemStatus
        // and then fail the shoot.
        if (scanId.isEmpty()) {
            RsLog.debug("updateShootStatus----scanId isEmpty")
            return
        }
        RsGaloisDeviceApiCenter.sharedInstance()
            .checkScanStatus(scanId, object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean, result: String?,
                    errorCode: Int,
                    errorMsg: String?,
                ) {
                    if (!isSuccess) {
                        if (shootCancelled) {
                            RsLog.debug("checkStatus failed ----- 取消中，已忽略：errorCode：$errorCode + errorMsg：$errorMsg")
                            return
                        }
                        if (errorCode == -10022 || errorCode == 403) {
                            RsLog.debug("checkStatus failed ----- 403报错，已忽略：errorCode：$errorCode + errorMsg：$errorMsg")
                            return
                        }
                        ShootRecorder.logCaptureEnd(projectId, scanId, errorMsg ?: "unknown error")
                        val e = RsException(errorCode, errorMsg ?: "unknown error")
                        // The system status shapes the message. If it also fails, its message is
                        // put before the scan error, as in "busy: timeout", and the scan error's
                        // code is kept.
                        RsGaloisDeviceApiCenter.sharedInstance().systemStatus(object : RsCppReleaseApiJsonCallback() {
                            override fun onResponse(
                                isSuccess: Boolean,
                                result: String?,
                                errorCode: Int,
                                errorMsg: String?,
                            ) {
                                if (!isSuccess) {
                                    onShootFailed(RsException(e.code, "$errorMsg: ${e.msg}"))
                                    RsLog.debug("updateShootStatus  systemStatus failed : errorMsg = $errorMsg")
                                } else {
                                    RsLog.debug("伽罗华systemStatus Response=$errorMsg")
                                    onShootFailed(e)
                                }
                            }
                        })
                    } else {
                        val scanStatusResult: ScanStatusResult? = JsonUtil.fromJson(result, ScanStatusResult::class.java)

                        // A reply that does not parse fails the shoot, carrying the code and
                        // message of a call that succeeded.
                        if (scanStatusResult == null) {
                            val e = RsException(errorCode, errorMsg ?: "unknown error")
                            onShootFailed(e)
                            RsLog.debug("checkStatus failed ----- $e")
                        } else {
                            RsLog.info("updateShootStatus $scanStatusResult isShooting = $batteryWatching")
                            shootProgress = 0
                            val currentProgress = scanStatusResult.progress
                            onShootProgress(currentProgress, ShootCallback.ProgressType.SHOOTING)
                            // Completion means progress of 95 or more, or a status of "exposure
                            // done" in any letter case. Example: progress 96 with another status
                            // completes, and 40 with "EXPOSURE DONE" also completes.
                            if (currentProgress >= 95 ||
                                scanStatusResult.status.lowercase(Locale.ROOT) == "exposure done"
                            ) {
                                // This flag goes false on the first completing tick, so further
                                // ticks that arrive before the timer stops do not complete the
                                // shoot again.
                                if (batteryWatching) {
                                    galoisWs.clearCache()
                                    ShootRecorder.logCaptureEnd(projectId, scanId)
                                    RsLog.debug("伽罗华拍摄成功 projectId = $projectId scanId = $scanId")
                                    setBatteryWatchEnabled(false)
                                    RsLog.info("isLocalize = $localizeEnabled")
                                    checkShootStatusTimer.stop()
                                    // Not localized: success is reported and previews are fetched
                                    // at once. Localized: the scan is first registered through
                                    // addScanId, and only a successful HTTP reply leads to
                                    // success. No reply fails the shoot with -10000, and a non-2xx
                                    // reply fails it with its HTTP code.
                                    if (!localizeEnabled) {
                                        progress = 0
                                        shootCallback?.onShootSuccess(workDir, scanId)
                                        tryToDownloadShootFiles(scanId)
                                    } else {
                                        //添加点位
                                        RsLog.debug("伽罗华添加点位 projectId = $projectId scanId = $scanId")
                                        val who = "伽罗华添加点位"
                                        CoroutineScope(Dispatchers.IO).launch {
                                            getServiceApi().addScanId(ProjectDetailScan(scanId, projectId))
                                                .enqueue(object : CallbackAdapter<GaloisBaseResponse<String>>() {
                                                    override fun onComplete(result: GaloisBaseResponse<String>?, response: Response<GaloisBaseResponse<String>>?, t: Throwable?) {
                                                        if (response == null) {
                                                            RsLog.debug("$who failed projectId = $projectId scanId = $scanId ${t?.message}")
                                                            onShootFailed(RsException(-10000, t?.message ?: "$who failed"))
                                                            return
                                                        }
                                                        RsLog.debug("$who ${response.isSuccessful} projectId = $projectId scanId = $scanId")
                                                        if (response.isSuccessful) {
                                                            progress = 0
                                                            shootCallback?.onShootSuccess(workDir, scanId)
                                                            tryToDownloadShootFiles(scanId)
                                                        } else {
                                                            onShootFailed(RsException(response.code(), "$who failed"))
                                                        }
                                                    }
                                                })
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Synchronized together with the flag check, so two calls cannot both start. The log folder is
     * emptied and recreated before packing, and the flag stays true until setLogDownloading clears
     * it.
     */
    @Synchronized
    fun downloadLog() {
        if (logDownloading) {
            RsLog.debug("正在处理log中，忽略这次下载")
            return
        }
        val projectId = this.projectId
        val deviceSN = deviceInfo?.deviceSN ?: ""
        // The folder is keyed by project and device serial; an empty serial is used when no device
        // info is held.
        val logDir: File? = ProjectFileManager.getLocalLogDir(projectId, deviceSN)
        if (logDir != null) {
            FileUtils2.deleteDirectory(logDir)
        }
        logDir?.mkdirs()
        logDownloading = true
        CoroutineScope(Dispatchers.IO).launch {
            // packLog answers with the name of the packed log (PackLogResult.lastLog); the file
            // itself is then fetched by DownloadLogCallback.
            getServiceApi().packLog().enqueue(DownloadLogCallback(logDir, this@GaloisDevice))
        }
    }

    suspend fun getDownloadUrlPath(): String = withContext(Dispatchers.IO) {
        "http://${NetWorkUtilKotlin.getGatewayIp()}"
    }

    private fun getFileNameFromUrl(url: String): String {
        return Uri.parse(url).lastPathSegment ?: ""
    }

    /**
     * The gateway IP is used only when the current SSID is recognised as the device's Wi-Fi;
     * otherwise the fixed base URL from MD5Util.decode applies. Both services are built on every
     * call. The PC-camera one, with CookieExpiredInterceptor, is returned only when deviceInfo
     * says so, and a null deviceInfo yields the regular service.
     */
    suspend fun getServiceApi(): GaloisService = withContext(Dispatchers.IO) {
        GaloisDeviceRetrofit.setEnvironment(RsBase.environment)
        var host: String? = ""
        val ssid = NetWorkUtilKotlin.getWifiSsid()
        if (NetWorkUtilKotlin.isDeviceWifi(ssid)) {
            host = NetWorkUtilKotlin.getGatewayIp()
        }
        val baseUrl = if (host.isNullOrEmpty()) {
            MD5Util.decode("aHR0cDovLzEwLjEwLjAuMTo4MC8=")
        } else {
            "http://$host/"
        }
        val service = GaloisDeviceRetrofit.getRetrofit(context, baseUrl)
            .create(GaloisService::class.java)
        val pcCameraService = GaloisPcCameraRetrofit.getRetrofit(baseUrl, CookieExpiredInterceptor())
            .create(GaloisService::class.java)
        if (deviceInfo?.isPcCamera() == true) pcCameraService else service
    }

    /**
     * Same host choice as getServiceApi, but the regular service is built with the timeout
     * Retrofit and the given timeout; the PC-camera service is built without one.
     */
    suspend fun getServiceApiWithTimeout(timeout: Int): GaloisService = withContext(Dispatchers.IO) {
        GaloisDeviceRetrofit.setEnvironment(RsBase.environment)
        var host: String? = ""
        val ssid = NetWorkUtilKotlin.getWifiSsid()
        if (NetWorkUtilKotlin.isDeviceWifi(ssid)) {
            host = NetWorkUtilKotlin.getGatewayIp()
        }
        val baseUrl = if (host.isNullOrEmpty()) {
            MD5Util.decode("aHR0cDovLzEwLjEwLjAuMTo4MC8=")
        } else {
            "http://$host/"
        }
        val service = GaloisDeviceRetrofit.getTimeoutRetrofit(context, baseUrl, timeout)
            .create(GaloisService::class.java)
        val pcCameraService = GaloisPcCameraRetrofit.getRetrofit(baseUrl, CookieExpiredInterceptor())
            .create(GaloisService::class.java)
        if (deviceInfo?.isPcCamera() == true) pcCameraService else service
    }

    fun getSoftwareList(callback: (ModuleException?, List<RsDeviceSoftware>?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            RsGaloisDeviceApiCenter.sharedInstance().systemRpkgList(object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(isSuccess: Boolean, result: String?, errorCode: Int, errorMsg: String?) {
                    if (!isSuccess) {
                        callback(ModuleException(errorCode, errorMsg ?: "unknown error"), null)
                    } else {
                        // The reply is parsed as an array and turned into a list; the safe call
                        // passes a null parse on as a null list.
                        callback(null, JsonUtil.fromJson(result, Array<RsDeviceSoftware>::class.java)?.toList())
                    }
                }
            })
        }
    }

    fun getSystemInfo(callback: (ModuleException?, DeviceInfoModel?) -> Unit) {
        RsGaloisDeviceApiCenter.sharedInstance().systemInfo(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(isSuccess: Boolean, result: String?, errorCode: Int, errorMsg: String?) {
                if (!isSuccess) {
                    callback(ModuleException(errorCode, errorMsg ?: "unknown error"), null)
                } else {
                    // The parsed info goes to the callback only; unlike updateConnectStatus, it
                    // does not update deviceInfo or connecting.
                    callback(null, JsonUtil.fromJson(result, DeviceInfoModel::class.java))
                }
            }
        })
    }

    fun installSoftware(file: File, callback: (ModuleException?, List<String>?) -> Unit) {
        // This runs on Dispatchers.IO, so the callback is invoked from there rather than posted.
        CoroutineScope(Dispatchers.IO).launch {
            // The native center has no JSON install call; the package goes up through
            // firmwareUpdateCameraPackage (InstallSoftware.kt).
            com.lansaren.android.device.galois.installSoftware(file, callback)
        }
    }

    fun getGaloisScanCmosInfo(infoCallback: InfoCallback<GaloisScanCmosInfo>) {
        RsGaloisDeviceApiCenter.sharedInstance().camColorInfo(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(isSuccess: Boolean, result: String?, errorCode: Int, errorMsg: String?) {
                if (!isSuccess) {
                    infoCallback.onResult(null, RsException(errorCode, errorMsg ?: "unknown error"))
                } else {
                    infoCallback.onResult(JsonUtil.fromJson(result, GaloisScanCmosInfo::class.java), null)
                }
            }
        })
    }

    /**
     * Blocks the caller on future.join() until the native callback fires. A failed call completes
     * the future with null instead of a reply, and any reply that yields no status ends in the
     * thrown Exception.
     */
    @WorkerThread
    @Throws(Exception::class)
    fun getGaloisPrepareStatusSync(): GaloisPrepareStatus {
        val future = CompletableFuture<String?>()
        RsGaloisDeviceApiCenter.sharedInstance().camDepthInfo(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(isSuccess: Boolean, result: String?, errorCode: Int, errorMsg: String?) {
                future.complete(if (isSuccess) result else null)
            }
        })
        val status: GaloisPrepareStatus? = JsonUtil.fromJson(future.join(), GaloisPrepareStatus::class.java)
        if (status == null) {
            throw Exception("获取伽罗华深度传感器初始化状态失败")
        }
        return status
    }

    /**
     * Blocks the same way. Only the lens-cap state and the test value are carried into
     * GaloisColorDepthCapStatus.
     */
    @Throws(Exception::class)
    fun getGaloisColorDepthCap(): GaloisColorDepthCapStatus {
        val future = CompletableFuture<String?>()
        RsGaloisDeviceApiCenter.sharedInstance().camColorLensCap(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(isSuccess: Boolean, result: String?, errorCode: Int, errorMsg: String?) {
                future.complete(if (isSuccess) result else null)
            }
        })
        val cameraStatus: GaloisColorLensCap? =
            JsonUtil.fromJson(future.join(), GaloisColorLensCap::class.java)
        if (cameraStatus == null) {
            throw Exception("获取伽罗华镜头初始化状态失败")
        }
        return GaloisColorDepthCapStatus(cameraStatus.lensCapState, cameraStatus.testValue)
    }
}

/**
 * A top-level wrapper that forwards to packLocalLatestLog on the given device.
 */
internal fun callPackLocalLatestLog(device: GaloisDevice, file: File?) = device.packLocalLatestLog(file)

/**
 * This is how the logDownloading guard set by downloadLog is cleared; until it is called with
 * false, downloadLog ignores new requests.
 */
internal fun setLogDownloading(device: GaloisDevice, downloading: Boolean) {
    device.logDownloading = downloading
}
