/*
 * Declares the PoincareDevice module calls as ModuleDef values, and wraps them in a view model
 * that sends UI requests to a module server and turns the replies into state and observable
 * streams. Requests go out through invokeAsync with a callback, or through invokeSync, which
 * blocks and returns the value directly. Connection and shoot replies are posted to the main
 * thread. They then pass through handleConnectionMessage or handleShootMessage, which update
 * connected, systemInfo and the shoot flags before publishing the message. A shoot reply is
 * handled only if its id was registered with addScanId before it arrives; otherwise it is dropped.
 * Most other calls hand a non-null reply straight to a caller-supplied function.
 */
package com.lansaren.module_device_manage.poincare

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.execute.Executor
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.PoincareCAType
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareDeviceWifiInfo
import com.lansaren.android.model.PoincareDeviceWifiState
import com.lansaren.android.model.PoincareDeviceWifiToWlanState
import com.lansaren.android.model.PoincareDownloadMessage
import com.lansaren.android.model.PoincareDownloadParam
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.model.PoincareShootMessage
import com.lansaren.android.model.PoincareShootParam
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ResumeShootParam
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.Param
import com.lansaren.android.module.Param1
import com.lansaren.android.module.Param2
import com.lansaren.android.module.Param3
import com.lansaren.android.module.Param4
import com.lansaren.android.module.Response
import com.lansaren.android.module.Response1
import com.lansaren.android.module.Response3
import com.lansaren.android.module.Response5
import com.lansaren.android.module.SyncResponse
import com.lansaren.android.structure.livedata.SingleLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.NetWorkUtil
import java.util.AbstractList

/**
 * Each ModuleDef pairs a Param, which names the "PoincareDevice" target and a method string, with
 * a reply shape. The ParamN type arguments fix what param.call accepts below. The Response kind
 * fixes how many values the toCallback lambda receives.
 */
val watchConnectionModule =
    ModuleDef(
        Param("PoincareDevice", "watchPoincareConnection"),
        Response1<PoincareConnectionMessage?>()
    )

val watchPointCloudModule =
    ModuleDef(
        Param("PoincareDevice", "watchPointCloud"),
        Response3<String, ByteArray, AbstractList<Float>>()
    )

val watchTrajectoryModule =
    ModuleDef(
        Param("PoincareDevice", "watchTrajectory"),
        Response3<String, ByteArray, Long>()
    )

val getConnectionModule =
    ModuleDef(
        Param("PoincareDevice", "getPoincareConnection"),
        Response1<PoincareConnectionMessage?>()
    )

val disconnectModule =
    ModuleDef(
        Param("PoincareDevice", "disconnectPoincare"),
        Response()
    )

val rebootDeviceModule =
    ModuleDef(
        Param("PoincareDevice", "rebootDevice"),
        Response()
    )

val startShootModule =
    ModuleDef(
        Param1<PoincareShootParam>("PoincareDevice", "startShoot"),
        Response1<PoincareShootMessage?>()
    )

val resumeShootModule =
    ModuleDef(
        Param1<ResumeShootParam>("PoincareDevice", "resumeShoot"),
        Response1<PoincareShootMessage?>()
    )

val cancelShootModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "cancelShoot"),
        Response()
    )

val addPointControlModule =
    ModuleDef(
        Param1<PointControlModel>("PoincareDevice", "addPointControl"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestFullTrackModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "requestFullTrack"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestPointCloudSliceIndexModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "requestPointCloudSliceIndex"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestPointCloudSliceModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "requestPointCloudSlice"),
        Response1<DeviceApiJsonResponse?>()
    )

val downloadFileModule =
    ModuleDef(
        Param1<PoincareDownloadParam>("PoincareDevice", "downloadFile"),
        Response1<PoincareDownloadMessage?>()
    )

val stopDownloadFileModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "stopDownloadFile"),
        Response1<String?>()
    )

val requestDeviceConnectWifiModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "requestDeviceConnectWifi"),
        Response1<DeviceApiJsonResponse?>()
    )

val scanUploadStateModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "reqeustDeviceScanUploadState"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestResumeScanUploadModule =
    ModuleDef(
        Param4<String, String, String, String>("PoincareDevice", "requestResumeScanUpload"),
        Response1<DeviceApiJsonResponse?>()
    )

/**
 * Defs with a SyncResponse reply are read with invokeSync in the view model, which returns the
 * value instead of calling back.
 */
val deviceWifiInfoModule =
    ModuleDef(
        Param("PoincareDevice", "getDeviceWifiInfo"),
        SyncResponse<PoincareDeviceWifiInfo>()
    )

/**
 * The five reply values are consumed by checkAndDownloadAllProductFiles, which forwards them in
 * this order: success, the MD5 flag, errorCode, progress and error.
 */
val checkAndDownloadAllProductFilesModule =
    ModuleDef(
        Param3<String, String, String>(
            "PoincareDevice",
            "checkAndDownloadAllProductFiles"
        ),
        Response5<Boolean, Boolean, Int, Int, RsException?>()
    )

val productRawDataSupportModule =
    ModuleDef(
        Param("PoincareDevice", "getIsSupportProductRawData"),
        SyncResponse<Boolean?>()
    )

val deviceNameModule =
    ModuleDef(
        Param("PoincareDevice", "getDeviceName"),
        SyncResponse<String?>()
    )

val stopListenCloseupPhotoStateModule =
    ModuleDef(
        Param("PoincareDevice", "stopListenHandleCloseupPhotoStateResult"),
        Response1<PoincareOtherMessage?>()
    )

val setCloseupPhotoStateCallbackModule =
    ModuleDef(
        Param("PoincareDevice", "setHandleCloseupPhotoStateResultCallback"),
        Response1<PoincareOtherMessage?>()
    )

val checkCloseupPhotoSyncModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "checkHandleCloseupPhotoSync"),
        Response1<String?>()
    )

val syncCloseupPhotoCallbackModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "syncHandleCloseupPhotoCallback"),
        Response1<String?>()
    )

val syncCloseupPhotoModule =
    ModuleDef(
        Param("PoincareDevice", "syncHandleCloseupPhoto"),
        Response1<PoincareOtherMessage?>()
    )

val syncClientCloseupInfoModule =
    ModuleDef(
        Param3<String, String, List<String>>("PoincareDevice", "syncClientCloseupInfo"),
        Response1<PoincareOtherMessage?>()
    )

val startCloseUpModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "startCloseUp"),
        Response1<PoincareOtherMessage?>()
    )

val stopCloseUpModule =
    ModuleDef(
        Param("PoincareDevice", "stopCloseUp"),
        Response1<PoincareOtherMessage?>()
    )

val takeCloseUpPhotoModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "takeCloseUpPhoto"),
        Response1<PoincareOtherMessage?>()
    )

val requestDeviceScanListModule =
    ModuleDef(
        Param("PoincareDevice", "requestDeviceScanList"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestDeviceScanRemoveModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "requestDeviceScanRemove"),
        Response1<DeviceApiJsonResponse?>()
    )

val downloadScanCloudPreviewModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "downloadScanCloudPreview"),
        Response1<DeviceApiJsonResponse?>()
    )

val requestSetUpdateUrlModule =
    ModuleDef(
        Param2<String, Map<String, String>>(
            "PoincareDevice",
            "requestSetUpdateUrl"
        ),
        Response1<DeviceApiJsonResponse?>()
    )
val requestAutoUpdateStatusModule =
    ModuleDef(
        Param(
            "PoincareDevice",
            "requestAutoUpdateStatus"
        ),
        Response1<DeviceApiJsonResponse?>()
    )
val requestToConfirmAutoUpdateModule =
    ModuleDef(
        Param1<String>(
            "PoincareDevice",
            "requestToConfirmAutoUpdate"
        ),
        Response1<DeviceApiJsonResponse?>()
    )

val requestSystemRpkgListModule =
    ModuleDef(
        Param(
            "PoincareDevice",
            "requestSystemRpkgList"
        ),
        Response1<DeviceApiJsonResponse?>()
    )

val requestUpdatePackageModule =
    ModuleDef(
        Param1<String>(
            "PoincareDevice",
            "requestUpdatePackage"
        ),
        Response5<Boolean, Boolean, Int, Int, RsException?>()
    )


val fetchDeviceStorageInfoModule =
    ModuleDef(
        Param(
            "PoincareDevice",
            "fetchDeviceStorageInfo"
        ),
        Response1<DeviceApiJsonResponse?>()
    )

val syncConvertPointCloudToPlyModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "syncConvertPointCloudToPly"),
        SyncResponse<Int>()
    )

val requestSystemLogListModule =
    ModuleDef(
        Param("PoincareDevice", "requestSystemLogList"),
        SyncResponse<String>()
    )

val downloadLogFileModule =
    ModuleDef(
        Param2<String, String>("PoincareDevice", "downloadLogFile"),
        SyncResponse<Boolean>()
    )

val deleteLogFileModule =
    ModuleDef(
        Param1<String>("PoincareDevice", "deleteLogFile"),
        SyncResponse<Boolean>()
    )


/**
 * Holds connection and shoot state as plain fields, written mostly from main-thread posts by the
 * two handle methods. The is and get accessors read these fields and never query the device.
 */
class PoincareDeviceVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    // Built on first use by constructing ModuleServerFactory and invoking it, so no server exists
    // until the first request or watch call.
    private val moduleServer by lazy { ModuleServerFactory(moduleScope)() }
    /**
     * 连接状态的消息，只要连接上
     */
    private val connectionLiveData by lazy {
        MutableLiveData<PoincareConnectionMessage>()
    }
    // Lazily resolves to the very same instance as connectionLiveData. getConnectionMessageView
    // hands it out typed as read-only LiveData, while writes go through getConnectionMessageLive.
    private val connectionLiveDataView by lazy {
        getConnectionMessageLive()
    }
    private val connectionOnceLiveData by lazy {
        SingleLiveData<PoincareConnectionMessage>()
    }
    // Same instance as connectionOnceLiveData, so getConnectionMessageOnce and
    // getConnectionMessageOnceView return one object; getConnection publishes its one-off reply
    // there.
    private val connectionOnceView by lazy {
        getConnectionMessageOnce()
    }
    // Set true by a Connect message and false by Disconnect; every other connection message leaves
    // it unchanged.
    private var connected = false
    fun isConnected() = connected
    // Taken from the latest Connect message and reset to null on Disconnect; getSystemInfo and
    // systemInfo2 both return it.
    private var systemInfo: PoincareConnectionMessage.SystemInfo? = null


    // Filter used by handleShootMessage: a shoot reply whose id is not listed here is dropped.
    // Only addScanId adds entries, nothing removes them, and duplicates are kept.
    private var scanIds = mutableListOf<String>()
    // shooting, finishing, shootInitializing and resuming are written together by
    // handleShootMessage. For example, ShootFinishing yields shooting=true, finishing=true,
    // shootInitializing=false and resuming=false.
    private var shooting = false
    private var finishing = false
    private var shootInitializing = false
    private var resuming = false


    fun isFinishing() = finishing
    fun isShootInitializing() = shootInitializing
    fun isResuming() = resuming
    fun isShooting() = shooting


    private fun getConnectionMessageLive(): MutableLiveData<PoincareConnectionMessage> {
        return connectionLiveData
    }
    fun getConnectionMessageOnce(): SingleLiveData<PoincareConnectionMessage> {
        return connectionOnceLiveData
    }
    fun getConnectionMessageOnceView(): SingleLiveData<PoincareConnectionMessage> {
        return connectionOnceView
    }


    /**
     * 监听连接
     */
    fun watchConnection() {
        // Each reply is posted to the main thread before it is handled, because
        // handleConnectionMessage ends in LiveData.setValue, which must run on the main thread. An
        // error is only logged and changes no state.
        moduleServer.invokeAsync(watchConnectionModule.param.toCallParam(),
            watchConnectionModule.reply.toCallback { message, e ->
                if (e == null) {
                    Executor.instance.postToMain {
                        handleConnectionMessage(message!!)
                    }
                } else {
                    RsLog.logDefault("watchPoincareConnection moduleError $e")
                }

            })
    }


    // Updates the connection fields according to the message subtype, then publishes the message.
    // CapacityError and any unmatched subtype change no field but are still published.
    private fun handleConnectionMessage(it: PoincareConnectionMessage) {
        RsLog.logConnection("-------onConnectionMessage $it")
        if (it is PoincareConnectionMessage.Connect) {
            connected = true
            systemInfo = it.systemInfo
        } else if (it is PoincareConnectionMessage.Disconnect) {
            connected = false
            systemInfo = null
        } else if (it is PoincareConnectionMessage.Capacity) {
            // Stored so it reflects the last Capacity message; it stays -1 until one arrives.
            capacity = it.capacity
            // Branch order matters. A connectToWLAN state sets true even when deviceWifiState is
            // notConnected. Any combination matching neither branch leaves the NetWorkUtil setting
            // as it was.
            when {
                //切换局域网了
                it.deviceWifiInfo.deviceWifiToWlanState == PoincareDeviceWifiToWlanState.connectToWLAN -> {
                    NetWorkUtil.setReleaseBuild(true)
                }
                //断开了wifi
                it.deviceWifiInfo.deviceWifiToWlanState == PoincareDeviceWifiToWlanState.canNotToWLAN||
                        it.deviceWifiInfo.deviceWifiToWlanState == PoincareDeviceWifiToWlanState.needVerify||
                        (it.deviceWifiInfo.deviceWifiState == PoincareDeviceWifiState.notConnected||
                                it.deviceWifiInfo.deviceWifiState == PoincareDeviceWifiState.connectError)->{
                    NetWorkUtil.setReleaseBuild(false)
                }
            }
        } else if (it is PoincareConnectionMessage.CapacityError) {
        }
        // Published after the fields above are updated, so an observer calling isConnected or
        // getSystemInfo from its callback sees the new values.
        getConnectionMessageLive().setValue(it)
    }

    fun getConnectionMessageView(): LiveData<PoincareConnectionMessage> {
        return connectionLiveDataView
    }

    /**
     * 获取相机SystemInfo
     */
    fun getSystemInfo(): PoincareConnectionMessage.SystemInfo? {
        return systemInfo
    }

    // Property form of getSystemInfo, reading the same field.
    val systemInfo2: PoincareConnectionMessage.SystemInfo? get() = systemInfo


    /**
     * 断开相机
     */
    fun disconnect() {
        // Sets the NetWorkUtil flag to true before the request is sent. The disconnect reply
        // itself is ignored, so connected changes only when a Disconnect message arrives through
        // watchConnection.
        NetWorkUtil.setReleaseBuild(true)
        moduleServer.invokeAsync(disconnectModule.param.toCallParam(),
            disconnectModule.reply.toCallback {

            })
    }

    /**
     * 获取后台的连接状态
     */
    fun getConnection() {
        // Unlike watchConnection, the reply bypasses handleConnectionMessage. It goes only to the
        // one-shot live data and leaves connected and systemInfo untouched.
        moduleServer.invokeAsync(getConnectionModule.param.toCallParam(),
            getConnectionModule.reply.toCallback { message, e ->
                if (e == null) {
                    Executor.instance.postToMain {
                        getConnectionMessageOnceView().setValue(message!!)
                    }
                } else {
                    RsLog.logDefault("getPoincareConnection moduleError $e")
                }

            })
    }

    /**
     * 获取当前wifi的信息
     */
    fun getWifiInfo():PoincareDeviceWifiInfo{
        // Blocks the caller until the module returns the value typed by deviceWifiInfoModule's
        // SyncResponse.
        return moduleServer.invokeSync(deviceWifiInfoModule.param.toCallParam(),deviceWifiInfoModule.reply)
    }
    /**
     * 同步数据
     */
    fun checkSyncFlag():Boolean{
        // Reads productRawDataSupportModule synchronously, but with a fresh SyncResponse of
        // Boolean rather than the def's nullable reply, so the result is typed non-null.
        return moduleServer.invokeSync(productRawDataSupportModule.param.toCallParam(),SyncResponse<Boolean>())
    }
    /**
     * 获取下载
     */
    private fun getDownloadLiveData(): SingleLiveData<PoincareDownloadMessage> {
        return downloadLiveData
    }
    // Publishes the message as is, null included, with no scan id filter and no flag changes,
    // unlike handleShootMessage.
    internal fun handleDownloadMessage(it: PoincareDownloadMessage?) {
        getDownloadLiveData().setValue(it)

    }
    @WorkerThread
    @Throws(Throwable::class)
    fun checkFileExists(fileName: String):Boolean{
        return moduleServer.invokeSync(deleteLogFileModule.param.call(fileName),deleteLogFileModule.reply)

    }

    /**
     *
     * 从设备下载文件,需要在工作线程调用
     */
    @WorkerThread
    @Throws(Throwable::class)
    fun downloadFileSync(fileName: String,savePath:String):Boolean{
        // Blocks until downloadLogFileModule reports, passing fileName as the first argument and
        // savePath as the second; the Boolean is the module's result.
        return moduleServer.invokeSync(downloadLogFileModule.param.call(fileName,savePath),downloadLogFileModule.reply)
    }

    /**
     * 点云缓存转换为ply文件
     */
    fun convertPointCloudBufferToPly(pointcloudBufferPath: String, plyFilePath: String): Int {
        // Synchronous call that passes pointcloudBufferPath first and plyFilePath second and
        // returns the module's Int unchanged.
        return moduleServer.invokeSync(syncConvertPointCloudToPlyModule.param.call(pointcloudBufferPath, plyFilePath), SyncResponse<Int>())
    }
    /**
     * 开始拍摄
     */
    fun startShoot(scanId: String,
                   shouldShootWarnState: Boolean,
                   uploadDamp: Int,
                   trajectoryBufferSavePath: String,
                   uploadTokenUrl: String,
                   uploadReportURL: String,
                   uploadDbVersion: String,
                   caType: PoincareCAType,
                   pointcloudBufferSavePath: String,
                   metaJsonStr: String,
                   structureJsonSavePath: String,
                   productIndexJsonSavePath: String,
                   productFilesSaveDir: String) {
        // Runs before the shoot request is sent, on the calling thread.
        FileUtils2.launchAutoCleanTrash()
        RsLog.logDefault(
            "PoincareDeviceVModel startShoot ${scanId} ${shouldShootWarnState} ${trajectoryBufferSavePath}"
        )
        // Recorded before the request goes out, so cancelShoot targets this scan even if no reply
        // has arrived yet.
        currentScanId = scanId
        // The thirteen arguments are passed positionally to PoincareShootParam in their declared
        // order. Reordering either list would swap same-typed strings without a compile error.
        moduleServer.invokeAsync(startShootModule.param.call(PoincareShootParam(scanId, shouldShootWarnState,
            uploadDamp, trajectoryBufferSavePath, uploadTokenUrl, uploadReportURL, uploadDbVersion, caType, pointcloudBufferSavePath, metaJsonStr, structureJsonSavePath,productIndexJsonSavePath,productFilesSaveDir)),
            startShootModule.reply.toCallback { openFileMessage, e ->
                if (e == null) {
                    // Posted to main because handleShootMessage changes the shoot flags and
                    // publishes the message. On error the reply is only logged and the flags stay
                    // as they were.
                    Executor.instance.postToMain {
                        handleShootMessage(openFileMessage)
                    }
                } else {
                    RsLog.logDefault("startPoincareShoot moduleError $e")
                }
            })
    }

    // shootLiveDataView lazily resolves to the same SingleLiveData that handleShootMessage writes
    // to.
    fun getShootMessageView(): LiveData<PoincareShootMessage> {
        return shootLiveDataView
    }

    // Empty until startShoot or resumeShoot sets it; cancelShoot sends whatever value it holds.
    private var currentScanId = ""
    fun getCurrentScanId() = currentScanId

    // Maps each shoot message subtype to a fixed set of flag values, then publishes the message.
    // All of this runs only for registered ids.
    private fun handleShootMessage(openFileMessage: PoincareShootMessage?) {
        // A null message returns here too: its id is null, and scanIds holds only non-null
        // strings, so the check fails.
        if (openFileMessage?.id !in scanIds) {
            return
        }
        // For example, ShootInitStart marks initialising, Shooting clears it, and ShootFinishing
        // adds finishing. ShootInitFailed, ShootFailed and ShootFinished clear all four flags.
        if (openFileMessage is PoincareShootMessage.ShootInitStart){
            shooting = true
            finishing = false
            shootInitializing = true
            resuming = false
        }else if (openFileMessage is PoincareShootMessage.ShootInitFailed){
            shooting = false
            finishing = false
            shootInitializing = false
            resuming = false

        }else if (openFileMessage is PoincareShootMessage.Shooting ){
            shooting = true
            finishing = false
            shootInitializing = false
            resuming = false
        }else if (openFileMessage is PoincareShootMessage.ShootProgress ){
        }else if (openFileMessage is PoincareShootMessage.ShootFinishing ){
            shooting = true
            finishing = true
            shootInitializing = false
            resuming = false
        }else if (openFileMessage is PoincareShootMessage.ShootFailed ){
            shooting = false
            finishing = false
            shootInitializing = false
            resuming = false

        }else if (openFileMessage is PoincareShootMessage.ShootFinished ){
            shooting = false
            finishing = false
            shootInitializing = false
            resuming = false
        }else if (openFileMessage is PoincareShootMessage.ShootResumeStart){
            // The resume branches never touch shootInitializing, so it keeps whatever the last
            // non-resume message set. ShootResumeFail and ShootResumeSuccess clear the other three
            // flags.
            shooting = true
            finishing = false
            resuming = true
        }else if (openFileMessage is PoincareShootMessage.ShootResuming){
            shooting = true
            finishing = false
            resuming = true

        }else if (openFileMessage is PoincareShootMessage.ShootResumeFail ){
            shooting = false
            finishing = false
            resuming = false

        }else if (openFileMessage is PoincareShootMessage.ShootResumeSuccess ){
            shooting = false
            finishing = false
            resuming = false
        }
        // Reached for every registered message, including ShootProgress and any subtype not
        // matched above, which change no flag.
        getShootOnceLiveData().setValue(openFileMessage)
    }

    // Backing instance for the shoot stream; getShootOnceLiveData and shootLiveDataView both
    // resolve to it.
    @get:JvmName("shootOnceLiveDataValue")
    private val shootOnceLiveData by lazy { SingleLiveData<PoincareShootMessage>() }
    private val shootLiveDataView by lazy { getShootOnceLiveData() }
    // Backing instance for the download stream; downloadLiveDataView and getDownloadLiveData both
    // resolve to it.
    @get:JvmName("downloadLiveDataValue")
    private val downloadLiveData by lazy { SingleLiveData<PoincareDownloadMessage>() }
    private val downloadLiveDataView by lazy { getDownloadLiveData() }

    private fun getShootOnceLiveData(): SingleLiveData<PoincareShootMessage> {
        return shootOnceLiveData
    }


    /**
     * 取消
     */
    fun cancelShoot(){
        // Sends currentScanId, which is the id from the latest startShoot or resumeShoot, or an
        // empty string if neither ran. The reply is ignored.
        moduleServer.invokeAsync(cancelShootModule.param.call(currentScanId),cancelShootModule.reply.toCallback{
        })
    }



    /**
     * 恢复拍摄接口
     */
    fun resumeShoot(resumeShootParam: ResumeShootParam) {
        RsLog.logDefault(
            "恢复拍摄 ${resumeShootParam}"
        )
        // The id and resuming are set on the calling thread before the request, so isResuming
        // reports true immediately, before any reply.
        currentScanId = resumeShootParam.shootParam.id
        resuming = true
        moduleServer.invokeAsync(resumeShootModule.param.call(resumeShootParam),
            resumeShootModule.reply.toCallback { openFileMessage: PoincareShootMessage?, e ->
                if (e == null) {
                    Executor.instance.postToMain {
                        handleShootMessage(openFileMessage)
                    }
                } else {
                    // Cleared here because on error no shoot message will arrive to reset it.
                    // Like the success path, this is posted to main.
                    Executor.instance.postToMain {
                        resuming = false
                    }
                    RsLog.logDefault(
                        "resumeShoot moduleError $e"
                    )
                }
            })
    }


    /**
     * 需要在连接之后才有capacity
     */
    private var capacity = -1

    // Blocks for the String that deviceNameModule returns, read with a fresh non-null SyncResponse
    // of String.
    fun fetchSyncString():String{
        return moduleServer.invokeSync(deviceNameModule.param.toCallParam(), SyncResponse<String>())
    }
    fun requestUpdatePackage(packageFilePath: String,function:(success: Boolean, isCheckBasePackageVersionMd5Fail: Boolean, errorCode: Int, progress: Int, error: RsException?)->Unit) {
        // function runs only when success, the MD5 flag, errorCode and progress are all non-null.
        // error is passed through even if null, and the last callback argument is discarded.
        moduleServer.invokeAsync(requestUpdatePackageModule.param.call(packageFilePath),
                requestUpdatePackageModule.reply.toCallback { success, isCheckBasePackageVersionMd5Fail, errorCode, progress, error, _ ->
                    if (success != null && isCheckBasePackageVersionMd5Fail != null && errorCode != null && progress != null) {
                        function(success, isCheckBasePackageVersionMd5Fail, errorCode, progress, error)
                    }
                })
    }
    fun rebootDevice() {
        moduleServer.invokeAsync(rebootDeviceModule.param.toCallParam(),
            rebootDeviceModule.reply.toCallback { })
    }
    /**
     * 获取系统rpkg包版本
     */

    fun requestSystemRpkgList(function:(DeviceApiJsonResponse)->Unit) {
        // A null reply is dropped, so function only ever receives a non-null response. The second
        // callback argument is ignored. The single-response calls below follow the same rule.
        moduleServer.invokeAsync(requestSystemRpkgListModule.param.toCallParam(),
            requestSystemRpkgListModule.reply.toCallback { response, _ ->
                response?.let(function)
            })
    }

    /**
     * 获取log
     */
    @WorkerThread
    @Throws(Throwable::class)
    fun fetchSyncText(): String {
        // Blocks for the String from requestSystemLogListModule. The annotations mark it for
        // worker threads and declare Throwable for Java callers.
        return moduleServer.invokeSync(requestSystemLogListModule.param.toCallParam(), requestSystemLogListModule.reply)
    }
    //获取rawdata产品接口
    suspend fun checkAndDownloadAllProductFiles(scanId:String,productIndexJsonSavePath:String,productFilesSaveDir:String,function:(success: Boolean, isCheckBasePackageVersionMd5Fail: Boolean, errorCode: Int, progress: Int, error: RsException?) -> Unit) {
        // Same forwarding rule as requestUpdatePackage. The three strings go to the module in the
        // order scanId, productIndexJsonSavePath, productFilesSaveDir.
        moduleServer.invokeAsync(checkAndDownloadAllProductFilesModule.param.call(scanId,productIndexJsonSavePath,productFilesSaveDir), checkAndDownloadAllProductFilesModule.reply.toCallback { success, isCheckBasePackageVersionMd5Fail, errorCode, progress, error, _ ->
            if (success != null && isCheckBasePackageVersionMd5Fail != null && errorCode != null && progress != null) {
                function(success, isCheckBasePackageVersionMd5Fail, errorCode, progress, error)
            }
        })
    }
    fun fetchDeviceStorageInfo(function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(fetchDeviceStorageInfoModule.param.toCallParam(),
            fetchDeviceStorageInfoModule.reply.toCallback { response, _ ->
                response?.let(function)
            })
    }
    // Fire-and-forget call: both reply values are discarded, as in stopCloseUp and the other empty
    // callbacks.
    fun takeCloseUpPhoto(savePath: String) {
        moduleServer.invokeAsync(takeCloseUpPhotoModule.param.call(savePath),
            takeCloseUpPhotoModule.reply.toCallback { _, _ -> })
    }

    // onMessage runs on whatever thread the module calls back on, with no post to main, and only
    // for a non-null message.
    fun startCloseUp(previewPath: String, onMessage:(message:PoincareOtherMessage) -> Unit) {
        moduleServer.invokeAsync(startCloseUpModule.param.call(previewPath),
            startCloseUpModule.reply.toCallback { message, _ ->
                message?.let(onMessage)
            })
    }
    fun stopCloseUp() {
        moduleServer.invokeAsync(stopCloseUpModule.param.toCallParam(),
            stopCloseUpModule.reply.toCallback { _, _ -> })
    }
    fun setHandleCloseupPhotoStateResultCallback(onMessage:(message:PoincareOtherMessage) -> Unit) {
        moduleServer.invokeAsync(setCloseupPhotoStateCallbackModule.param.toCallParam(),
            setCloseupPhotoStateCallbackModule.reply.toCallback { message, _ ->
                message?.let(onMessage)
            })
    }
    fun stopListenHandleCloseupPhotoStateResult() {
        moduleServer.invokeAsync(stopListenCloseupPhotoStateModule.param.toCallParam(),
            stopListenCloseupPhotoStateModule.reply.toCallback { _, _ -> })
    }
    fun syncClientCloseupInfo(scanId: String, closeupSavePathDir: String, downloadedHandleCloseupList: List<String>) {
        moduleServer.invokeAsync(syncClientCloseupInfoModule.param.call(scanId, closeupSavePathDir, downloadedHandleCloseupList),
            syncClientCloseupInfoModule.reply.toCallback { _, _ -> })
    }
    // The module replies with a String, which is wrapped in a new DeviceApiJsonResponse before
    // reaching function; a null string is skipped. checkHandleCloseupPhotoSync does the same.
    fun syncHandleCloseupPhotoCallBack(scanId: String, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(syncCloseupPhotoCallbackModule.param.call(scanId),
            syncCloseupPhotoCallbackModule.reply.toCallback { response, _ ->
                response?.let { function(DeviceApiJsonResponse(it)) }
            })
    }
    fun checkHandleCloseupPhotoSync(scanId: String, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(checkCloseupPhotoSyncModule.param.call(scanId),
            checkCloseupPhotoSyncModule.reply.toCallback { response, _ ->
                response?.let { function(DeviceApiJsonResponse(it)) }
            })
    }
    // Call this with a scan's id before its shoot replies arrive, or handleShootMessage drops
    // them. Adding the same id twice stores it twice.
    fun addScanId(scanId:String){
        this.scanIds.add(scanId)
    }
    fun requestSetUpdateUrl(url:String, headers:Map<String, String>, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(requestSetUpdateUrlModule.param.call(url,headers),
            requestSetUpdateUrlModule.reply.toCallback { response, _ ->
                response?.let(function)
            })
    }
    fun requestDeviceScanRemove(scanId:String, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(requestDeviceScanRemoveModule.param.call(scanId),
            requestDeviceScanRemoveModule.reply.toCallback { response, _ ->
                response?.let(function)
            })
    }
    /**
     * 开始断续传操作
     */
    fun requestResumeScanUpload(scanId:String, uploadTokenUrl:String, uploadReportUrl:String, uploadDbVersion:String, function:(DeviceApiJsonResponse)->Unit) {
        // The four strings are passed to Param4 in the order scanId, uploadTokenUrl,
        // uploadReportUrl, uploadDbVersion.
        moduleServer.invokeAsync(requestResumeScanUploadModule.param.call(scanId,uploadTokenUrl,uploadReportUrl,uploadDbVersion),
            requestResumeScanUploadModule.reply.toCallback { response, _ ->
                response?.let(function)
            })
    }
    fun addPointControl(pointControlModel: PointControlModel, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(addPointControlModule.param.call(pointControlModel),
            addPointControlModule.reply.toCallback { response, _ ->
                response?.let(function)
            })
    }
    fun downloadScanCloudPreview(scanId: String, scanCloudPreviewSavePath: String, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(downloadScanCloudPreviewModule.param.call(scanId, scanCloudPreviewSavePath),
            downloadScanCloudPreviewModule.reply.toCallback { response, _ ->
                response?.let(function)
            })
    }

    /**
     * 监听点云数据
     */
    fun watchPointCloudData(block: (String, ByteArray, AbstractList<Float>) -> Unit) {
        // block runs only when id, buffer and bounds are all non-null. The last callback argument
        // is ignored, so an error reply reaches neither block nor the log.
        moduleServer.invokeAsync(watchPointCloudModule.param.toCallParam(),
            watchPointCloudModule.reply.toCallback { id, buffer, bounds, _ ->
                if (id != null && buffer != null && bounds != null) {
                    block(id, buffer, bounds)
                }
            }
        )
    }


    /**
     * 监听轨迹数据
     */
    fun watchTrajectoryData(block: (String, ByteArray, Long) -> Unit) {
        // Same all-non-null rule as watchPointCloudData, applied to the id, the buffer and the
        // Long value.
        moduleServer.invokeAsync(
            watchTrajectoryModule.param.toCallParam(),
            watchTrajectoryModule.reply.toCallback { id, buffer, value, _ ->
                if (id != null && buffer != null && value != null) {
                    block(id, buffer, value)
                }
            }
        )
    }
}
