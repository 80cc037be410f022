/*
 * Keeps the state of one connected scanning device for a project and drives it through
 * ModuleServer calls. Each request goes out with invokeAsync or invokeSync, and its reply is
 * written into a private RsMutableLiveData that UI code observes through a read-only twin.
 * initDevice loads the project's config file and then asks for scan ability and the device key.
 * watchConnect posts connection status and refreshes country, AP mode, channel and battery, while
 * a timer built with 15000 ms polls storage and battery. A shot starts in startShoot or
 * startShootP4, and its replies pass through the handleShootResult family, where SHOOTING_DONE
 * triggers a file download whose outcome posts DONE or FAILED; operateState and the cancelling
 * flag gate new shots and cancels. The shot configuration carries the walking time and a
 * point-cloud density block chosen by precision tier and device key.
 */
package com.ellario.android.viewmodel

import androidx.annotation.WorkerThread
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.android.RSHandlerThread
import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.base.helper.ShootRecorder
import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.CmosInfo
import com.lansaren.android.device.CmosResult
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.DeviceResource
import com.lansaren.android.device.DeviceStorage
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.device.GaloisBasePrepareStatus
import com.lansaren.android.device.GaloisColorDepthCapStatus
import com.lansaren.android.device.GaloisConnectResult
import com.lansaren.android.device.GaloisShotConfig
import com.lansaren.android.device.OperateState
import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.device.ShootResult
import com.lansaren.android.device.galois.model.ScanAbilityResult
import com.lansaren.android.getResString
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.PointCloudDensity
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runInBackground
import com.lansaren.android.runOnMain
import com.lansaren.android.structure.launchInViewModel
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.resumeIfActive
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.rsViewModels
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.RSTimer
import com.lansaren.android.wrapped
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.helper.derived.DerivedManager
import com.ellario.android.viewmodel.helper.derived.DerivedNoticeCenter
import com.ellario.android.viewmodel.helper.derived.listeners.ShootFilesDownloadListener
import com.ellario.android.viewmodel.helper.derived.listeners.TarDownloadListener
import com.ellario.android.viewmodel.helper.derived.params.ShootFileDownloadParam
import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.URL
import java.util.concurrent.Executors
import kotlin.coroutines.resume

class GaloisDeviceModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Created on first use. Each tick calls getDeviceResource on RSHandlerThread.looper2, which
     * posts a fresh DeviceResource. onPause stops it, and onResume restarts it only while
     * isConnected is true.
     */
    private val deviceInfoTimer: RSTimer by lazy {
        RSTimer(15000L, RSHandlerThread.looper2).apply {
            callback = object : RSTimer.Callback {
                override fun onTick() = getDeviceResource()
            }
        }
    }

    /**
     * Prefix for the warning logged by onCancelShootResult.
     */
    private val logTag = "shoot_log_galois"

    internal val moduleServer: ModuleServer by lazyModuleServer()

    /**
     * True from the start of a cancel until its reply has been handled. startShoot, startShootP4,
     * startFlutterShootP4 and every cancel method return early while it is set. The companion's
     * setCancelling lets other module code change it as well.
     */
    private var cancelling = false

    /**
     * Set by initDevice and used by downloads, cancels, deletes and the pipeline, none of which
     * take their own id; it stays empty until initDevice runs. startShoot sends its own argument
     * to the device, but the file download that follows reads this field.
     */
    internal var projectId = ""

    /**
     * Network name the phone reports when a connection is noted, or empty when NetWorkUtil returns
     * null. It is written from module reply callbacks.
     */
    @Volatile
    var deviceWifiName = ""
        private set

    /**
     * Walking time used for the density tier and for the fallback density JSON. It starts at 15,
     * and setWalkingSeconds turns any value of 0 or less back into 15.
     */
    private var walkingSeconds = 15

    /**
     * Last non-null density given to applyPointCloudDensity. applyShotConfig copies its config map
     * into the metadata of a replacement config.
     */
    private var pointCloudDensity: PointCloudDensity? = null

    /**
     * Kept apart from shotConfig so that applyShotConfig can carry the flag over to a replacement
     * config.
     */
    private var shootFlag = false

    /**
     * Current shot configuration. applyShotConfig swaps in a new object, while setWalkingSeconds,
     * setShootFlag and applyPointCloudDensity change it in place.
     */
    var shotConfig: GaloisShotConfig = GaloisShotConfig()
        private set

    /**
     * While true, startShoot replies are parked in holdShootResultMutable instead of being
     * handled. pauseShootResultData sets it and resumeShootResultData clears it.
     */
    private var shootResultPaused = false

    /**
     * Cleared at the start of each requestScanAbility and set from its reply, which is null on
     * error. Until the reply arrives, supportsCryptedDigest reports false.
     */
    private var scanAbility: ScanAbilityResult? = null

    /**
     * Copied from every non-null ConnectStatus that watchConnect receives.
     */
    var isJbus2 = false
        private set

    /**
     * When true, startShootP4 and cancelShootP4 hand off to startFlutterShootP4 and
     * cancelShootP4Flutter, skipping their own guards.
     */
    var p4Enabled = false

    /**
     * Supplies initAlign, startPipeLine and insertData for initAndPipeline and insertData.
     */
    private val algorithmModel: GaloisAlgorithmModel by rsViewModels()

    /**
     * These internal accessors let helper code in the same module read private state without
     * widening the visibility of the fields themselves.
     */
    internal val accessAlgorithmModel: GaloisAlgorithmModel get() = algorithmModel

    internal fun accessCancelling(): Boolean = cancelling

    internal val accessShootResultPaused: Boolean get() = shootResultPaused

    internal val accessHoldShootResultMutable get() = holdShootResultMutable
    private val rcVModel: RenderControllerMethodChannelVModel by rsViewModels()
    internal val digVModel: DigVModel by rsViewModels()
    private val flutterShootVModel: FlutterShootVModel by rsViewModels()
    private val galoisShootVModel: GaloisShootVModel by rsViewModels()
    /**
     * Supplies the server project id, the floor index, the current floor and scan removal for the
     * P4 and cancel paths.
     */
    val projectDataModel: ProjectDataModel by rsViewModels()

    /**
     * 连接状态
     */
    internal val connectStatusMutable: RsMutableLiveData<ConnectStatus> by lazy {
        RsMutableLiveData()
    }
    /**
     * isConnected reads this status's connected flag. watchConnect posts either the device's reply
     * or a disconnected status that keeps the last shootDeviceInfo.
     */
    val connectStatusLive: RsLiveData<ConnectStatus> by lazy { connectStatusMutable }

    /**
     * 拍摄结果状态
     */
    private val shootResultMutable: RsMutableLiveData<ShootResult> by lazy {
        RsMutableLiveData()
    }
    /**
     * Written by handleShootResult, handleShootResultP4 and cancelShootP4. isShootingInProgress
     * reads its stage.
     */
    val shootResultLive: RsLiveData<ShootResult> by lazy { shootResultMutable }

    /**
     * 关闭/恢复 滑台状态下保持的拍摄结果数据
     */
    private val holdShootResultMutable: RsMutableLiveData<Pair<ShootResult?, ModuleException?>> by lazy {
        // Holds only one pair. Each reply that arrives while paused overwrites the previous one,
        // so a resume replays just the latest.
        RsMutableLiveData()
    }

    /**
     * 设备当前状态
     */
    private val operateStateMutable: RsMutableLiveData<OperateState> by lazy {
        RsMutableLiveData()
    }
    /**
     * Null until the first setOperateState call. The shoot guards treat null like SHOOT_ENABLE, so
     * the first shot after creation is allowed.
     */
    val operateStateLive: RsLiveData<OperateState> by lazy { operateStateMutable }

    /**
     * 取消的拍摄结果状态
     */
    private val cancelResultMutable: RsMutableLiveData<CancelShootResult> by lazy {
        RsMutableLiveData()
    }
    /**
     * cancelShoot writes it on the main thread; cancelShootP4 posts it on both its failure and
     * success paths.
     */
    val cancelResultLive: RsLiveData<CancelShootResult> by lazy { cancelResultMutable }

    /**
     * tar包下载结果
     */
    private val tarDownloadResultMutable: RsMutableLiveData<DownloadResult> by lazy {
        RsMutableLiveData()
    }
    /**
     * Posted by startTarDownload only when its postResult argument is true. downloadTar always
     * passes true.
     */
    val tarDownloadResultLive: LiveData<DownloadResult> by lazy { tarDownloadResultMutable }

    internal fun accessTarDownloadResultMutable() = tarDownloadResultMutable

    /**
     * 多tar包下载结果
     */
    private val tarDownloadResultMapMutable: RsMutableLiveData<Map<String, DownloadResult>> by lazy {
        RsMutableLiveData()
    }
    /**
     * Nothing in this class writes the map; other module code fills it through
     * accessTarDownloadResultMapMutable.
     */
    val tarDownloadResultMapLive: LiveData<Map<String, DownloadResult>> by lazy {
        tarDownloadResultMapMutable
    }

    internal fun accessTarDownloadResultMapMutable() = tarDownloadResultMapMutable

    /**
     * Accessors and invokers for module helpers that reproduce parts of the connection flow
     * outside this class.
     */
    internal fun accessCountryMutable() = countryMutable

    internal fun accessWifiApModeMutable() = wifiApModeMutable

    internal fun accessWifiApChannelMutable() = wifiApChannelMutable

    internal fun accessDeviceResourceMutable() = deviceResourceMutable

    internal fun accessFirmwareVersionMutable() = firmwareVersionMutable

    // 设备连上后：记录手机当前连接的设备 wifi 名称，并开始监听电量
    internal fun onDeviceConnected() {
        deviceWifiName = NetWorkUtil.getNetWorkName(RsBase.getApplication()) ?: ""
        RsLog.info("更新连接设备wifi名称 $deviceWifiName")
        watchBattery()
    }

    internal fun invokeUpdateCountry() = updateCountry()

    internal fun invokeUpdateWifiApMode() = updateWifiApMode()

    internal fun invokeUpdateWifiChannel() = updateWifiChannel()

    /**
     * Both parsers return null when the info is null or its version text lacks the expected
     * pieces.
     */
    internal fun accessBaseRom(data: ShootDeviceInfo?) = parseBaseRom(data)

    internal fun accessPowerMcuFirmware(data: ShootDeviceInfo?) = parsePowerMcuFirmware(data)

    /**
     * 电池电量
     */
    private val batteryLevelMutable: RsMutableLiveData<Int> by lazy {
        RsMutableLiveData()
    }
    /**
     * Written only from watchBattery replies with a non-null level. getBattery and batteryFuture
     * return their level to the caller and leave this untouched.
     */
    val batteryLevelLive: LiveData<Int> by lazy { batteryLevelMutable }

    /**
     * 拱猫序列号
     */
    private val deviceKeyMutable: RsMutableLiveData<String> by lazy {
        RsMutableLiveData()
    }
    /**
     * Posted by getDeviceKey, or an empty string when system info is null. applyPointCloudDensity
     * falls back to it when no key is given, and changeShootConfig uses it to pick its JSON entry.
     */
    val deviceKeyLive: LiveData<String> by lazy { deviceKeyMutable }

    /**
     * 设备国家
     */
    private val countryMutable: RsMutableLiveData<String> by lazy {
        RsMutableLiveData()
    }
    /**
     * Set from updateCountry replies, with null turned into an empty string, and after a
     * successful setCountry.
     */
    val countryLive: LiveData<String> by lazy { countryMutable }

    /**
     * wifiAP 模式: g, a
     */
    private val wifiApModeMutable: RsMutableLiveData<String> by lazy {
        RsMutableLiveData()
    }
    /**
     * Same pattern as country: filled by updateWifiApMode and by a successful setWifiApMode.
     */
    val wifiApModeLive: LiveData<String> by lazy { wifiApModeMutable }

    /**
     * 无线Wifi AP信道
     */
    private val wifiApChannelMutable: RsMutableLiveData<String> by lazy {
        RsMutableLiveData()
    }
    val wifiApChannelLive: LiveData<String> by lazy { wifiApChannelMutable }

    private val cmosResultMutable: RsMutableLiveData<CmosResult> by lazy {
        RsMutableLiveData()
    }
    /**
     * Merged across replies by getScanCmosInfo, or set directly through setCmosResult.
     */
    val cmosResultLive: LiveData<CmosResult> by lazy { cmosResultMutable }

    /**
     * 设备对象
     */
    private val deviceResourceMutable: RsMutableLiveData<DeviceResource> by lazy {
        RsMutableLiveData()
    }
    /**
     * Posted by getDeviceResource; storage and battery inside it are each null when their query
     * failed.
     */
    val deviceResourceLive: LiveData<DeviceResource> by lazy { deviceResourceMutable }

    /**
     * 固件版本信息
     */
    private val firmwareVersionMutable: RsMutableLiveData<List<RsDeviceSoftware>> by lazy {
        RsMutableLiveData()
    }
    /**
     * Posted by getFirmwareVersion after two chained device calls, so it lags the first reply.
     */
    val firmwareVersionLive: LiveData<List<RsDeviceSoftware>> by lazy { firmwareVersionMutable }

    /**
     * 固件安装结果
     */
    private val firmwareInstallResultMutable: RsMutableLiveData<Pair<Boolean, String>> by lazy {
        RsMutableLiveData()
    }
    /**
     * First is true when installation raised no error. Second is the error message, or the
     * device's returned strings joined together.
     */
    val firmwareInstallResultLive: LiveData<Pair<Boolean, String>> by lazy { firmwareInstallResultMutable }

    internal fun accessFirmwareInstallResultMutable() = firmwareInstallResultMutable

    /**
     * 引导气泡
     */
    private val guideBubbleMutable: RsMutableLiveData<Boolean> by lazy {
        RsMutableLiveData()
    }
    val guideBubbleLive: LiveData<Boolean> by lazy { guideBubbleMutable }

    /**
     * Seconds since the epoch as text, set when any shoot path starts; two starts within one
     * second share an id. Cancel calls, fallback FAILED results and the pipeline all use it.
     */
    var scanId: String = ""
        private set

    /**
     * Device file path last passed to initAlign. It is updated only after a successful init, so a
     * failed init is retried on the next call.
     */
    private var lastInitPath: String = ""

    /**
     * False when no status has been posted yet.
     */
    val isConnected: Boolean
        get() {
            return connectStatusLive.value?.connected == true
        }

    /**
     * True only for stages from STARTED through SHOOTING_DONE. DONE, FAILED, CANCELED, any other
     * stage and an absent result all give false.
     */
    val isShootingInProgress: Boolean
        get() {
            val stage = shootResultLive.value?.stage ?: return false
            return stage in setOf(
                ShootResult.Stage.STARTED,
                ShootResult.Stage.SHOOTING,
                ShootResult.Stage.FILE_CREATED,
                ShootResult.Stage.DOWNLOADING,
                ShootResult.Stage.SHOOTING_FINISH,
                ShootResult.Stage.SHOOTING_DONE
            )
        }

    /**
     * Stops polling whether or not a device is connected, so no storage or battery query runs
     * while paused.
     */
    override fun onPause() {
        super.onPause()
        RsLog.info("galoisDeviceModel pause")
        if (deviceInfoTimer.running) {
            deviceInfoTimer.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        RsLog.info("galoisDeviceModel resume")
        // Polling resumes only while connected; a disconnected device is not queried.
        if (isConnected) {
            deviceInfoTimer.start()
        }
    }

    /**
     * timeout is the delay handed to startDelayed before polling begins; the default 0 starts
     * without a wait.
     */
    fun startDeviceInfoQuery(timeout: Long = 0L) {
        RsLog.info("$this startDeviceInfoQuery")
        deviceInfoTimer.startDelayed(timeout)
    }

    fun stopDeviceInfoQuery() {
        RsLog.info("$this stopDeviceInfoQuery")
        deviceInfoTimer.stop()
    }

    /**
     * The id is stored before the file check, so later calls use it even when no config file
     * exists. With a null or missing file nothing is sent, and neither scan ability nor the device
     * key is requested.
     */
    fun initDevice(projectId: String, isProd: Boolean) {
        this.projectId = projectId

        // 配置文件位置一定固定
        val file = ProjectFileManager.getConfigFile(projectId)
        if (file != null && file.exists()) {
            // The reply handler runs on error too. The error is only logged, and scan ability and
            // the device key are requested either way.
            moduleServer.invokeAsync(galoisDeviceInitDevice.param.call(file, isProd), galoisDeviceInitDevice.reply.toCallback { e: ModuleException? ->
                if (e != null) {
                    RsLog.info("init Galois Device error : $e")
                }
                requestScanAbility()
                getDeviceKey()
            })
        }
    }

    /**
     * Fetches system info, posts its device key, then picks a density from shotConfig by the
     * stored walking time. Example: walkingSeconds equals highPrecision gives index 1. With two
     * densities, densities[1] is applied; with only one, index 1 is out of range, so null is
     * applied and the default JSON is used.
     */
    fun getDeviceKey() {
        getSystemInfo { info ->
            deviceKeyMutable.postValue(info?.deviceKey ?: "")
            // 按行走时长档位选择点云密度
            var index = 0
            // The ordinary value is checked first, so if two capture-speed values are equal the
            // lower index wins. A walking time that matches no tier also gives index 0.
            if (walkingSeconds != shotConfig.captureSpeed.ordinaryPrecision) {
                if (walkingSeconds == shotConfig.captureSpeed.highPrecision) {
                    index = 1
                } else if (walkingSeconds == shotConfig.captureSpeed.superPrecision) {
                    index = 2
                }
            }
            val densities = shotConfig.collectParams?.pointCloudDensitys
            if (densities != null) {
                if (densities.size > index) {
                    // The key is passed explicitly because the postValue above may not yet have
                    // updated deviceKeyMutable.value, which is the fallback applyPointCloudDensity
                    // would otherwise read.
                    applyPointCloudDensity(densities[index], info?.deviceKey ?: "")
                } else {
                    applyPointCloudDensity(null)
                }
            } else {
                applyPointCloudDensity(null)
            }
        }
    }

    // 连接状态更新
    fun watchConnect(projectId: String) {
        // The current config reference is taken once and sent with the watch request.
        val shotConfig = shotConfig
        moduleServer.invokeAsync(
            galoisDeviceWatchConnectStatus.param.call(projectId, shotConfig),
            galoisDeviceWatchConnectStatus.reply.toCallback { connectStatus: ConnectStatus?, e: ModuleException? ->
                RsLog.info("galoisWatchConnect $connectStatus $e")

                // The network name is refreshed only on a connected status; a disconnected status
                // leaves the last name in place.
                if (connectStatus?.connected == true) {
                    deviceWifiName = NetWorkUtil.getNetWorkName(RsBase.getApplication()) ?: ""
                    RsLog.info("更新连接设备wifi名称 $deviceWifiName")
                }
                // Any non-null status, connected or not, is posted and triggers the country, AP
                // mode, channel and battery queries.
                if (connectStatus != null) {
                    val sn = connectStatus.shootDeviceInfo?.deviceId
                    isJbus2 = connectStatus.isJbus2
                    RsLog.debug("watchConnect CheckDeviceBindStatus start, deviceSN=$sn")
                    // The post and the four follow-up requests are issued from a background
                    // thread, not from the reply callback.
                    runInBackground {
                        connectStatusMutable.postValue(connectStatus)
                        updateCountry()
                        updateWifiApMode()
                        updateWifiChannel()
                        watchBattery()
                    }
                } else {
                    // A null reply becomes a disconnected status that keeps the previous device
                    // info. The module error is converted to an RsException, or left null when no
                    // error came.
                    connectStatusMutable.postValue(
                        ConnectStatus(
                            false,
                            connectStatusMutable.value?.shootDeviceInfo,
                            e?.let { RsException(it.code, it.msg, it.throwable) }
                        )
                    )
                }
            })
    }

    /**
     * Null levels are ignored, so the last known level stays visible.
     */
    private fun watchBattery() {
        moduleServer.invokeAsync(galoisDeviceWatchBatteryStatus.param.toCallParam(), galoisDeviceWatchBatteryStatus.reply.toCallback { battery: Int?, mex: ModuleException? ->
            RsLog.info("galoisWatchBattery $battery $mex")
            if (battery != null) {
                batteryLevelMutable.postValue(battery)
            }
        })
    }

    private fun updateWifiChannel() {
        moduleServer.invokeAsync(galoisDeviceWifiApChannel.param.toCallParam(), galoisDeviceWifiApChannel.reply.toCallback { channel: String?, mex: ModuleException? ->
            RsLog.info("updateWifiChannel channel=$channel")
            // Errors are not checked: any failed or null reply clears the channel to an empty
            // string.
            wifiApChannelMutable.value = channel ?: ""
        })
    }

    private fun updateWifiApMode() {
        moduleServer.invokeAsync(galoisDeviceWifiApMode.param.toCallParam(), galoisDeviceWifiApMode.reply.toCallback { mode: String?, mex: ModuleException? ->
            RsLog.info("updateWifiApMode mode=$mode, (a=5G, g=2.4G)")
            wifiApModeMutable.value = mode ?: ""
        })
    }

    private fun updateCountry() {
        moduleServer.invokeAsync(galoisDeviceCountry.param.toCallParam(), galoisDeviceCountry.reply.toCallback { country: String?, mex: ModuleException? ->
            RsLog.info("updateCountry country=$country")
            countryMutable.value = country ?: ""
        })
    }

    /**
     * Blocks on invokeSync for the backtrace data, so startShootP4 runs it on its own
     * single-thread executor. It sends a p4AlignFinish dig carrying the server project id, the
     * offline id, the scan id and that data.
     */
    private fun confirmAlign() {
        val data = moduleServer.invokeSync(galoisAlgorithmP4GetTerrestrialBacktrace.param.toCallParam(), galoisAlgorithmP4GetTerrestrialBacktrace.reply)
        val jsonObject = JSONObject().apply {
            put("project_id", projectDataModel.extractServerProjectId())
            put("offline_id", projectId)
            put("scanID", scanId)

            put("extra_data", data)
        }
        val digRequest = DigRequest("p4AlignFinish", jsonObject.toString(), "p4AlignFinish")
        digVModel.dig(digRequest)
    }

    /**
     * The field is cleared first, so a failed reply leaves it null and digest support off.
     */
    private fun requestScanAbility() {
        scanAbility = null
        moduleServer.invokeAsync(galoisDeviceScanAbility.param.toCallParam(), galoisDeviceScanAbility.reply.toCallback { result: ScanAbilityResult?, e: ModuleException? ->
            RsLog.info("galoisScanAbility reply result=$result, exception=$e")
            scanAbility = result
        })
    }

    /**
     * Blocks the calling thread until the device replies and rethrows any failure from invokeSync.
     */
    @WorkerThread
    @Throws(Exception::class)
    fun getColorDepthCapStatus(): GaloisColorDepthCapStatus {
        return moduleServer.invokeSync(galoisDeviceGetColorDepthCap.param.toCallParam(), galoisDeviceGetColorDepthCap.reply)
    }

    @WorkerThread
    @Throws(Throwable::class)
    fun requestDeviceData(): String {
        // Blocks until the device returns its system log list as a string.
        return moduleServer.invokeSync(galoisDeviceRequestSystemLogList.param.toCallParam(), galoisDeviceRequestSystemLogList.reply)
    }

    @WorkerThread
    @Throws(Throwable::class)
    fun hasDeviceFile(fileName: String): Boolean {
        return moduleServer.invokeSync(galoisDeviceDeleteLogFile.param.call(fileName), galoisDeviceDeleteLogFile.reply)
    }

    /**
     * Blocks until the device call for fileName and savePath returns its Boolean reply.
     */
    @WorkerThread
    @Throws(Throwable::class)
    fun downloadDeviceFile(fileName: String, savePath: String): Boolean {
        return moduleServer.invokeSync(galoisDeviceDownloadLogFile.param.call(fileName, savePath), galoisDeviceDownloadLogFile.reply)
    }

    /**
     * Only when the reported ability list contains the digest file name does startTarDownload add
     * a digest URL. A null scanAbility or ability list counts as unsupported.
     */
    fun supportsCryptedDigest(): Boolean {
        return scanAbility?.ability?.contains("o_crypted_data.tar.digest") ?: false
    }

    @WorkerThread
    fun getPrepareStatus(callback: (GaloisBasePrepareStatus?, Throwable?) -> Unit) {
        // The status and exception are passed to the callback as they arrive; no state here is
        // changed.
        moduleServer.invokeAsync(galoisDeviceWatchPrepareStatus.param.toCallParam(), galoisDeviceWatchPrepareStatus.reply.toCallback { status: GaloisBasePrepareStatus?, e: ModuleException? ->
            callback(status, e)
        })
    }

    /**
     * The reply is ignored, so neither the restart nor the purge below reports success or failure.
     */
    fun restartGalois() {
        moduleServer.invokeAsync(galoisDeviceRestart.param.toCallParam(), galoisDeviceRestart.reply.toCallback { })
    }

    fun purgeScan(scanId: String) {
        moduleServer.invokeAsync(galoisDevicePurgeTar.param.call(scanId), galoisDevicePurgeTar.reply.toCallback { })
    }

    /**
     * Errors are dropped: block receives null on failure, exactly as it does for an empty reply.
     */
    fun getBattery(block: (Int?) -> Unit) {
        moduleServer.invokeAsync(galoisDeviceGetBattery.param.toCallParam(), galoisDeviceGetBattery.reply.toCallback { level: Int?, e: ModuleException? ->
            block(level)
        })
    }

    /**
     * Completes with the level. Otherwise it fails with the module error, or with a "response
     * null" exception when there was neither a level nor an error.
     */
    fun batteryFuture(): ListenableFuture<Int> {
        return CallbackToFutureAdapter.getFuture { completer ->
            moduleServer.invokeAsync(galoisDeviceGetBattery.param.toCallParam(), galoisDeviceGetBattery.reply.toCallback { level: Int?, e: ModuleException? ->
                if (e == null && level != null) {
                    completer.set(level)
                } else {
                    RsLog.info("getBattery${e?.message}")
                    completer.setException(e ?: Exception("response null"))
                }
            })
        }
    }

    /**
     * block receives the info or null; the module error is not passed on.
     */
    fun getSystemInfo(block: (ShootDeviceInfo?) -> Unit) {
        moduleServer.invokeAsync(galoisDeviceGetSystemInfo.param.toCallParam(), galoisDeviceGetSystemInfo.reply.toCallback { result: ShootDeviceInfo?, e: ModuleException? ->
            block(result)
        })
    }

    /**
     * Builds DeviceStorage from capacity, total, used and storageClearAvailable in the reply, and
     * fails the same way batteryFuture does.
     */
    fun storageFuture(): ListenableFuture<DeviceStorage> {
        return CallbackToFutureAdapter.getFuture { completer ->
            moduleServer.invokeAsync(galoisDeviceGetSystemInfo.param.toCallParam(), galoisDeviceGetSystemInfo.reply.toCallback { info: ShootDeviceInfo?, e: ModuleException? ->
                if (e == null && info != null) {
                    completer.set(DeviceStorage(info.capacity, info.total, info.used, info.storageClearAvailable))
                } else {
                    RsLog.info("getSystemInfo${e?.message}")
                    completer.setException(e ?: Exception("response null"))
                }
            })
        }
    }

    /**
     * Suspends until getBattery's reply and resumes on the reply's thread with the level or null.
     * If no reply ever comes, it stays suspended until the scope is cancelled.
     */
    private suspend fun battery(): Int? = suspendCancellableCoroutine { cont ->
        getBattery { level -> cont.resume(level) }
    }

    /**
     * Same pattern over getSystemInfo: null info gives null storage instead of an error.
     */
    private suspend fun storage(): DeviceStorage? = suspendCancellableCoroutine { cont ->
        getSystemInfo { info ->
            cont.resume(info?.let { DeviceStorage(it.capacity, it.total, it.used, it.storageClearAvailable) })
        }
    }

    /**
     * The two queries run one after the other in the view model scope, storage first. Each part
     * may be null, and the pair is posted together.
     */
    fun getDeviceResource() {
        launchInViewModel {
            val storage = storage()
            val level = battery()
            deviceResourceMutable.postValue(DeviceResource(storage, level))
        }
    }

    /**
     * The CMOS class comes from Sensor Width times Height, with 0 when Sensor is missing. ERROR
     * results are dropped. A DEFAULT stored value is replaced by the result; a stored value that
     * differs from the result becomes MIX; a matching value is kept. Example: stored A, result B
     * gives MIX, and a later A leaves MIX in place.
     */
    fun getScanCmosInfo() {
        moduleServer.invokeAsync(galoisDeviceGetScanCmosInfo.param.toCallParam(), galoisDeviceGetScanCmosInfo.reply.toCallback { info: String?, e: ModuleException? ->
            if (e != null) {
                RsLog.info("Cmos数据获取失败")
            } else {
                try {
                    RsLog.info("伽罗华 cmos info = $info")
                    if (info.isNullOrEmpty()) {
                        // An empty or null reply leaves the stored result untouched.
                        return@toCallback
                    }
                    val sensor = JSONObject(info).optJSONObject("Sensor")
                    val size = if (sensor == null) 0 else sensor.optInt("Width") * sensor.optInt("Height")
                    val result = ProjectModel.sizeToCmos(size)
                    if (result != CmosResult.ERROR) {
                        if (cmosResultMutable.value == CmosResult.DEFAULT) {
                            cmosResultMutable.value = result
                            return@toCallback
                        }
                        if (cmosResultMutable.value != result) {
                            cmosResultMutable.value = CmosResult.MIX
                        } else {
                            cmosResultMutable.value = result
                        }
                    }
                } catch (e1: Exception) {
                    RsLog.info("伽罗华 cmos e = $e1 error = ${e1.message}")
                }
            }
        })
    }

    /**
     * Same device call as above, but the reply is handed to ScanCmosInfoCallback with the caller's
     * callback, and cmosResultMutable is not changed.
     */
    fun getScanCmosInfo(callback: (CmosInfo?) -> Unit) {
        moduleServer.invokeAsync(galoisDeviceGetScanCmosInfo.param.toCallParam(), galoisDeviceGetScanCmosInfo.reply.toCallback(ScanCmosInfoCallback(callback)))
    }

    /**
     * Despite the name this does not block; it returns a future completed with whatever the
     * callback receives, null included.
     */
    fun getScanCmosInfoSync(): ListenableFuture<CmosInfo> {
        return CallbackToFutureAdapter.getFuture { completer ->
            getScanCmosInfo { info -> completer.set(info) }
        }
    }

    fun setCmosResult(reslut: CmosResult) {
        cmosResultMutable.value = reslut
    }

    /**
     * Local state changes only when the device reports no error. The callback then runs in both
     * cases with the raw result and error; the two setters below follow the same order.
     */
    fun setCountry(countryCode: String, callback: (String?, ModuleException?) -> Unit) {
        moduleServer.invokeAsync(galoisDeviceSetCountry.param.call(countryCode), galoisDeviceSetCountry.reply.toCallback { result: String?, e: ModuleException? ->
            if (e == null) {
                countryMutable.postValue(countryCode)
            }
            callback(result, e)
        })
    }

    fun setWifiApChannel(apChannel: String, callback: (String?, ModuleException?) -> Unit) {
        moduleServer.invokeAsync(galoisDeviceSetWifiApChannel.param.call(apChannel), galoisDeviceSetWifiApChannel.reply.toCallback { result: String?, e: ModuleException? ->
            if (e == null) {
                wifiApChannelMutable.postValue(apChannel)
            }
            callback(result, e)
        })
    }

    fun setWifiApMode(apModeCode: String, callback: (String?, ModuleException?) -> Unit) {
        moduleServer.invokeAsync(galoisDeviceSetWifiApMode.param.call(apModeCode), galoisDeviceSetWifiApMode.reply.toCallback { result: String?, e: ModuleException? ->
            if (e == null) {
                wifiApModeMutable.postValue(apModeCode)
            }
            callback(result, e)
        })
    }

    /**
     * Stores the walking time in the field and under walking_s in the config params, then
     * reapplies a density for the tier. The tier is compared against the argument as given, not
     * the adjusted value, and here the density goes in with an empty key, so the current device
     * key is used.
     */
    fun setWalkingSeconds(walkingSecondsTemp: Int) {
        if (walkingSecondsTemp <= 0) {
            walkingSeconds = 15
            shotConfig.params.put("walking_s", 15)
        } else {
            walkingSeconds = walkingSecondsTemp
            shotConfig.params.put("walking_s", walkingSecondsTemp)
        }
        // 按行走时长档位选择点云密度
        var index = 0
        if (walkingSecondsTemp != shotConfig.captureSpeed.ordinaryPrecision) {
            if (walkingSecondsTemp == shotConfig.captureSpeed.highPrecision) {
                index = 1
            } else if (walkingSecondsTemp == shotConfig.captureSpeed.superPrecision) {
                index = 2
            }
        }
        val densities = shotConfig.collectParams?.pointCloudDensitys
        if (densities != null) {
            if (densities.size > index) {
                applyPointCloudDensity(densities[index])
            } else {
                applyPointCloudDensity(null)
            }
        } else {
            applyPointCloudDensity(null)
        }
    }

    /**
     * setValue on the bubble flag; nothing in this class reads it back.
     */
    fun setGuideBubble(show: Boolean) {
        guideBubbleMutable.value = show
    }

    fun setOperateState(state: OperateState) {
        operateStateMutable.value = state
    }

    /**
     * Writes both copies so a config installed later by applyShotConfig gets the same flag.
     */
    fun setShootFlag(shootFlag: Boolean) {
        this.shootFlag = shootFlag
        shotConfig.shootFlag = shootFlag
    }

    /**
     * The new config takes the stored shootFlag and the last density's raw config map, or an empty
     * map when none was chosen. The merged per-device JSON is not rebuilt until
     * applyPointCloudDensity runs again.
     */
    fun applyShotConfig(shootConfig: GaloisShotConfig) {
        shotConfig = shootConfig
        shootConfig.shootFlag = shootFlag
        shotConfig.metadata.put("pointCloudDensity", pointCloudDensity?.config ?: LinkedHashMap<String, Any>())
    }

    /**
     * An empty key falls back to the current device key; null stays null. With a density, a copy
     * of the config's device entry is overlaid with the density's same-named fields, or the
     * default JSON is used when no device entry exists. Example: walkingSeconds 20 gives
     * {"AzimuthConfig":{"WalkingSpeed":20},"NrShoots":5}. A null density writes that same default
     * and leaves pointCloudDensity unchanged.
     */
    fun applyPointCloudDensity(density: PointCloudDensity?, deviceSn: String? = "") {
        var key = deviceSn
        if (key != null && key.isEmpty()) {
            key = deviceKeyMutable.value
        }
        if (density != null) {
            pointCloudDensity = density
            val densityConfig = key?.let { density.config[it] }
            var maskTypesConfig: JSONObject? =
                key?.let { shotConfig.deviceConfigs?.get(it) }?.let { JSONObject(it.toString()) }

            if (maskTypesConfig != null) {
                densityConfig?.let { config ->
                    val densityConfigJson = JSONObject(config.toString())

                    for (name in densityConfigJson.keys()) {
                        maskTypesConfig!!.put(name, densityConfigJson.get(name))
                    }
                }
            } else {
                val defaultDensity =
                    """{"AzimuthConfig":{"WalkingSpeed":$walkingSeconds},"NrShoots":5}"""
                maskTypesConfig = JSONObject(defaultDensity)
            }

            shotConfig.metadata.put("pointCloudDensity", maskTypesConfig)
        } else {
            shotConfig.metadata.put(
                "pointCloudDensity",
                JSONObject("""{"AzimuthConfig":{"WalkingSpeed":$walkingSeconds},"NrShoots":5}""")
            )
        }
    }

    /**
     * Does nothing when the device key is unknown. A missing entry for the key throws
     * JSONException, which is caught and logged, so no change is sent. Otherwise the entry is
     * tagged Mode modify and forwarded with the stored project id.
     */
    fun changeShootConfig(paramsJson: JSONObject) {
        if (deviceKeyLive.value != null) {
            try {
                RsLog.info("changShootConfig  paramsJson : $paramsJson")
                val config = paramsJson.getJSONObject(deviceKeyLive.value!!)
                config.put("Mode", "modify")
                flutterShootVModel.changeShootConfig(projectId, config.toString())
            } catch (e: Exception) {
                RsLog.info("changShootConfig error paramsJson : $paramsJson")
            }
        }
    }

    /**
     * 取消衍生扫描
     */
    fun cancelDerivedScan(scanId: String) {
        // Cancels the tar download for scanId under the stored project id.
        DerivedManager.shared.cancelDownloadTar(projectId, scanId)
    }

    /**
     * Refused while cancelling or when the state is set and isn't SHOOT_ENABLE; otherwise it marks
     * SHOOTING, stamps a new scanId and logs the capture start. Replies are moved to the main
     * thread by runOnMain. While paused, each reply is parked instead of handled, and only the
     * last parked one survives.
     */
    fun startShoot(projectId: String) {
        RsLog.info("galoisShoot $cancelling ${operateStateLive.value}")
        if (cancelling) {
            return
        }
        if (operateStateLive.value != null && operateStateLive.value !== OperateState.SHOOT_ENABLE) {
            return
        }
        setOperateState(OperateState.SHOOTING)
        scanId = (System.currentTimeMillis() / 1000).toString()
        ShootRecorder.logCaptureStart(projectId, scanId)
        val shotConfig = shotConfig
        moduleServer.invokeAsync(galoisDeviceShoot.param.call(projectId, scanId, shotConfig), galoisDeviceShoot.reply.toCallback { result: ShootResult?, e: ModuleException? ->
            runOnMain {
                if (shootResultPaused) {
                    holdShootResultMutable.value = Pair(result, e)
                } else {
                    handleShootResult(result, e)
                }
            }
        })
    }

    /**
     * Without the p4Enabled hand-off this follows startShoot's guards and scanId stamping, but
     * sends the P4 shoot call. Its replies go to handleShootResultP4 on the main dispatcher, and a
     * DONE reply also queues confirmAlign.
     */
    fun startShootP4(modelData: ProjectDataModel, floorIndex: String) {
        if (p4Enabled) {
            startFlutterShootP4()
            return
        }
        if (cancelling) {
            return
        }
        val operateState = operateStateLive.value
        if (operateState != null && operateState !== OperateState.SHOOT_ENABLE) {
            return
        }
        val shotConfig = shotConfig
        val projectId = modelData.getProjectId()
        val serverProjectId = modelData.extractServerProjectId()
        setOperateState(OperateState.SHOOTING)
        scanId = (System.currentTimeMillis() / 1000).toString()
        ShootRecorder.logCaptureStart(projectId, scanId)
        // A fresh executor per shot keeps the blocking confirmAlign off the main dispatcher that
        // runs the reply handler.
        val singleThreadExecutor = Executors.newSingleThreadExecutor()
        moduleServer.invokeAsync(
            galoisDeviceShootP4.param.call(projectId, scanId, shotConfig),
            galoisDeviceShootP4.reply.toCallback { shootResult: ShootResult?, connectResult: GaloisConnectResult?, e: ModuleException? ->
                RsLog.info("伽罗化P4, 向上返回的结果，shootResult: $shootResult, connectResult: $connectResult")
                viewModelScope.launch(Dispatchers.Main) {
                    handleShootResultP4(shootResult, e)
                    if (shootResult?.stage === ShootResult.Stage.DONE) {
                        singleThreadExecutor.execute {
                            confirmAlign()
                        }
                        // shutdown stops new tasks but still lets the queued confirmAlign run to
                        // completion.
                        singleThreadExecutor.shutdown()
                    }
                }
            })
    }

    /**
     * Unlike the other shoot paths, this neither checks nor sets operateState. The scanId is
     * stored in galoisShootVModel so cancelShootP4Flutter can name the shot.
     */
    fun startFlutterShootP4() {
        if (cancelling) {
            return
        }
        scanId = (System.currentTimeMillis() / 1000).toString()
        val floorIndex = projectDataModel.getFloorIndexFromProject()
        galoisShootVModel.setCurrentScanId(scanId)
        flutterShootVModel.startShoot(projectId, scanId, floorIndex, shootFlag, DeviceType.GALOIS, shotConfig)
    }

    /**
     * The state goes to CANCELING right away. On the reply, on the main thread, a non-null result
     * is posted, the state goes back to SHOOT_ENABLE and the flag clears, whatever the outcome.
     */
    fun cancelShoot() {
        if (cancelling) {
            return
        }
        cancelling = true
        setOperateState(OperateState.CANCELING)
        moduleServer.invokeAsync(galoisDeviceCancelShoot.param.call(scanId), galoisDeviceCancelShoot.reply.toCallback { result: CancelShootResult?, e: ModuleException? ->
            runOnMain {
                result?.let { cancelResultMutable.value = it }
                setOperateState(OperateState.SHOOT_ENABLE)
                cancelling = false
            }
        })
    }

    /**
     * Runs in the view model scope. On a cancel error it reports a localized failure and sends a
     * p4CancelFail dig. On success it deletes the scan, posts a FAILED result and the cancel
     * result, then re-enables shooting. cancelling is cleared on both paths.
     */
    fun cancelShootP4() {
        if (p4Enabled) {
            cancelShootP4Flutter()
            return
        }
        if (cancelling) {
            return
        }
        launchInViewModel {
            cancelling = true
            setOperateState(OperateState.CANCELING)
            // cancelShootSync blocks in invokeSync, so it runs on the IO dispatcher to keep the
            // main thread free.
            val cancelShootResult = withContext(Dispatchers.IO) { cancelShootSync() }
            if (cancelShootResult.exception != null) {
                RsLog.info("galoisShootCancel $cancelResultMutable ${cancelShootResult.exception}")
                cancelShootResult.errorMsg = getResString(R.string.rs_text_point_have_generated_cannot_cancelled)
                cancelResultMutable.postValue(cancelShootResult)
                setOperateState(OperateState.SHOOT_ENABLE)
                val action = JSONObject()
                action.put("project_id", projectDataModel.extractServerProjectId())
                action.put("offline_id", projectId)
                action.put("scanID", scanId)
                digVModel.dig(DigRequest("p4CancelFail", action.toString(), "p4CancelFail"))
                cancelling = false
                return@launchInViewModel
            }
            val floor = projectDataModel.currentFloorLive.value
            // With no current floor, the null floor value turns into the text "null".
            val floorIndex = (floor?.floor).toString()
            val request = DeleteScanRequest(projectId, scanId, floorIndex, DeviceType.GALOIS, false)
            val isDelete = withContext(Dispatchers.IO) { deleteScan(request) }
            // The local scan and the flutterShootVModel copy are removed only when the device
            // reports the delete succeeded.
            if (isDelete) {
                projectDataModel.removeScan(request.scanId)
                flutterShootVModel.deleteScan(projectId, request.scanId) {}
            }
            // Posts the same FAILED result with code 400010 that onCancelShootResult sends through
            // galoisShootVModel.
            val shootResult = ShootResult(
                ShootResult.Stage.FAILED,
                scanId = scanId,
                exception = RsException(400010, "重置画布")
            )
            shootResultMutable.postValue(shootResult)
            cancelResultMutable.postValue(cancelShootResult)
            setOperateState(OperateState.SHOOT_ENABLE)
            cancelling = false
        }
    }

    /**
     * Needs galoisShootVModel.currentScanId, which startFlutterShootP4 sets; if it is null, the !!
     * throws before any state changes. The callback posts the cancel result and resets state and
     * flag.
     */
    fun cancelShootP4Flutter() {
        if (cancelling) {
            return
        }
        cancelling = true
        setOperateState(OperateState.CANCELING)
        flutterShootVModel.cancelShoot(projectId, galoisShootVModel.currentScanId!!) { cancelShootResult: CancelShootResult ->
            galoisShootVModel.postShootCancelResult(cancelShootResult)
            setOperateState(OperateState.SHOOT_ENABLE)
            cancelling = false
        }
    }

    /**
     * invokeSync blocks the calling thread inside the suspend block, and any exception it throws
     * propagates to the awaiting caller. The companion's awaitCancelShootOf exposes this.
     */
    private suspend fun cancelShootSync(): CancelShootResult = suspendCancellableCoroutine { cont ->
        cont.resumeIfActive(
            moduleServer.invokeSync(galoisDeviceCancelShootP4.param.call(scanId), galoisDeviceCancelShootP4.reply)
        )
    }

    /**
     * Resumes with true only when the device reply carries no error.
     */
    suspend fun deleteScan(request: DeleteScanRequest): Boolean = suspendCancellableCoroutine { cont ->
        moduleServer.invokeAsync(galoisDeviceDeleteScan.param.call(request.projectId, request.scanId), galoisDeviceDeleteScan.reply.toCallback { e: ModuleException? ->
            cont.resume(e == null)
        })
    }

    /**
     * Entry point for the flutterShootVModel cancel outcome: it posts the cancel result, pushes a
     * FAILED result through galoisShootVModel, re-enables shooting and clears cancelling.
     */
    fun onCancelShootResult(cancelShootResult: CancelShootResult) {
        RsLog.warn("$logTag onCancelShootResultFlutter")
        galoisShootVModel.postShootCancelResult(cancelShootResult)
        handleShootResultViaVModel(
            ShootResult(
                ShootResult.Stage.FAILED,
                scanId = scanId,
                exception = RsException(400010, "重置画布")
            ),
            null
        )
        setOperateState(OperateState.SHOOT_ENABLE)
        cancelling = false
    }

    /**
     * 拍摄结果
     */
    internal fun handleShootResult(result: ShootResult?, exception: ModuleException?) {
        // DOWNLOADING replies are left out of the debug log.
        if (result?.stage !== ShootResult.Stage.DOWNLOADING) {
            RsLog.debug("-----galoisShoot $result $exception")
        }
        if (result != null) {
            shootResultMutable.value = result
            if (result.stage === ShootResult.Stage.SHOOTING_DONE) {
                RsLog.info("下载预览文件1 ${result.scanId}")
                // SHOOTING_DONE does not finish the shot. It starts the file download under the
                // stored projectId, and that listener later posts DONE or FAILED through this same
                // method.
                toDownloadShootFiles(projectId, result.scanId)
            }
            // Only these terminal stages re-enable shooting; intermediate stages leave SHOOTING in
            // place.
            if (result.stage === ShootResult.Stage.DONE
                || result.stage === ShootResult.Stage.FAILED
                || result.stage === ShootResult.Stage.CANCELED
            ) {
                setOperateState(OperateState.SHOOT_ENABLE)
            }
        } else {
            // A missing result is treated as a failure for the current scanId, carrying the module
            // error if there was one.
            shootResultMutable.value = ShootResult(
                ShootResult.Stage.FAILED,
                scanId = scanId,
                exception = exception?.let { RsException(it.code, it.msg, it.throwable) },
            )
            setOperateState(OperateState.SHOOT_ENABLE)
        }
    }

    /**
     * Same stage handling as handleShootResult, but results go to galoisShootVModel and
     * SHOOTING_DONE starts no download.
     */
    fun handleShootResultViaVModel(result: ShootResult?, exception: ModuleException?) {
        RsLog.debug("伽罗化P4, onShootResultP4状态处理: $result $exception")
        if (result != null) {
            galoisShootVModel.postShootResult(result)
            if (result.stage === ShootResult.Stage.DONE
                || result.stage === ShootResult.Stage.FAILED
                || result.stage === ShootResult.Stage.CANCELED
            ) {
                setOperateState(OperateState.SHOOT_ENABLE)
            }
        } else {
            galoisShootVModel.postShootResult(
                ShootResult(
                    ShootResult.Stage.FAILED,
                    scanId = scanId,
                    exception = exception?.let { RsException(it.code, it.msg, it.throwable) },
                )
            )
            setOperateState(OperateState.SHOOT_ENABLE)
        }
    }

    /**
     * Same as handleShootResult without the SHOOTING_DONE download step; startShootP4 uses it.
     */
    fun handleShootResultP4(result: ShootResult?, exception: ModuleException?) {
        RsLog.debug("伽罗化P4, onShootResultP4状态处理: $result $exception")
        if (result != null) {
            shootResultMutable.value = result
            if (result.stage === ShootResult.Stage.DONE
                || result.stage === ShootResult.Stage.FAILED
                || result.stage === ShootResult.Stage.CANCELED
            ) {
                setOperateState(OperateState.SHOOT_ENABLE)
            }
        } else {
            shootResultMutable.value = ShootResult(
                ShootResult.Stage.FAILED,
                scanId = scanId,
                exception = exception?.let { RsException(it.code, it.msg, it.throwable) },
            )
            setOperateState(OperateState.SHOOT_ENABLE)
        }
    }

    /**
     * 恢复扫描过程中的点位拍摄结果保存
     * @param continueProcess Boolean
     */
    fun resumeShootResultData(continueProcess: Boolean) {
        RsLog.debug("-----resumeShootResultData $continueProcess holdResult = ${holdShootResultMutable.value}")
        // The pause flag is cleared before the replay so that later replies are handled directly.
        // When continueProcess is false, the held reply is dropped unseen, and in both cases the
        // hold is emptied.
        shootResultPaused = false
        if (continueProcess) {
            val data = holdShootResultMutable.value
            if (data != null) {
                handleShootResult(data.first, data.second)
            }
        }
        holdShootResultMutable.value = null
    }

    /**
     * 暂停扫描过程中的点位拍摄结果保存
     */
    fun pauseShootResultData() {
        RsLog.debug("-----pauseShootResultData")
        // From now on startShoot replies are held rather than applied; resumeShootResultData
        // decides whether the last one is replayed.
        shootResultPaused = true
    }

    private fun toDownloadShootFiles(projectId: String, scanId: String) {
        // lateinit lets the listener refer to itself so it can unregister from inside its own
        // callbacks.
        lateinit var listener: ShootFilesDownloadListener
        listener = object : ShootFilesDownloadListener {
            override fun onDownloadFinish(param: ShootFileDownloadParam) {
                // The listener hears every result for projectId, so it acts only on this scanId
                // and removes itself after the first match.
                if (param.scanId == scanId) {
                    // The shot ends (DONE) once its files are down (as ShootFileDownloadCallback reports it).
                    wrapped { handleShootResult(ShootResult(stage = ShootResult.Stage.DONE, progress = 100, scanId = scanId), null) }
                    DerivedNoticeCenter.unRegisterShootFileDownloadListener(projectId, listener)
                }
            }

            override fun onDownloadError(param: ShootFileDownloadParam, e: RsException) {
                if (param.scanId == scanId) {
                    wrapped {
                        handleShootResult(ShootResult(stage = ShootResult.Stage.FAILED, progress = 100, scanId = scanId, exception = e), null)
                    }
                    DerivedNoticeCenter.unRegisterShootFileDownloadListener(projectId, listener)
                }
            }
        }
        // Registered before the download starts so a result that arrives at once is not missed.
        DerivedNoticeCenter.registerShootFileDownloadListener(projectId, listener)
        // The panorama, depth image and IMU record URLs are built from the scan id on the device's
        // download path.
        val pano = URL("http://10.10.0.1/download/$scanId/pano.jpg")
        val depth = URL("http://10.10.0.1/download/$scanId/depth_image.png")
        val imu = URL("http://10.10.0.1/download/$scanId/imu_record.mpk")
        DerivedManager.shared.downloadShootFiles(
            ShootFileDownloadParam(projectId, scanId, pano.toString(), depth.toString(), imu.toString())
        )
    }

    /**
     * The listener is registered before the download starts so an immediate result is not missed.
     * Results for other scans of projectId are ignored; it removes itself after the first result
     * for this scanId and calls onDownloaded with it.
     */
    fun startTarDownload(
        scanId: String,
        downloadActionType: DownloadResult.DownloadActionType,
        firstDownloadTimestamp: Long,
        postResult: Boolean = true,
        onDownloaded: ((String) -> Unit)? = null
    ) {
        // Self-reference again lets the listener unregister itself from within onDownloadResult.
        lateinit var listener: TarDownloadListener
        listener = object : TarDownloadListener {
            override fun onDownloadReady(param: TarDownloadParam) {
                if (param.scanId == scanId) {
                    onDownloadResult(DownloadResult(DownloadResult.State.Success, 100, param.scanId, downloadActionType, firstDownloadTimestamp))
                }
            }

            override fun onDownloadError(param: TarDownloadParam, e: RsException) {
                if (param.scanId == scanId) {
                    onDownloadResult(DownloadResult(DownloadResult.State.Failed, 0, param.scanId, downloadActionType, firstDownloadTimestamp, e))
                }
            }

            // Order: post the result if asked, tell the caller which scan finished, then
            // unregister; a failure goes through the same path.
            fun onDownloadResult(result: DownloadResult) {
                if (postResult) {
                    tarDownloadResultMutable.postValue(result)
                }
                onDownloaded?.invoke(scanId)
                DerivedNoticeCenter.unRegisterTarDownloadListener(projectId, listener)
            }
        }
        DerivedNoticeCenter.registerTarDownloadListener(projectId, listener)
        // The first-download flag is true only for FirstDownload. The digest URL is set only when
        // the device reported digest support, and is null otherwise.
        DerivedManager.shared.downloadTar(
            TarDownloadParam(
                projectId,
                scanId,
                downloadActionType == DownloadResult.DownloadActionType.FirstDownload,
                "http://10.10.0.1/download/$scanId/crypted_data.tar",
                if (supportsCryptedDigest()) "http://10.10.0.1/download/$scanId/crypted_data.tar.digest" else null
            )
        )
    }

    /**
     * Defaults mark a first download with timestamp 0, and the result is always posted to
     * tarDownloadResultLive.
     */
    fun downloadTar(
        scanId: String,
        downloadActionType: DownloadResult.DownloadActionType = DownloadResult.DownloadActionType.FirstDownload,
        firstDownloadTimestamp: Long = 0L
    ) {
        RsLog.info("下载 tar 包，点位 $scanId， downloadActionType=$downloadActionType, firstDownloadTimestamp=$firstDownloadTimestamp")
        startTarDownload(scanId, downloadActionType, firstDownloadTimestamp)
    }

    /**
     * Returns false when no device id is known or initAlign fails. Alignment is re-initialized
     * only when the device file path changes, with index plus one. The pipeline then runs for the
     * current scanId, its referred scan and its file path, and its result is returned.
     */
    fun initAndPipeline(jsonPath: String, maskPath: String, index: Int, floorIndex: String): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        RsLog.verbose("initAndPipeline start")
        val deviceId = connectStatusLive.value?.shootDeviceInfo?.deviceId
        if (deviceId.isNullOrEmpty()) {
            RsLog.verbose("initAndPipeline error deviceID==null")
            return false
        }
        val file = ProjectFileManager.getFile(projectId, deviceId)
        // A missing device file gives an empty path, which is still compared with and stored as
        // lastInitPath.
        val path = file?.path ?: ""
        if (lastInitPath != path) {
            RsLog.verbose("initAndPipeline init start")
            if (!algorithmModel.initAlign(projectId, floorIndex, jsonPath, maskPath, path, index + 1)) {
                return false
            }
            lastInitPath = path
            RsLog.verbose("initAndPipeline init end ${System.currentTimeMillis() - currentTimeMillis}")
        }
        val scanFile = ProjectFileManager.getFile(projectId, scanId)
        RsLog.verbose("initAndPipeline pipeline start")
        // The start time passed here keeps only the low 32 bits of the millisecond count, so it
        // can be negative.
        val result = algorithmModel.startPipeLine(
            projectDataModel.projectModel,
            scanId,
            currentTimeMillis.toInt(),
            floorIndex,
            projectDataModel.projectDataManager.getReferredScanId(scanId),
            scanFile?.path ?: ""
        )
        RsLog.verbose("initAndPipeline pipeline end  ${System.currentTimeMillis() - currentTimeMillis}")
        return result
    }

    fun insertData(insertData: GaloisConnectResult.InsertData) {
        // Forwards the inserted item's type, index and path to the algorithm model unchanged.
        algorithmModel.insertData(insertData.type, insertData.index, insertData.path)
    }

    fun installSoftware(file: File) {
        moduleServer.invokeAsync(galoisDeviceInstallSoftware.param.call(file), galoisDeviceInstallSoftware.reply.toCallback { list: List<String>?, e: ModuleException? ->
            runOnMain {
                // On error the message is the module's msg when present. Otherwise the returned
                // strings are joined with commas, so ["a","b"] gives "a, b", and a null list gives
                // an empty string.
                firmwareInstallResultMutable.value = Pair(e == null, e?.msg ?: (list ?: emptyList()).joinToString())
            }
        })
    }

    /**
     * A failed first call is only logged and nothing is posted. On success, system info is fetched
     * next; the list holds the reported entries, then the power-MCU entry and the base-ROM entry
     * when their parsing succeeds.
     */
    fun getFirmwareVersion() {
        moduleServer.invokeAsync(galoisDeviceGetFirmwareVersion.param.toCallParam(), galoisDeviceGetFirmwareVersion.reply.toCallback { list: List<RsDeviceSoftware>?, e: ModuleException? ->
            if (e != null) {
                RsLog.info("固件版本数据获取失败$e")
            } else {
                val softwareList = ArrayList<RsDeviceSoftware>()
                getSystemInfo { info ->
                    list?.let { softwareList.addAll(it) }
                    parsePowerMcuFirmware(info)?.let { softwareList.add(it) }
                    parseBaseRom(info)?.let { softwareList.add(it) }
                    firmwareVersionMutable.postValue(softwareList)
                }
            }
        })
    }

    /**
     * 解析powerMcu 固件版本号
     * @param data ShootDeviceInfo?
     * @return RsDeviceSoftware?
     */
    private fun parsePowerMcuFirmware(data: ShootDeviceInfo?): RsDeviceSoftware? {
        if (data == null) {
            return null
        }
        // Takes the text after the first px_ marker: "abc_px_1.2.3" splits into ["abc_", "1.2.3"],
        // giving 1.2.3. Text with no marker gives one piece and null.
        val item1str = data.versionFirmware.split("px_")
        if (item1str.size < 2) {
            return null
        }
        return RsDeviceSoftware(
            Name = "lansaren_powermcu_firmware",
            Version = item1str[1],
            Removable = false
        )
    }

    /**
     * 解析基底版本
     * @param data ShootDeviceInfo?
     * @return RsDeviceSoftware?
     */
    private fun parseBaseRom(data: ShootDeviceInfo?): RsDeviceSoftware? {
        if (data == null) {
            return null
        }

        // Needs at least three space-separated fields, and the third is the kernel release.
        val uNameList = data.uName.split(" ")
        if (uNameList.size < 3) return null

        // Keeps the part before the first hyphen, then the part after the last K. For "4.19.0-xyz"
        // that is 4.19.0, and with versionOS 5 the version becomes R5_K4.19.0.
        val kernel = uNameList[2].split("-").firstOrNull()?.split("K")?.lastOrNull() ?: ""

        return RsDeviceSoftware(
            Name = "lansaren_linux_baserom",
            Version = "R${data.versionOS}_K${kernel}",
            Removable = false
        )
    }

    /**
     * Module-internal helpers that reach private state of a given instance without making those
     * members public.
     */
    companion object {
        internal suspend fun awaitCancelShootOf(model: GaloisDeviceModel): CancelShootResult? = model.cancelShootSync()

        internal fun setCancelling(model: GaloisDeviceModel, cancelling: Boolean) {
            model.cancelling = cancelling
        }

        internal fun accessCancelResultMutable(model: GaloisDeviceModel) = model.cancelResultMutable

        /**
         * Null gives false; any other code is true only when it appears in the fixed list below.
         */
        fun isGaloisDeviceError(code: Int?): Boolean {
            if (code == null) {
                return false
            }
            return when (code) {
                40031002, 40031005, 40031006, 40031007, 40031016, 40031022, 40031056,
                40032026, 40032027, 40032028, 40039999,
                40041002, 40041005, 40041016, 40041022,
                40051005, 40051022, 40051045,
                40052001, 40052002, 40052003, 40052004,
                40053001, 40053002, 40053003,
                40061005, 40061022, 40061045,
                40063001, 40063002, 40063003, 40063004, 40063005, 40063006,
                40069999,
                40111000, 40111001, 40111010, 40111040, 40111050, 40111051, 40111061,
                40111070, 40111071, 40111072, 40111073, 40111074,
                40121016, 40121022, 40121025, 40121027, 40121028, 40121029, 40121030,
                40122050, 40122051,
                40123023, 40123024, 40123025, 40123026,
                40124000, 40124001, 40124002, 40124003, 40124004, 40124005, 40124006,
                40124007, 40124008, 40124009, 40124010, 40124011, 40124012, 40124013,
                40124014, 40124015, 40124016, 40124017, 40124018, 40124019, 40124020,
                40124021, 40124022, 40124023,
                40125000, 40125001, 40125002, 40125003, 40125004, 40125007, 40125008,
                40125009, 40125010, 40125011, 40125012, 40125013, 40125014, 40125015,
                40125016,
                40126000, 40126001,
                40131001, 40131002, 40131003, 40131004, 40131005, 40131006,
                40132000, 40132001, 40132002, 40132003, 40132004, 40132005, 40132006,
                40132007, 40132008, 40132009, 40132010, 40132011, 40132012, 40132013,
                40132014, 40132015, 40132016, 40132017, 40132018, 40132019, 40132020,
                40133001, 40133002, 40133003, 40133004, 40133005, 40133006, 40133007,
                40133008, 40133009, 40133010, 40133011, 40133012,
                40170022,
                40171125, 40171126, 40171127, 40171129, 40171916, 40171917, 40171918,
                40171922, 40171956,
                40172104, 40172111, 40172112, 40172113, 40172114,
                40173001,
                40241005, 40241007, 40241022, 40241028, 40241038, 40241109, 40241110,
                40241111,
                40251032,
                42021001, 42021002, 42021003,
                42124000, 42124001, 42124002, 42124003, 42124004, 42124005, 42124006,
                42124007, 42124008, 42124009, 42124010, 42124011, 42124012, 42124013,
                42124014, 42124015, 42124016, 42124017, 42124018, 42124019, 42124999,
                42125000, 42125001, 42125002, 42125003, 42125004, 42125005, 42125006,
                42125007, 42125008, 42125009, 42125010, 42125011, 42125012, 42125013,
                42125014, 42125015, 42125016, 42125017, 42125018, 42125019,
                42126000, 42126001,
                42127000,
                42128000, 42128001, 42128002, 42128003, 42128004, 42128005, 42128006,
                42128999,
                42241001, 42241002, 42241003, 42241004, 42249999,
                42251001, 42251002, 42259999,
                42261001, 42261002, 42261003, 42261004, 42261005, 42261006,
                42271001, 42271004, 42271005, 42279999,
                69991001 -> true
                else -> false
            }
        }
    }
}
