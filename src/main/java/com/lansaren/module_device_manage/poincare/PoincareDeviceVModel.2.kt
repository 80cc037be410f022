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
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.model.PoincareShootMessage
import com.lansaren.android.model.PoincareShootParam
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ResumeShootParam
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.SyncResponse
import com.lansaren.android.structure.livedata.SingleLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.NetWorkUtil
import java.util.AbstractList

class PoincareDeviceVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    private val moduleServer by lazy { createModuleServer(moduleScope) }
    /**
     * 连接状态的消息，只要连接上
     */
    private val connectionLiveData by lazy {
        MutableLiveData<PoincareConnectionMessage>()
    }
    /**
     * Resolves to the same instance as connectionLiveData, so observers of the view see every
     * value posted to it.
     */
    private val connectionLiveDataView by lazy {
        getConnectionMessageLive()
    }
    private val connectionOnceLiveData by lazy {
        SingleLiveData<PoincareConnectionMessage>()
    }
    /**
     * Same instance as connectionOnceLiveData. getConnectionMessageOnce and
     * getConnectionMessageOnceView return one object.
     */
    private val connectionOnceView by lazy {
        getConnectionMessageOnce()
    }
    private var connected = false
    fun getIsConnected() = connected
    private var systemInfo: PoincareConnectionMessage.SystemInfo? = null


    /**
     * Duplicates are allowed and entries are never removed here, so a registered id keeps passing
     * the filter for the life of this view model.
     */
    private var scanIds = mutableListOf<String>()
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
        moduleServer.invokeAsync(connectionModule.method.toCallParam(),
            connectionModule.module.toCallback { message, e ->
                if (e == null) {
                    // Posted to the main thread, so connected, systemInfo, capacity and the live
                    // data only change there. message!! relies on the module delivering a non-null
                    // message whenever e is null.
                    Executor.instance.postToMain {
                        handleConnectionMessage(message!!)
                    }
                } else {
                    RsLog.logDefault("watchPoincareConnection moduleError $e")
                }

            })
    }


    private fun handleConnectionMessage(it: PoincareConnectionMessage) {
        RsLog.logConnection("-------onConnectionMessage $it")
        // connected and systemInfo change only on Connect and Disconnect. Other message types
        // leave them as they were.
        if (it is PoincareConnectionMessage.Connect) {
            connected = true
            systemInfo = it.systemInfo
        } else if (it is PoincareConnectionMessage.Disconnect) {
            connected = false
            systemInfo = null
        } else if (it is PoincareConnectionMessage.Capacity) {
            // capacity starts at -1 and holds its last value after a Disconnect, because nothing
            // here resets it.
            capacity = it.capacity
            // Only these device Wi-Fi states switch setReleaseBuild. Any other combination leaves
            // the previous setting in place.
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
        // Every message, including CapacityError and unmatched types, is forwarded after the state
        // above is updated.
        getConnectionMessageLive().q(it)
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


    /**
     * 断开相机
     */
    fun disconnect() {
        // Set before asking the device to disconnect, which gives the same setting as the
        // connectToWLAN case.
        NetWorkUtil.setReleaseBuild(true)
        moduleServer.invokeAsync(disconnectModule.method.toCallParam(),
            disconnectModule.module.toSimpleCallback {

            })
    }

    /**
     * 获取后台的连接状态
     */
    fun getConnection() {
        moduleServer.invokeAsync(getConnectionModule.method.toCallParam(),
            getConnectionModule.module.toCallback { message, e ->
                if (e == null) {
                    Executor.instance.postToMain {
                        // This one-time answer goes to the one-shot live data, kept apart from the
                        // continuous stream fed by watchConnection.
                        getConnectionMessageOnceView().q(message!!)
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
        // Synchronous call that returns the module's answer directly, unlike the invokeAsync calls
        // around it.
        return moduleServer.invokeSync(deviceWifiInfoModule.method.toCallParam(),deviceWifiInfoModule.module)
    }
    /**
     * 同步数据
     */
    fun checkSyncFlag():Boolean{
        return moduleServer.invokeSync(productRawDataSupportModule.method.toCallParam(),SyncResponse<Boolean>())
    }
    /**
     * 获取下载
     */
    private fun getDownloadLiveData(): SingleLiveData<PoincareDownloadMessage> {
        return downloadLiveData
    }
    private fun handleDownloadMessage(it: PoincareDownloadMessage) {
        getDownloadLiveData().q(it)

    }
    @WorkerThread
    @Throws(Throwable::class)
    fun checkFileExists(fileName: String):Boolean{
        // Synchronous and annotated for worker threads. Throwable from the module propagates to
        // the caller.
        return moduleServer.invokeSync(deleteLogFileModule.method.toCallParam(fileName),deleteLogFileModule.module)

    }

    /**
     *
     * 从设备下载文件,需要在工作线程调用
     */
    @WorkerThread
    @Throws(Throwable::class)
    fun downloadFileSync(fileName: String,savePath:String):Boolean{
        // Synchronous. It must run off the main thread, and it throws whatever the module raises.
        return moduleServer.invokeSync(downloadLogFileModule.method.toCallParam(fileName,savePath),downloadLogFileModule.module)
    }

    /**
     * 点云缓存转换为ply文件
     */
    fun convertPointCloudBufferToPly(pointcloudBufferPath: String, plyFilePath: String): Int {
        // Synchronous. The Int returned by the module is passed back unchanged.
        return moduleServer.invokeSync(convertPointCloudBufferToPlyModule.method.toCallParam(pointcloudBufferPath, plyFilePath), SyncResponse<Int>())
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
        FileUtils2.instance.launchAutoCleanTrash()
        RsLog.logDefault(
            "PoincareDeviceVModel startShoot ${scanId} ${shouldShootWarnState} ${trajectoryBufferSavePath}"
        )
        // startShoot does not register scanId. addScanId must be called for it first, or every
        // message of this scan is filtered out in handleShootMessage. currentScanId is also what
        // cancelShoot sends.
        currentScanId = scanId
        moduleServer.invokeAsync(startShootModule.method.toCallParam(PoincareShootParam(scanId, shouldShootWarnState,
            uploadDamp, trajectoryBufferSavePath, uploadTokenUrl, uploadReportURL, uploadDbVersion, caType, pointcloudBufferSavePath, metaJsonStr, structureJsonSavePath,productIndexJsonSavePath,productFilesSaveDir)),
            startShootModule.module.toCallback { openFileMessage, e ->
                if (e == null) {
                    Executor.instance.postToMain {
                        handleShootMessage(openFileMessage)
                    }
                } else {
                    RsLog.logDefault("startPoincareShoot moduleError $e")
                }
            })
    }

    fun getShootMessageView(): LiveData<PoincareShootMessage> {
        return shootLiveDataView
    }

    /**
     * Stays empty until startShoot or resumeShoot runs. cancelShoot called before then sends an
     * empty id.
     */
    private var currentScanId = ""
    fun getCurrentScanId() = currentScanId

    private fun handleShootMessage(openFileMessage: PoincareShootMessage?) {
        // Only messages whose id was registered through addScanId get past this check. A null
        // message is dropped too, because null is never in scanIds. Dropped messages change no
        // flag and reach no observer.
        if (openFileMessage?.id !in scanIds) {
            return
        }
        // Each branch sets the shooting, finishing, shootInitializing and resuming flags together
        // as one state. ShootProgress deliberately leaves all four unchanged.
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
        // Only messages that passed the id check at the top are forwarded to observers.
        getShootOnceLiveData().q(openFileMessage)
    }

    private val shootOnceLiveData by lazy { SingleLiveData<PoincareShootMessage>() }
    /**
     * Same instance as shootOnceLiveData.
     */
    private val shootLiveDataView by lazy { getShootOnceLiveData() }
    private val downloadLiveData by lazy { SingleLiveData<PoincareDownloadMessage>() }
    private val downloadLiveDataView by lazy { getDownloadLiveData() }

    private fun getShootOnceLiveData(): SingleLiveData<PoincareShootMessage> {
        return shootOnceLiveData
    }


    /**
     * 取消
     */
    fun cancelShoot(){
        // Cancels whichever scan was started or resumed last, not a scan passed by the caller.
        moduleServer.invokeAsync(cancelShootModule.method.toCallParam(currentScanId),cancelShootModule.module.toSimpleCallback{
        })
    }



    /**
     * 恢复拍摄接口
     */
    fun resumeShoot(resumeShootParam: ResumeShootParam) {
        RsLog.logDefault(
            "恢复拍摄 ${resumeShootParam}"
        )
        // The resumed scan becomes the current one, so cancelShoot targets it from now on.
        currentScanId = resumeShootParam.shootParam.id
        // Set before the async call so isResuming reports true while waiting for the first
        // message.
        resuming = true
        moduleServer.invokeAsync(resumeShootModule.method.toCallParam(resumeShootParam),
            resumeShootModule.module.toCallback { openFileMessage: PoincareShootMessage?, e ->
                if (e == null) {
                    Executor.instance.postToMain {
                        handleShootMessage(openFileMessage)
                    }
                } else {
                    // Cleared here because on error no shoot message will arrive to reset it.
                    // Unlike the success path, this runs on the callback thread rather than being
                    // posted to main.
                    resuming = false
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

    fun fetchSyncString():String{
        return moduleServer.invokeSync(deviceNameModule.method.toCallParam(), SyncResponse<String>())
    }
    fun requestUpdatePackage(packageFilePath: String,function:(success: Boolean, isCheckBasePackageVersionMd5Fail: Boolean, errorCode: Int, progress: Int, error: RsException?)->Unit) {
        moduleServer.invokeAsync(requestUpdatePackageModule.method.toCallParam(packageFilePath),
                requestUpdatePackageModule.module.toCallback { success, isCheckBasePackageVersionMd5Fail, errorCode, progress, error, _ ->
                    if (success != null && isCheckBasePackageVersionMd5Fail != null && errorCode != null && progress != null) {
                        function(success, isCheckBasePackageVersionMd5Fail, errorCode, progress, error)
                    }
                })
    }
    fun rebootDevice() {
        moduleServer.invokeAsync(rebootDeviceModule.method.toCallParam(),
            rebootDeviceModule.module.toSimpleCallback { })
    }
    /**
     * 获取系统rpkg包版本
     */

    fun requestSystemRpkgList(function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(requestSystemRpkgListModule.method.toCallParam(),
            requestSystemRpkgListModule.module.toCallback { response, _ ->
                response?.let(function)
            })
    }

    /**
     * 获取log
     */
    @WorkerThread
    @Throws(Throwable::class)
    fun fetchSyncText(): String {
        return moduleServer.invokeSync(requestSystemLogListModule.method.toCallParam(), requestSystemLogListModule.module)
    }
    //获取rawdata产品接口
    suspend fun checkAndDownloadAllProductFiles(scanId:String,productIndexJsonSavePath:String,productFilesSaveDir:String,function:(success: Boolean, isCheckBasePackageVersionMd5Fail: Boolean, errorCode: Int, progress: Int, error: RsException?) -> Unit) {
        // Same filtering as requestUpdatePackage: an update needs all four values non-null.
        // function is called on the callback thread.
        moduleServer.invokeAsync(checkAndDownloadAllProductFilesModule.method.toCallParam(scanId,productIndexJsonSavePath,productFilesSaveDir), checkAndDownloadAllProductFilesModule.module.toCallback { success, isCheckBasePackageVersionMd5Fail, errorCode, progress, error, _ ->
            if (success != null && isCheckBasePackageVersionMd5Fail != null && errorCode != null && progress != null) {
                function(success, isCheckBasePackageVersionMd5Fail, errorCode, progress, error)
            }
        })
    }
    fun fetchDeviceStorageInfo(function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(fetchDeviceStorageInfoModule.method.toCallParam(),
            fetchDeviceStorageInfoModule.module.toCallback { response, _ ->
                response?.let(function)
            })
    }
    fun takeCloseUpPhoto(savePath: String) {
        moduleServer.invokeAsync(takeCloseUpPhotoModule.method.toCallParam(savePath),
            takeCloseUpPhotoModule.module.toSimpleCallback { })
    }

    fun startCloseUp(previewPath: String, onMessage:(message:PoincareOtherMessage) -> Unit) {
        moduleServer.invokeAsync(startCloseUpModule.method.toCallParam(previewPath),
            startCloseUpModule.module.toCallback { message, _ ->
                message?.let(onMessage)
            })
    }
    fun stopCloseUp() {
        moduleServer.invokeAsync(stopCloseUpModule.method.toCallParam(),
            stopCloseUpModule.module.toSimpleCallback { })
    }
    fun setHandleCloseupPhotoStateResultCallback(onMessage:(message:PoincareOtherMessage) -> Unit) {
        moduleServer.invokeAsync(setHandleCloseupPhotoStateResultCallbackModule.method.toCallParam(),
            setHandleCloseupPhotoStateResultCallbackModule.module.toCallback { message, _ ->
                message?.let(onMessage)
            })
    }
    fun stopListenHandleCloseupPhotoStateResult() {
        moduleServer.invokeAsync(stopListenHandleCloseupPhotoStateResultModule.method.toCallParam(),
            stopListenHandleCloseupPhotoStateResultModule.module.toCallback { _, _ -> })
    }
    fun syncClientCloseupInfo(scanId: String, closeupSavePathDir: String, downloadedHandleCloseupList: List<String>) {
        moduleServer.invokeAsync(syncClientCloseupInfoModule.method.toCallParam(scanId, closeupSavePathDir, downloadedHandleCloseupList),
            syncClientCloseupInfoModule.module.toCallback { _, _ -> })
    }
    fun syncHandleCloseupPhotoCallBack(scanId: String, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(syncHandleCloseupPhotoCallBackModule.method.toCallParam(scanId),
            syncHandleCloseupPhotoCallBackModule.module.toCallback { response, _ ->
                response?.let(function)
            })
    }
    fun checkHandleCloseupPhotoSync(scanId: String, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(checkHandleCloseupPhotoSyncModule.method.toCallParam(scanId),
            checkHandleCloseupPhotoSyncModule.module.toCallback { response, _ ->
                response?.let(function)
            })
    }
    /**
     * Must be called before startShoot or resumeShoot for the scan's messages to be handled.
     */
    fun addScanId(scanId:String){
        this.scanIds.add(scanId)
    }
    fun requestSetUpdateUrl(url:String, headers:Map<String, String>, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(requestSetUpdateUrlModule.method.toCallParam(url,headers),
            requestSetUpdateUrlModule.module.toCallback { response, _ ->
                response?.let(function)
            })
    }
    fun requestDeviceScanRemove(scanId:String, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(requestDeviceScanRemoveModule.method.toCallParam(scanId),
            requestDeviceScanRemoveModule.module.toCallback { response, _ ->
                response?.let(function)
            })
    }
    /**
     * 开始断续传操作
     */
    fun requestResumeScanUpload(scanId:String, uploadTokenUrl:String, uploadReportUrl:String, uploadDbVersion:String, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(requestResumeScanUploadModule.method.toCallParam(scanId,uploadTokenUrl,uploadReportUrl,uploadDbVersion),
            requestResumeScanUploadModule.module.toCallback { response, _ ->
                response?.let(function)
            })
    }
    fun addPointControl(pointControlModel: PointControlModel, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(addPointControlModule.method.toCallParam(pointControlModel),
            addPointControlModule.module.toCallback { response, _ ->
                response?.let(function)
            })
    }
    fun downloadScanCloudPreview(scanId: String, scanCloudPreviewSavePath: String, function:(DeviceApiJsonResponse)->Unit) {
        moduleServer.invokeAsync(downloadScanCloudPreviewModule.method.toCallParam(scanId, scanCloudPreviewSavePath),
            downloadScanCloudPreviewModule.module.toCallback { response, _ ->
                response?.let(function)
            })
    }

    /**
     * 监听点云数据
     */
    fun watchPointCloudData(block: (String, ByteArray, AbstractList<Float>) -> Unit) {
        moduleServer.invokeAsync(watchPointCloudModule.method.toCallParam(),
            watchPointCloudModule.module.toCallback { id, buffer, bounds, _ ->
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
        moduleServer.invokeAsync(
            watchTrajectoryModule.method.toCallParam(),
            watchTrajectoryModule.module.toCallback { id, buffer, value, _ ->
                if (id != null && buffer != null && value != null) {
                    block(id, buffer, value)
                }
            }
        )
    }
}
