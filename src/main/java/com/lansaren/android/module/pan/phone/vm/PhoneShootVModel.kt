/*
 * Tracks one phone panorama capture and posts every state change to observers through LiveData
 * fields. startShoot sets the scan id and clears the captured-file and info lists; addShootFile,
 * addShootInfo and rollback then grow or shrink those lists. During capture, encodeAvifAndUpload
 * turns each JPEG into AVIF and uploads it. Once one conversion fails, the rest of the round is
 * skipped, and processAvifAndJpgFolder later either swaps the AVIFs into the high-resolution
 * folder or drops them. To finish, processShootResult or pollingShootResultFromServer writes
 * deviceInfo.txt and sends a module-server request, and downloadShootResultFromServer pulls the
 * server result back. projectId and scanId together locate every scan folder, so each file helper
 * returns null until both are set.
 */
package com.lansaren.android.module.pan.phone.vm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.renderscript.Float3
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.lansaren.android.algorithm.DownloadPanoDepthResult
import com.lansaren.android.algorithm.DownloadServerPanoDepthRequest
import com.lansaren.android.algorithm.GeneratePanoramaRequest
import com.lansaren.android.algorithm.GeneratePanoramaResult
import com.lansaren.android.algorithm.PollingPanoDepthResult
import com.lansaren.android.algorithm.PollingServerPanoDepthUrlRequest
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.AvifShootResult
import com.lansaren.android.device.CaptureUploadOrProcessInterruptedAction
import com.lansaren.android.device.PanoScoreAction
import com.lansaren.android.device.PhoneShootResult
import com.lansaren.android.device.PhotoUploadModel
import com.lansaren.android.device.UploadOrProcessState
import com.lansaren.android.livedata.MutableOneOffLiveData
import com.lansaren.android.livedata.OneOffLiveData
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.getGeneratePanorama
import com.lansaren.android.module.pan.getCreatePanorama
import com.lansaren.android.module.pan.phone.model.ShootingModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.BitmapUtils
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.OSUtils
import com.lansaren.android.utils.VersionUtil
import com.lansaren.dimensionplus.model.CollectParams
import com.lansaren.rsavifencoder.RSAvifConvertResult
import com.lansaren.rsavifencoder.RSAvifUtil
import com.ellario.android.viewmodel.algorithmCancelDownloadServerPanoDepth
import com.ellario.android.viewmodel.algorithmDownloadServerPanoDepth
import com.ellario.android.viewmodel.algorithmPollingServerPanoDepthUrl
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.postOneTimeEvent
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.lazyModuleServer
import java.io.File

/**
 * The lists, AVIF counters and ids are plain fields that are not synchronized, so methods that
 * change them are expected to run on one thread. Fields set with setValue (.value =) must also be
 * written from the main thread.
 */
class PhoneShootVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    var isCapturing = false
    var isFinishing = false
        private set
    /**
     * Sums cover successful conversions only: avifTotalCount is the number of AVIFs made and
     * avifTotalCost their total conversion time in milliseconds. resetAvifState zeroes both.
     */
    private var avifTotalCount = 0L
    private var avifTotalCost = 0L
    var collectParams: CollectParams? = null
    private var projectId = ""
    private var serverProjectId = ""
    /**
     * Set only by startShoot. While it is empty, cancelShoot deletes nothing and getHighDir,
     * getLowDir, getHighFile and getLowFile return null.
     */
    internal var scanId = ""
        private set
    private val moduleServer: ModuleServer by lazyModuleServer()
    var panoMode: Int = 2
    var shootIndex: Int = -1
    /**
     * Once false, it stays false until resetAvifState or setAvifEncodeOk(true), and
     * encodeAvifAndUpload skips every later file. processAvifAndJpgFolder reads it to decide
     * whether to keep the AVIF folder.
     */
    private var avifEncodeOk = true
    private var avifErrorInfo = ""
    var resultPair: Pair<String, String> = "" to ""
    var scanParamMap: MutableMap<String, MutableMap<String, String>> = mutableMapOf()
        private set
    var durationMap: MutableMap<String, MutableMap<String, Long>> = mutableMapOf()
        private set
    var flagMap: MutableMap<String, Boolean> = mutableMapOf()
        private set
    var isEnabled = true
    var fileNameList: MutableList<String> = mutableListOf()
        private set

    /**
     * Captured photo files in capture order. rollback pops the last one. startShoot, finishShoot,
     * cancelShoot and onScoreLow clear the list but only cancelShoot and onScoreLow also delete
     * files on disk.
     */
    private val shootFiles by lazy { mutableListOf<File>() }

    /**
     * Per-point info strings, appended by addShootInfo and popped by rollback separately from
     * shootFiles.
     */
    private val shootInfo by lazy { mutableListOf<String>() }

    private val _leanAngle by lazy { MutableLiveData<Float>() }
    val leanAngle: LiveData<Float> by lazy { _leanAngle }

    private val _rollbackAction by lazy { MutableOneOffLiveData<Any>() }
    val rollbackAction: OneOffLiveData<Any> by lazy { _rollbackAction }

    private val _rollbackAllAction by lazy { MutableOneOffLiveData<Any>() }
    val rollbackAllAction: OneOffLiveData<Any> by lazy { _rollbackAllAction }

    private val _cancelAction by lazy { MutableOneOffLiveData<Any>() }
    val cancelAction: OneOffLiveData<Any> by lazy { _cancelAction }

    private val _reloadAction by lazy { MutableLiveData<Boolean>() }
    val reloadAction: MutableLiveData<Boolean> by lazy { _reloadAction }

    private val _phoneShootDisplayViewAction by lazy { MutableLiveData<Int>() }
    val phoneShootDisplayViewAction: MutableLiveData<Int> by lazy { _phoneShootDisplayViewAction }

    private val _phoneShootSceneFragmentAction by lazy { MutableLiveData<Int>() }
    val phoneShootSceneFragmentAction: MutableLiveData<Int> by lazy { _phoneShootSceneFragmentAction }

    private val _panoQualityTipFragShow by lazy { MutableLiveData<Float>() }
    val panoQualityTipFragShow: MutableLiveData<Float> by lazy { _panoQualityTipFragShow }

    private val _shootCount by lazy { MutableLiveData<Pair<Int, Int>>() }
    val shootCount: LiveData<Pair<Int, Int>> by lazy { _shootCount }

    private val _shootColumn by lazy { MutableLiveData<Int>() }
    private val shootColumn: LiveData<Int> by lazy { _shootColumn }

    private val _shootingModel by lazy { MutableLiveData<ShootingModel>() }
    val shootingModel: LiveData<ShootingModel> by lazy { _shootingModel }

    private val _targetScreenPos by lazy { MutableLiveData<Float3>() }
    val targetScreenPos: LiveData<Float3> by lazy { _targetScreenPos }

    private val _phoneShootResult by lazy { RsMutableLiveData<PhoneShootResult>() }
    val phoneShootResult: RsLiveData<PhoneShootResult> by lazy { _phoneShootResult }

    private val _phoneAvifEncodeResult by lazy { RsMutableLiveData<AvifShootResult>() }
    val phoneAvifEncodeResult: RsLiveData<AvifShootResult> by lazy { _phoneAvifEncodeResult }

    private val _perPhotoUploadAction by lazy { RsMutableLiveData<PhotoUploadModel>() }
    val perPhotoUploadAction: RsLiveData<PhotoUploadModel> by lazy { _perPhotoUploadAction }

    private val _panoScoreAction by lazy { MutableLiveData<PanoScoreAction>() }
    val panoScoreAction: LiveData<PanoScoreAction> by lazy { _panoScoreAction }

    private val _pauseShootAction by lazy { MutableLiveData<Boolean>() }
    val pauseShootAction: LiveData<Boolean> by lazy { _pauseShootAction }

    private val _uploadOrProcessInterruptAction by lazy { RsMutableLiveData<CaptureUploadOrProcessInterruptedAction>() }
    val uploadOrProcessInterruptAction: LiveData<CaptureUploadOrProcessInterruptedAction> by lazy { _uploadOrProcessInterruptAction }

    /**
     * Internal rather than private, so module code outside this class can write the polling
     * result. pollingShootResultFromServer resets it to null before each request.
     */
    internal val _pollingResultAction by lazy { RsMutableLiveData<PollingPanoDepthResult>() }
    val pollingResultAction: LiveData<PollingPanoDepthResult> by lazy { _pollingResultAction }

    private val _downloadResultAction by lazy { RsMutableLiveData<DownloadPanoDepthResult>() }
    val downloadResultAction: LiveData<DownloadPanoDepthResult> by lazy { _downloadResultAction }

    fun setProjectId(projectId: String) {
        this.projectId = projectId
    }

    fun getProjectId() = projectId

    fun setServerProjectId(serverProjectId: String) {
        this.serverProjectId = serverProjectId
    }

    fun getServerProjectId() = serverProjectId

    /**
     * 取消从服务端下载拍摄结果
     */
    fun cancelDownloadShootResultFromServer() {
        // Fire-and-forget: the reply callback is empty, so the outcome of the cancel request is
        // ignored.
        moduleServer.invokeAsync(
                algorithmCancelDownloadServerPanoDepth.param.toCallParam(),
                algorithmCancelDownloadServerPanoDepth.reply.toCallback { })
    }

    fun cancelShoot() {
        RsLog.logPhone("cancelShoot scanId = $scanId")
        // The cancel event is posted before the scanId check, so observers hear about the cancel
        // even when no scan was ever started.
        _cancelAction.postOneTimeEvent(true)
        if (scanId.isEmpty()) {
            return
        }
        shootFiles.clear()
        shootInfo.clear()
        // Removes the whole scan folder, photos included. The deletion result is only logged.
        val projectDir = ProjectFileManager.getScanDir(projectId, scanId)
        projectDir?.let {
            RsLog.logPhone("cancelShoot deleteResult = ${FileUtils2.deleteDirectory(it)}")
        }
    }

    /**
     * Converts one JPEG into the scan's AVIF temp folder, with ".jpg" in the name replaced by
     * ".avif", so p_03.jpg becomes p_03.avif. On success the conversion time is added to the
     * totals and uploadBlock runs synchronously with the AVIF file. On failure the message is kept
     * in avifErrorInfo and the avifEncodeOk latch is set.
     */
    fun encodeAvifAndUpload(file: File, uploadBlock: (File) -> Unit) {
        if (!file.exists()) {
            RsLog.logPhone("-----avif encoder error: ${file.absolutePath} 原始图片不存在")
            return
        }
        // After one failed conversion in a round, no further files are converted. This keeps the
        // AVIF folder from holding a mix that processAvifAndJpgFolder would discard anyway.
        if (!avifEncodeOk) {
            RsLog.logPhone("-----avif encoder error: ${file.absolutePath},在前序已经有失败的图片转换，下个点位之前不再进行转换")
            return
        }
        val oriLength = file.length()
        val rootOutDir = ProjectFileManager.getAvifTmpDir(projectId, scanId)
        val f = File(rootOutDir, file.name.replace(".jpg", ".avif"))
        val now = System.currentTimeMillis()
        try {
            val encoderResult: RSAvifConvertResult = RSAvifUtil.convertJPEG2AVIF(file.absolutePath, f.absolutePath)
            // Only the conversion is timed; the upload inside uploadBlock is not counted.
            val time = System.currentTimeMillis() - now
            RsLog.logPhone("avif encoder cost time : $time")
            if (encoderResult.isSuccess) {
                avifTotalCost += time
                avifTotalCount += 1
                RsLog.logPhone("-----avif encoder success: $oriLength to ${f.length()}")
                RsLog.logPhone("-----avif encoder success: ${file.absolutePath} to ${f.absolutePath}")
                uploadBlock.invoke(f)
            } else {
                avifErrorInfo = encoderResult.message
                avifEncodeOk = false
                RsLog.logDefault("-----avif encoder fail: ${file.absolutePath} to ${f.absolutePath} ")
            }
        } catch (e: Exception) {
            // When conversion throws, the upload block is not called and avifEncodeOk is set to
            // false.
            avifErrorInfo = e.toString()
            avifEncodeOk = false
            RsLog.logDefault("avif压缩异常$e")
        }
    }

    /**
     * 从服务端下载拍摄结果
     */
    fun downloadShootResultFromServer(
            scanId: String,
            fileUrlJson: JsonObject) {
        // true only when the last interrupted state is one of these four timeout or failure
        // states; with no interrupted action yet, the value is null and the result is false. In
        // that case the request asks for the preview panorama only.
        val onlyCyclopsPano = uploadOrProcessInterruptAction.value?.state in setOf(
                UploadOrProcessState.DOWNLOAD_TINEOUT,
                UploadOrProcessState.POLLING_TIMEOUT,
                UploadOrProcessState.UPLOAD_TIMEOUT,
                UploadOrProcessState.SUBMIT_POLLING_DOWNLOAD_FAILED
        )
        RsLog.logDefault("服务端全景深度准备进入下载，是否只下载预览全景$onlyCyclopsPano")

        val dto = DownloadServerPanoDepthRequest(
                projectId, serverProjectId, this.scanId, fileUrlJson, onlyCyclopsPano,
        )
        // Cleared first so observers can tell that a new download is in flight, not still showing
        // the previous result.
        _downloadResultAction.value = null

        val startTime = System.currentTimeMillis()
        moduleServer.invokeAsync(
                algorithmDownloadServerPanoDepth.param.call(dto),
                algorithmDownloadServerPanoDepth.reply.toCallback { data, msgException ->
                    if (msgException != null) {
                        RsLog.logDefault(msgException.toString())
                        // The failure result carries the time elapsed since the request was sent,
                        // so a reply after 3200 ms reports 3200. The result is followed by a
                        // SUBMIT_POLLING_DOWNLOAD_FAILED interruption.
                        _downloadResultAction.value = DownloadPanoDepthResult(
                                dto.scanId,
                                dto.serverProjectId,
                                dto.projectId,
                                System.currentTimeMillis() - startTime,
                                false,
                                Exception(msgException.toString())
                        )
                        invokeInterruptedAction(scanId, UploadOrProcessState.SUBMIT_POLLING_DOWNLOAD_FAILED)
                        RsLog.logDefault("服务端全景深度SUBMIT_POLLING_DOWNLOAD_FAILED$msgException$data")
                    } else {
                        _downloadResultAction.value = data
                        try {
                            // Copies the downloaded panorama image over the low-resolution full
                            // panorama file. If the copy throws, the method reports failure and
                            // returns before phoneShootResult changes.
                            FileUtils.copyFile(
                                    ProjectFileManager.getPanoImage(projectId, this.scanId, DeviceType.PAN),
                                    ProjectFileManager.getLowCyclopsPanoFile(projectId, this.scanId)
                            )
                        } catch (e: Exception) {
                            invokeInterruptedAction(scanId, UploadOrProcessState.SUBMIT_POLLING_DOWNLOAD_FAILED)
                            return@toCallback
                        }
                        RsLog.logDefault("服务端全景深度返回下载结果$data")

                        // A scan already in OSC_PIC_GENERATE is not posted again, and a FAILED
                        // scan is not overwritten by a late success.
                        if (_phoneShootResult.value?.state != PhoneShootResult.State.OSC_PIC_GENERATE
                                && _phoneShootResult.value?.state != PhoneShootResult.State.FAILED) {
                            _phoneShootResult.value = PhoneShootResult(
                                    PhoneShootResult.State.OSC_PIC_GENERATE,
                                    projectId,
                                    this.scanId,
                                    panoAndDepthFromServer = true
                            )
                        }
                        // TRY_AGAIN is posted after every download that succeeds, including when
                        // the state above was left unchanged.
                        invokeInterruptedAction(scanId, UploadOrProcessState.TRY_AGAIN)
                    }
                }
        )
    }

    /**
     * Returns null unless both projectId and scanId are non-empty. Otherwise it returns whatever
     * ProjectFileManager gives for the high-resolution folder, which can also be null.
     */
    fun getHighDir(): File? = projectId.isNotEmpty().takeIf { it }
            ?.run {
                scanId.isNotEmpty()
                        .takeIf { it }
                        ?.run {
                            ProjectFileManager.getPanoramasHigDir(projectId, scanId)
                                .takeIf { it != null }
                        } ?: null
            } ?: null

    /**
     * Call this before a new capture round so a failure or totals from an earlier round do not
     * block or skew the next one.
     */
    fun resetAvifState() {
        avifEncodeOk = true
        avifTotalCost = 0
        avifTotalCount = 0
        avifErrorInfo = ""
    }

    /**
     * Wraps the current project ids, the given scan id and the state into one action. It sets the
     * value directly, so callers must be on the main thread.
     */
    fun invokeInterruptedAction(
            scanId: String,
            state: UploadOrProcessState,
    ) {
        val result = CaptureUploadOrProcessInterruptedAction(projectId, serverProjectId, scanId, state)
        RsLog.logDefault("服务端全景深度 流程打断 $result")
        _uploadOrProcessInterruptAction.value = result
    }

    fun isStartShoot(): Boolean {
        // true from startShoot until another state is posted through finishShoot, onScoreLow,
        // postShootResult or the processing methods.
        return phoneShootResult.value?.state == PhoneShootResult.State.START_SHOOT
    }

    /**
     * Uses setValue, so this must be called on the main thread. The postX methods that use
     * postValue can be called from any thread.
     */
    fun postLeanAngle(angle: Float) {
        _leanAngle.value = angle
    }

    /**
     * Same null rules as getHighDir, but for the low-resolution folder.
     */
    fun getLowDir(): File? = projectId.isNotEmpty().takeIf { it }
            ?.run {
                scanId.isNotEmpty()
                        .takeIf { it }
                        ?.run {
                            ProjectFileManager.getPanoramasLowDir(projectId, scanId)
                                .takeIf { it != null }
                        } ?: null
            } ?: null

    fun addShootFile(takePictureResultFile: File) {
        shootFiles.add(takePictureResultFile)
    }

    /**
     * z takes priority: when it is true the result is CANCEL_SHOOT even if an exception is given.
     * The lists are cleared in every case, but the captured files stay on disk.
     */
    fun finishShoot(z: Boolean, rsException: RsException?) {
        shootFiles.clear()
        shootInfo.clear()
        if (z) {
            _phoneShootResult.value = PhoneShootResult(PhoneShootResult.State.CANCEL_SHOOT, projectId, scanId)
            return
        }
        if (rsException == null) {
            _phoneShootResult.value = PhoneShootResult(PhoneShootResult.State.FINISH_SHOOT, projectId, scanId)
        } else {
            _phoneShootResult.value = PhoneShootResult(
                    PhoneShootResult.State.FAILED, projectId, scanId, exception = rsException)
        }
    }

    /**
     * Posts FAILED with code 400018 and both scores in the message, for example "currentScore =
     * 0.42 minScore = 60". It then empties the lists and deletes the scan folder, so none of this
     * scan's photos survive.
     */
    fun onScoreLow(currentScore: Float, minScore: Int) {
        _phoneShootResult.value = PhoneShootResult(
                PhoneShootResult.State.FAILED,
                projectId,
                scanId,
                exception = RsException(400018, "currentScore = $currentScore minScore = $minScore")
        )
        shootFiles.clear()
        shootInfo.clear()
        val scanDir = ProjectFileManager.getScanDir(projectId, scanId)
        scanDir?.let {
            RsLog.logPhone("onScoreLow deleteResult = ${FileUtils2.deleteDirectory(it)}")
        }
    }

    /**
     * scanId is assigned before START_SHOOT is posted, so observers reacting to that state already
     * see the new scan id through scanId and the file helpers.
     */
    fun startShoot(scanId: String) {
        this.scanId = scanId
        shootFiles.clear()
        shootInfo.clear()
        _phoneShootResult.value = PhoneShootResult(PhoneShootResult.State.START_SHOOT, projectId, scanId)
    }

    fun postPanoScore(score: Float, action: String, highError: Boolean) {
        // Posting to the main looper lets this be called from any thread. Setting the value and
        // then null at once makes it a one-shot: active observers get the score followed by null,
        // and anyone who subscribes later sees only null, so observers must ignore null.
        Handler(Looper.getMainLooper()).post {
            _panoScoreAction.value = PanoScoreAction(score, action, highError)
            _panoScoreAction.value = null
        }
    }

    fun postPauseShoot(pause: Boolean) {
        // postValue coalesces: if several pauses are posted before the main thread runs, observers
        // get only the last one.
        _pauseShootAction.postValue(pause)
    }

    /** 拼接设备信息字符串 */
    fun buildDeviceInfo(): String {
        //设备型号
        val deviceModel = Build.MODEL
        //设备唯一标识符
        val deviceUid = OSUtils.getDeviceUid()
        //GPS
        val locationManager = RsBase.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        var gps = ""
        if (locationManager != null) {
            val providers = locationManager.getProviders(true)
            val providerStr = if (providers.contains(LocationManager.GPS_PROVIDER)) {
                LocationManager.GPS_PROVIDER
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                LocationManager.NETWORK_PROVIDER
            } else {
                ""
            }
            if ("" != providerStr) {
                val location: Location? = locationManager.getLastKnownLocation(providerStr)
                location?.run {
                    // Longitude comes first, for example "116.40,39.90".
                    gps = "${location.longitude},${location.latitude}"
                }
            }
        }

        val device = JsonObject()
        //固定标识
        device.addProperty("isPhone", 1)
        //设备型号
        device.addProperty("DeviceModel", deviceModel)
        //设备类型
        device.addProperty("DeviceType", "phone")
        //设备系统版本
        device.addProperty("PhoneOS", "Android ${Build.VERSION.SDK_INT}")
        //设备唯一标识符
        device.addProperty("DeviceUID", deviceUid)
        //设备gps
        device.addProperty("GPS", gps)
        //设备方向
        device.addProperty("Orientation", "-1")
        //版本号
        device.addProperty("Version", VersionUtil.getVersionName())

        // The JSON object always has at least the fixed isPhone and DeviceType keys, so the string
        // is never empty and writeDeviceInfo's empty check does not trigger for it.
        return device.toString()
    }

    /**
     * Writes device info, then checks that the low-resolution folder and the low-resolution full
     * panorama exist. Any failure posts FAILED and stops before a request is sent. Otherwise the
     * polling request goes out with a callback object holding this view model, the request and the
     * start time.
     */
    fun pollingShootResultFromServer(targetFileList: List<String>, runId: String, taskId: String, pollingRetryTime: Int) {
        runLoggedSafely {
            val writeDeviceInfoRsException = writeDeviceInfo(buildDeviceInfo())
            if (writeDeviceInfoRsException != null) {
                _phoneShootResult.value = PhoneShootResult(
                        PhoneShootResult.State.FAILED,
                        projectId,
                        scanId,
                        exception = RsException(writeDeviceInfoRsException.code, writeDeviceInfoRsException.msg)
                )
                return@runLoggedSafely
            }

            // Both missing-input checks use code 400006 and differ only in the message string.
            val lowPicDir = ProjectFileManager.getPanoramasLowDir(projectId, scanId)
            if (lowPicDir == null) {
                _phoneShootResult.value = PhoneShootResult(
                        PhoneShootResult.State.FAILED,
                        projectId,
                        scanId,
                        exception = RsException(400006,
                                RsBase.application.getString(R.string.pan_shot_lowpic_null))
                )
                return@runLoggedSafely
            }

            if (ProjectFileManager.getLowCyclopsPanoFile(projectId, scanId) == null) {
                _phoneShootResult.value = PhoneShootResult(
                        PhoneShootResult.State.FAILED,
                        projectId,
                        scanId,
                        exception = RsException(400006,
                                RsBase.application.getString(R.string.pan_shot_fullpic_null))
                )
                return@runLoggedSafely
            }

            // Polling always uses DeviceType.PHONE, while processShootResult looks up its output
            // image under DeviceType.PAN.
            val deviceType = DeviceType.PHONE
            val request = PollingServerPanoDepthUrlRequest(
                    deviceType, projectId, serverProjectId,
                    scanId, targetFileList.toMutableList(), runId,
                    taskId, pollingRetryTime
            )
            RsLog.logDefault("服务端全景深度serverAlgorithmPanoDepth request")

            _pollingResultAction.value = null
            val start = System.currentTimeMillis()

            moduleServer.invokeAsync(
                    algorithmPollingServerPanoDepthUrl.param.call(request),
                    algorithmPollingServerPanoDepthUrl.reply.toCallback(PollingShootResultCallback(this, request, start))
            )
        }
    }

    /**
     * Logs and posts the AVIF round's statistics, then finalizes the high-resolution folder. If
     * any conversion failed, it deletes the AVIF folder, keeps the JPEGs and returns true.
     * Otherwise each .avif replaces the JPEG of the same base name and the AVIF folder is deleted.
     * It returns false if either folder is unknown, or on the first exception during replacement,
     * leaving the AVIF folder in place.
     */
    fun processAvifAndJpgFolder(): Boolean {
        RsLog.logPhone("-----avif encoder result: $avifEncodeOk ,totalCost $avifTotalCost, totalCount $avifTotalCount, msg : $avifErrorInfo")
        var avifSize = 0f
        var highSize = 0f
        val avifDir = ProjectFileManager.getAvifTmpDir(projectId, scanId) ?: return false
        val highDir = ProjectFileManager.getPanoramasHigDir(projectId, scanId) ?: return false
        // Sizes are summed only when both folders are non-empty and hold the same number of files;
        // otherwise both sizes are reported as 0. listFiles is called again each time, so every
        // call rescans the folder.
        if (avifDir.listFiles() != null && avifDir.listFiles().isNotEmpty() && highDir.listFiles() != null && highDir.listFiles().isNotEmpty() && avifDir.listFiles().size == highDir.listFiles().size
        ) {
            avifDir.listFiles().forEach {
                avifSize += it.length()
            }
            highDir.listFiles().forEach {
                highSize += it.length()
            }
        }
        // Converts bytes to KB: three 512000-byte files total 1536000 bytes, which is 1500.0 KB.
        avifSize /= 1024
        highSize /= 1024
        _phoneAvifEncodeResult.value = AvifShootResult(
            avifEncodeOk,
            avifTotalCost,
            avifTotalCount,
            avifErrorInfo,
            avifSize,
            highSize
        )
        if (!avifEncodeOk) {
            RsLog.logPhone("-----processAvifAndJpgFolder 并没有完全成功，所以舍弃掉avif文件夹，继续使用highDir")
            FileUtils2.deleteDirectory(avifDir)
            return true
        }
        avifDir.listFiles()?.forEach { avifFile ->
            try {
                if (!avifFile.isFile || !avifFile.exists()) return@forEach
                if (avifFile.extension == "avif") {
                    // 获取同名的jpg文件路径
                    val jpgFile = File(highDir, "${avifFile.nameWithoutExtension}.jpg")
                    if (jpgFile.exists()) {
                        // The JPEG is deleted before the copy, so a copy that fails leaves neither
                        // file for that point. copyTo with overwrite=false throws if the target
                        // .avif already exists, which sends the method to the catch and makes it
                        // return false.
                        jpgFile.delete()
                        val newFile = File(jpgFile.parentFile, avifFile.name)
                        avifFile.copyTo(newFile, overwrite = false)
                        println("文件 ${avifFile.name} 已覆盖")
                    } else {
                        // AVIFs with no matching JPEG are not copied and are lost when the AVIF
                        // folder is deleted below.
                        println("文件 ${avifFile.name} 不存在于目标文件夹中")
                    }
                }
            } catch (e: Exception) {
                RsLog.logPhone("-----processAvifAndJpgFolder rename failed,return false")
                return false
            }
        }
        FileUtils2.deleteDirectory(avifDir)
        return true
    }

    /**
     * Only checks that the file exists and passes that to the callback; the exception argument
     * passed here is always null.
     */
    fun processPhoneShootPic(file: File, callback: (Boolean, RsException?) -> Unit) {
        runLoggedSafely {
            callback.invoke(file.exists(), null)
        }
    }

    /**
     * Writes device info, then asks the module server to build the panorama. panoMode 1 builds
     * from the low-resolution full panorama alone, with empty strings for the folder and output
     * paths. Any other mode needs the low-resolution folder and that panorama file, writes to the
     * PAN panorama image and passes panoMode along. The reply callback only logs, so this method
     * posts no phoneShootResult for a module success or a module failure.
     */
    fun processShootResult() {
        runLoggedSafely {
            val writeDeviceInfoRsException = writeDeviceInfo(buildDeviceInfo())
            if (writeDeviceInfoRsException != null) {
                _phoneShootResult.value = PhoneShootResult(
                    PhoneShootResult.State.FAILED,
                    projectId,
                    scanId,
                    exception = RsException(writeDeviceInfoRsException.code, writeDeviceInfoRsException.msg)
                )
                return@runLoggedSafely
            }
            if (panoMode == 1) {
                val request = getCreatePanorama().param.call(
                    GeneratePanoramaRequest(
                        projectId,
                        DeviceType.PHONE,
                        scanId,
                        "",
                        ProjectFileManager.getLowCyclopsPanoFile(
                            projectId,
                            scanId
                        )?.absolutePath ?: "",
                        "",
                        1,
                        -1,
                        true
                    )
                )
                val call = getCreatePanorama().reply.toCallback(processShootCallback())
                moduleServer.invokeAsync(request, call)
            } else {
                val lowDir = ProjectFileManager.getPanoramasLowDir(projectId, scanId)
                if (lowDir == null) {
                    _phoneShootResult.value = PhoneShootResult(
                        PhoneShootResult.State.FAILED,
                        projectId,
                        scanId,
                        exception = RsException(400006, RsBase.application.getString(R.string.pan_shot_lowpic_null))
                    )
                    return@runLoggedSafely
                }

                val fullPicLow = ProjectFileManager.getLowCyclopsPanoFile(projectId, scanId)
                if (fullPicLow == null) {
                    _phoneShootResult.value = PhoneShootResult(
                        PhoneShootResult.State.FAILED,
                        projectId,
                        scanId,
                        exception = RsException(400006, RsBase.application.getString(R.string.pan_shot_fullpic_null))
                    )
                    return@runLoggedSafely
                }

                val deviceType = DeviceType.PAN
                val file = ProjectFileManager.getPanoImage(projectId, scanId, deviceType)
                RsLog.logTimeStart("createPanorama")
                val request = GeneratePanoramaRequest(projectId, deviceType, scanId, lowDir.absolutePath,
                    fullPicLow.absolutePath, file!!.absolutePath, panoMode, -1, true)
                RsLog.logPan("getPhonePanoPicFileFromLowDir")
                moduleServer.invokeAsync(
                    getGeneratePanorama().param.call(request),
                    getGeneratePanorama().reply.toCallback(processShootCallback())
                )
            }
        }
    }

    /**
     * Shared reply handler for both panorama requests; it only logs the result or the exception.
     */
    private fun processShootCallback(): (GeneratePanoramaResult?, ModuleException?) -> Unit = { data, it ->
        if (it != null) {
            RsLog.logDefault("createPanorama failed $it")
        } else {
            RsLog.logDefault("createPanorama result $data")
        }
    }

    fun addShootInfo(info: String) {
        shootInfo.add(info)
    }

    fun postShootResult(result: PhoneShootResult) {
        _phoneShootResult.value = result
    }

    /**
     * The rollback event is posted first, even when both lists are empty. The last file and its
     * low-resolution counterpart are deleted; the counterpart is found by swapping ".jpg" for
     * ".png", so p_05.jpg maps to p_05.png in the low folder. The last info string is popped on
     * its own, so the two lists stay paired only if each point added to both.
     */
    fun rollback() {
        RsLog.logPhone("rollback")
        _rollbackAction.postOneTimeEvent(true)
        val file = shootFiles.lastOrNull()
        if (file != null) {
            shootFiles.remove(file)
            RsLog.logPhone("rollback ${file.delete()} deleteFile ${file.absolutePath}")
            val lowFile =
                getLowFile(file.name.replace(".jpg", ".png"))
            if (lowFile != null) {
                RsLog.logPhone("rollback ${lowFile.delete()} deleteLowFile ${lowFile.absolutePath}")
            }
        }
        val info = shootInfo.lastOrNull()
        if (info != null) {
            shootInfo.removeAt(shootInfo.lastIndex)
            RsLog.logPhone("rollback info $info")
        }
    }

    /**
     * Returns null on success, or an RsException with code -10000 for an empty string or a failed
     * write. The file is deviceInfo.txt in the scan folder.
     */
    private fun writeDeviceInfo(info: String): RsException? {
        if (info.isEmpty()) {
            return RsException(-10000, "deviceInfo is empty")
        }
        RsLog.logPhone("finishTake per point info:$info")
        val scanDir = ProjectFileManager.getScanDir(projectId, scanId)
        if (FileUtils.writeStringToFile(info, File(scanDir?.absolutePath, "deviceInfo.txt").absolutePath)) {
            return null
        }
        return RsException(-10000, "write deviceInfo error")
    }

    /**
     * Setting true lets encodeAvifAndUpload resume converting without resetting the totals or the
     * stored error text.
     */
    fun setAvifEncodeOk(state: Boolean) {
        this.avifEncodeOk = state
    }

    /**
     * postValue, so callable from any thread; if several values are posted before the main thread
     * runs, only the last one is delivered. The same holds for the next two methods.
     */
    fun postPanoQuality(value: Float) {
        _panoQualityTipFragShow.postValue(value)
    }

    fun postDisplayView(type: Int) {
        _phoneShootDisplayViewAction.postValue(type)
    }

    fun postSceneFragment(state: Int) {
        _phoneShootSceneFragmentAction.postValue(state)
    }

    /**
     * setValue, so callers must be on the main thread, as with postShootCount.
     */
    fun postShootColumn(state: Int) {
        _shootColumn.value = state
    }

    fun postShootCount(count: Pair<Int, Int>) {
        _shootCount.value = count
    }

    /**
     * Builds a File for name inside the high-resolution folder without checking that it exists. It
     * returns null under the same conditions as getHighDir.
     */
    fun getHighFile(name: String): File? = projectId.isNotEmpty().takeIf { it }
            ?.run {
                scanId.isNotEmpty()
                        .takeIf { it }
                        ?.run {
                            ProjectFileManager.getPanoramasHigDir(projectId, scanId)
                                ?.run {
                                    File(this, name)
                                } ?: null
                        } ?: null
            } ?: null

    /**
     * Returns the backing list itself, typed as read-only, so later adds, clears and rollbacks
     * show up in the returned reference.
     */
    fun getShootFilesList(): List<File> {
        return shootFiles
    }

    fun getShootFileCount() = shootFiles.size

    /**
     * Joins with no separator, so ["a", "b"] becomes "ab".
     */
    fun getShootInfoText(): String {
        return shootInfo.joinToString("")
    }

    /**
     * Same as getHighFile but for the low-resolution folder; rollback uses it to find the .png
     * counterpart.
     */
    fun getLowFile(name: String): File? = projectId.isNotEmpty().takeIf { it }
            ?.run {
                scanId.isNotEmpty()
                        .takeIf { it }
                        ?.run {
                            ProjectFileManager.getPanoramasLowDir(projectId, scanId)
                                ?.run {
                                    File(this, name)
                                } ?: null
                        } ?: null
            } ?: null

    fun postShootingModel(shootingModel: ShootingModel) {
        _shootingModel.value = shootingModel
    }

    fun postTargetScreenPos(pos: Float3?) {
        _targetScreenPos.value = pos
    }

    /**
     * Rejects images whose aspect ratio is more than 0.05 away from maxSize's with code 70000.
     * With a 4000x3000 maximum (ratio 1.333), a 3000x4000 photo (0.75) fails. An image that
     * already fits is handed back as oriBitmap with needResizeBitmap false. Larger ones are scaled
     * by the smaller factor: 6000x4400 gives widthFactor 0.667 and heightFactor 0.682, so the
     * target is 4000x2933. The source bitmap is recycled after scaling, including a
     * caller-supplied oriBitmap, so callers must not use it afterwards.
     */
    private fun resizeAndSaveBitmap(
            oriWidth: Int,
            oriHeight: Int,
            maxSize: Size,
            outFile: File,
            oriBitmap: Bitmap?,
            action: (needResizeBitmap: Boolean, bitmap: Bitmap?, exception: RsException?) -> Unit
    ) {
        try {
            // 在 resize 之前进行图片尺寸比例校验
            val ratio = oriWidth / oriHeight.toFloat()
            val maxRatio = maxSize.width.toFloat() / maxSize.height
            if (ratio < maxRatio - 0.05 || maxRatio + 0.05 < ratio) {
                action.invoke(
                        false, null, RsException(
                        70000,
                        "拍摄图片比例不符合要求, outFile:${outFile}, oriWidth:${oriWidth}, oriHeight:${oriHeight}, maxSize.width:${maxSize.width}, maxSize.height:${maxSize.height}"
                )
                )
                return
            }
            // 图片大小是否符合要求
            if (oriWidth <= maxSize.width && oriHeight <= maxSize.height) {
                // 直接原图上传，故不 resize
                RsLog.logDefault("图片大小符合要求 bitmap = $oriBitmap")
                action.invoke(false, oriBitmap, null)
            } else {
                // 图片大小不符合要求，走 resize 逻辑
                RsLog.logCamera("拍摄图片大小不符合要求，走 resize 逻辑, outFile:${outFile}, oriWidth:${oriWidth}, oriHeight:${oriHeight}, maxSize.width:${maxSize.width}, maxSize.height:${maxSize.height}")
                val widthFactor = maxSize.width / oriWidth.toFloat()
                val heightFactor = maxSize.height / oriHeight.toFloat()
                val targetSize = if (widthFactor < heightFactor) {
                    // 高度按照宽度 resize
                    Size(maxSize.width, (oriHeight * widthFactor).toInt())
                } else {
                    // 宽度按照高度 resize
                    Size((oriWidth * heightFactor).toInt(), maxSize.height)
                }
                RsLog.logCamera("拍摄图片大小不符合要求，resize，targetSize.width:${targetSize.width}, targetSize.height:${targetSize.height}")

                val targetBitmap: Bitmap = if (oriBitmap != null) {
                    oriBitmap
                } else {
                    // 读取图片
                    RsLog.logCamera("准备读取完整拍摄图片")
                    val options = BitmapFactory.Options()
                    // A null decode result fails the non-null Bitmap declaration above and ends in
                    // the catch with code -10000.
                    val thumb = BitmapFactory.decodeFile(outFile.absolutePath, options)
                    RsLog.logCamera("读取完整拍摄图片成功，oriBitmap:${thumb}")
                    thumb
                }

                val scaleBitmap = BitmapUtils.scaleBitmap(targetBitmap, targetSize.width.toDouble(), targetSize.height.toDouble())
                targetBitmap.recycle()
                action.invoke(true, scaleBitmap, null)
            }
        } catch (e: Exception) {
            // Any exception, including one from the scaling step, is reported through action with
            // needResizeBitmap false, no bitmap and code -10000. A missing message becomes an
            // empty string.
            action.invoke(false, null, RsException(-10000, e.message ?: ""))
        }
    }

    /**
     * Packs the current server project id and scan id with the file and its position (count of
     * total) into one upload request. postValue lets this run from any thread.
     */
    fun uploadPerPhoto(
            isAvif: Boolean,
            file: File,
            count: Int, total: Int) {
        postWrapped {
            _perPhotoUploadAction.postValue(PhotoUploadModel(isAvif, serverProjectId, scanId, file, count, total))
        }
    }

}
