/*
 * Exposes Poincare device operations as named @Method entry points on a module. Each entry point
 * forwards to the PoincareManager singleton and sends results back through a ModuleCallback.
 * Request-style calls reply once, usually wrapping the manager's (result, error) pair in a
 * DeviceApiJsonResponse. Streaming calls (shooting, downloads, close-up, connection, point cloud
 * and trajectory) instead store a listener in a field and register it with PoincareNoticeCenter,
 * so messages reach the callback captured when that listener was built. These listener fields are
 * the class's shared state: onDestroy unregisters whichever are set, and onResume/onPause switch
 * the manager between active and inactive.
 */
package com.lansaren.android.device.poincare

import com.lansaren.android.device.poincare.listener.ConnectionListener
import com.lansaren.android.device.poincare.listener.OtherListener
import com.lansaren.android.device.poincare.listener.PointCloudDataListener
import com.lansaren.android.device.poincare.listener.ShootListener
import com.lansaren.android.device.poincare.listener.TrajectoryDataListener
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareDeviceWifiInfo
import com.lansaren.android.model.PoincareDownloadParam
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.model.PoincareShootMessage
import com.lansaren.android.model.PoincareShootParam
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ResumeShootParam
import com.lansaren.android.model.RsException
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.lansaren.rsdevicecontroller.FloatVector

@Module(name = "PoincareDevice")
class DeviceModule(moduleScope: ModuleScope) : BaseModule(moduleScope){

    /**
     * Replaced on every watchConnection call, unregistering the old one first, so a module holds
     * at most one watching listener.
     */
    private var connectionListener : ConnectionListener? = null
    /**
     * Shared by startShoot and resumeShoot and never set back to null here, so only the first of
     * those calls decides which callback receives shoot messages.
     */
    private var shootListener: ShootListener? = null
    /**
     * Built once by downloadFile and never cleared in this class, so later downloads keep replying
     * through the first download's callback.
     */
    private var otherListener: OtherListener? = null
    private var pointCloudDataListener: PointCloudDataListener? = null
    private var trajectoryDataListener: TrajectoryDataListener? = null
    /**
     * Set by startCloseUp and cleared by stopCloseUp, so each close-up session can bind a fresh
     * callback.
     */
    private var closeUpListener: OtherListener? = null
    /**
     * Set by setHandleCloseupPhotoStateResultCallback and cleared by
     * stopListenHandleCloseupPhotoStateResult.
     */
    private var handleCloseUpListener: OtherListener? = null

    @Method("addPointControl")//添加控制点
    fun addPointControl(pointControlModel:PointControlModel,moduleCallback: ModuleCallback){
        RsLog.logDefault("addPointControl ${pointControlModel.scanId} ${pointControlModel.id}")
        // Replies exactly once, whether the manager reports json, an error, or both, by wrapping
        // the pair in a DeviceApiJsonResponse.
        PoincareManager.instance.addPointControl(pointControlModel){json, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(json, error))
        }
    }

    @Method("cancelShoot")//取消拍摄
    fun cancelShoot(scanId:String,moduleCallback: ModuleCallback){
        RsLog.logDefault("cancelShoot $scanId $this")
        PoincareManager.instance.cancelShoot(scanId)
    }

    @Method("checkAndDownloadAllProductFiles")//检查并下载全部产出文件
    fun checkAndDownloadAllProductFiles(
        scanId:String,
        productIndexJsonSavePath:String,
        productFilesSaveDirPath:String,
        moduleCallback: ModuleCallback){
        RsLog.logDefault("checkAndDownloadAllProductFiles $scanId $productFilesSaveDirPath")
        // The manager's callback carries five values, and each invocation of it becomes one reply
        // with those values passed unwrapped rather than in a DeviceApiJsonResponse.
        PoincareManager.instance.checkAndDownloadAllProductFiles(scanId, productIndexJsonSavePath, productFilesSaveDirPath){ success, index, total, todo, errorMessage ->
            moduleCallback.onReply(null, success, index, total, todo, errorMessage)
        }
    }

    @Method("checkHandleCloseupPhotoSync")//检查特写照片处理同步状态
    fun checkHandleCloseupPhotoSync(scanId: String, moduleCallback: ModuleCallback) {
        // Only result is forwarded; the error argument is dropped, so a failure reaches the caller
        // only as whatever result holds.
        PoincareManager.instance.fetchScanInfo(scanId) { result, error ->
            moduleCallback.onReply(null, result)
        }
    }

    @Method("deleteLogFile") //删除日志文件
    @Throws(Throwable::class)
    fun deleteLogFile(fileName: String): Boolean{
        return PoincareManager.instance.hasFile(fileName)
    }

    @Method("disconnectPoincare")//断开与 APP 的本地连接
    fun disconnectPoincare(moduleCallback: ModuleCallback){
        RsLog.logDefault("disconnectPoincare")
        PoincareManager.instance.disconnect()
        // The empty reply is sent as soon as disconnect() returns and does not wait for any
        // connection message.
        moduleCallback.onReply(null)
    }

    @Method("downloadFile")//下载文件
    fun downloadFile(downloadParam: PoincareDownloadParam, moduleCallback: ModuleCallback){
        RsLog.logDefault("downloadFile $downloadParam")
        // The listener is created and registered only on the first call; later calls skip this
        // block and only start the download.
        if (otherListener == null) {
            otherListener = object : OtherListener {
                override fun onOtherMessage(message: PoincareOtherMessage) {
                    moduleCallback.onReply(null, message)
                }
            }
            PoincareNoticeCenter.instance.registerOtherListener(otherListener!!)
        }
        PoincareManager.instance.downloadFile(downloadParam)
    }

    @Method("downloadLogFile") //下载日志文件
    @Throws(Throwable::class)
    fun downloadLogFile(fileName: String, savePath: String): Boolean {
        return PoincareManager.instance.fetchFile(fileName, savePath)
    }

    @Method("downloadScanCloudPreview")//下载扫描点云预览
    fun downloadScanCloudPreview(
        scanId:String,
        scanCloudPreviewSavePath:String,
        moduleCallback: ModuleCallback){
        RsLog.logDefault("downloadScanCloudPreview $scanId")
        PoincareManager.instance.downloadScanCloudPreview(
            scanId, scanCloudPreviewSavePath
        ) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("fetchDeviceStorageInfo")//请求设备存储信息
    fun fetchDeviceStorageInfo(moduleCallback: ModuleCallback) {
        RsLog.logDefault("fetchDeviceStorageInfo")
        PoincareManager.instance.fetchDeviceStorageInfo { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("getDeviceName")
    fun getDeviceName(): String {
        val name = PoincareManager.instance.getDeviceName()
        RsLog.logDefault("getDeviceName result=${name}")
        return name
    }

    @Method("getDeviceWifiInfo")//获取设备当前Wifi信息
    fun getDeviceWifiInfo(): PoincareDeviceWifiInfo {
        RsLog.logDefault("getDeviceWifiInfo")
        return PoincareManager.instance.getWifiInfo()
    }

    @Method("getIsSupportProductRawData")
    fun getIsSupportProductRawData():Boolean{
        val result = PoincareManager.instance.isDeviceReady()
        RsLog.logDefault("getIsSupportProductRawData result=${result}")
        return result
    }

    @Method("getPoincareConnection")
    fun getPoincareConnection(moduleCallback: ModuleCallback){
        RsLog.logDefault("getPoincareConnection")
        PoincareManager.instance.connect()
        PoincareNoticeCenter.instance.registerConnectionListener(object :
            ConnectionListener {
            override fun onConnectionMessage(message: PoincareConnectionMessage) {
                RsLog.logDefault("poincare getPoincareConnection $message")
                moduleCallback.onReply(null, message)
                // Inside the anonymous object, this is the listener itself, not the module, so the
                // listener unregisters itself right after its first reply.
                PoincareNoticeCenter.instance.unRegisterConnectionListener(this)
            }
        })
    }

    @Method("connectAP")//连接方式AP
    fun connectAp(moduleCallback: ModuleCallback) {

    }

    @Method("connectBluetooth")//连接方式蓝牙
    fun connectBluetooth(moduleCallback: ModuleCallback) {

    }

    override fun onCreate() {
        RsLog.logDefault("deviceModule onCreate $this")
    }

    /**
     * Unregisters every stored listener that is set but leaves the fields non-null; the one-shot
     * listener from getPoincareConnection is not covered.
     */
    override fun onDestroy() {
        RsLog.logDefault("deviceModule onDestroy $this")
        connectionListener?.let { PoincareNoticeCenter.instance.unRegisterConnectionListener(it) }
        shootListener?.let { PoincareNoticeCenter.instance.unRegisterShootListener(it) }
        otherListener?.let { PoincareNoticeCenter.instance.unRegisterOtherListener(it) }
        pointCloudDataListener?.let { PoincareNoticeCenter.instance.unRegisterPointCloudListener(it) }
        trajectoryDataListener?.let { PoincareNoticeCenter.instance.unRegisterTrajectoryListener(it) }
        closeUpListener?.let { PoincareNoticeCenter.instance.unRegisterOtherListener( it) }
        handleCloseUpListener?.let { PoincareNoticeCenter.instance.unRegisterOtherListener( it) }
    }

    override fun onPause() {
        RsLog.logDefault("deviceModule onPause $this")
        // Paired with onResume, which calls active(), so the manager's active state follows the
        // module lifecycle.
        PoincareManager.instance.disActive()
    }

    override fun onResume() {
        RsLog.logDefault("deviceModule onResume $this")
        PoincareManager.instance.active()
    }

    @Method("rebootDevice")//重启设备
    fun rebootDevice(moduleCallback: ModuleCallback){
        RsLog.logDefault("rebootDevice")
        PoincareManager.instance.rebootDevice();
        // The reply confirms only that rebootDevice() returned, not that the device restarted.
        moduleCallback.onReply(null)
    }

    @Method("reqeustDeviceScanUploadState")//请求设备当前扫描文件的上传状态
    fun reqeustDeviceScanUploadState(scanId:String,moduleCallback: ModuleCallback){
        RsLog.logDefault("reqeustDeviceScanUploadState $scanId")
        // Same single-reply shape as the other request calls: the manager's (result, error) pair
        // is wrapped in a DeviceApiJsonResponse.
        PoincareManager.instance.reqeustDeviceScanUploadState(scanId) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestAutoUpdateStatus")//获取自动更新状态
    fun requestAutoUpdateStatus(moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestAutoUpdateStatus")
        PoincareManager.instance.requestAutoUpdateStatus { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestDeviceConnectWifi")
    fun requestDeviceConnectWifi( ssid: String, password: String, moduleCallback: ModuleCallback) {
        // Only the SSID is logged; the password goes only to the manager.
        RsLog.logDefault("requestDeviceConnectWifi $ssid")
        PoincareManager.instance.requestDeviceConnectWifi(ssid, password) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestDeviceScanList")
    fun requestDeviceScanList(moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestDeviceScanList")
        PoincareManager.instance.requestDeviceScanList { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestDeviceScanRemove") // 删除扫描文件
    fun requestDeviceScanRemove(scanId: String, moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestDeviceScanRemove $scanId")
        PoincareManager.instance.requestDeviceScanRemove(scanId) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestFullTrack")//获取扫描轨迹信息
    fun requestFullTrack(scanId: String, moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestFullTrack $scanId")
        PoincareManager.instance.requestFullTrack(scanId) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestPointCloudSlice") //请求获取点云分片文件，json形式返回具体的信息
    fun requestPointCloudSlice(scanId: String, sliceFilename: String, moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestPointCloudSlice $scanId $sliceFilename")
        PoincareManager.instance.requestPointCloudSlice(scanId, sliceFilename) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestPointCloudSliceIndex")
    fun requestPointCloudSliceIndex(scanId: String, layer: String, moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestPointCloudSliceIndex $scanId $layer")
        PoincareManager.instance.requestPointCloudSliceIndex(scanId, layer) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestResumeScanUpload")//继续上传当前扫描文件
    fun requestResumeScanUpload(scanId: String, uploadTokenUrl: String, uploadReportUrl: String, uploadDbVersion: String, moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestResumeScanUpload $scanId $uploadTokenUrl $uploadReportUrl $uploadDbVersion")
        PoincareManager.instance.requestResumeScanUpload(scanId, uploadTokenUrl, uploadReportUrl, uploadDbVersion) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestSetUpdateUrl") //设置更新地址
    fun requestSetUpdateUrl(updateUrl: String, headers : Map<String, String>, moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestSetUpdateUrl $updateUrl")
        PoincareManager.instance.requestSetUpdateUrl(updateUrl, headers) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestSystemLogList")//获取日志文件列表
    @Throws(Throwable::class)
    fun requestSystemLogList(): String {
        return PoincareManager.instance.fetchSystemLogList()
    }

    @Method("requestSystemRpkgList")//获取设备包列表
    fun requestSystemRpkgList(moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestSystemRpkgList")
        PoincareManager.instance.requestSystemRpkgList { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestToConfirmAutoUpdate")//用户确认结果回传
    fun requestToConfirmAutoUpdate( version: String, moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestToConfirmAutoUpdate $version")
        PoincareManager.instance.requestToConfirmAutoUpdate(version) { result, error ->
            moduleCallback.onReply(null, DeviceApiJsonResponse(result, error))
        }
    }

    @Method("requestUpdatePackage")//手工离线更新
    fun requestUpdatePackage(packageFilePath: String, moduleCallback: ModuleCallback) {
        RsLog.logDefault("requestUpdatePackage")
        // Uses the same five-value progress reply as checkAndDownloadAllProductFiles; each manager
        // invocation produces one reply.
        PoincareManager.instance.requestUpdatePackage(packageFilePath) { success, index, total, todo, errorMessage ->
            moduleCallback.onReply(null, success, index, total, todo, errorMessage)
        }
    }

    @Method("resumeShoot")//继续拍摄
    fun resumeShoot(resumeShootParam: ResumeShootParam,moduleCallback: ModuleCallback) {
        RsLog.logDefault("resumeShoot $resumeShootParam $this")
        // Shares the shootListener field with startShoot: if either method already created it, the
        // callback passed here is never used for shoot messages.
        if (shootListener == null) {
            shootListener = object : ShootListener {
                override fun onShootMessage(message: PoincareShootMessage) {
                    moduleCallback.onReply(null, message)
                }
            }
            PoincareNoticeCenter.instance.registerShootListener(shootListener!!)
        }
        PoincareManager.instance.resumeShoot(resumeShootParam)
    }

    @Method("setHandleCloseupPhotoStateResultCallback")//特写照片处理结果回调
    fun setHandleCloseupPhotoStateResultCallback(moduleCallback: ModuleCallback){
        // The listener is only built when the field is empty.
        if (handleCloseUpListener == null) {
            handleCloseUpListener = object : OtherListener {
                override fun onOtherMessage(message: PoincareOtherMessage) {
                    moduleCallback.onReply(null, message)
                }
            }
        }
        // Registration runs on every call, not only when the listener is created, so a repeated
        // call hands the same object to registerOtherListener again.
        handleCloseUpListener?.let { PoincareNoticeCenter.instance.registerOtherListener(it) }
    }

    @Method("startCloseUp")//进入拍摄特写调整界面
    fun startCloseUp(preview: String,moduleCallback: ModuleCallback) {
        // Registered through registerOtherListener, the same channel as downloadFile's and the
        // close-up photo listener. Which messages each of them receives depends on
        // PoincareNoticeCenter, not on this class.
        if (closeUpListener == null) {
            closeUpListener = object : OtherListener {
                override fun onOtherMessage(message: PoincareOtherMessage) {
                    moduleCallback.onReply(null, message)
                }
            }
            PoincareNoticeCenter.instance.registerOtherListener(closeUpListener!!)
        }
        // The preview string is forwarded unchanged to showPreview.
        PoincareManager.instance.showPreview(preview)
    }

    @Method("startShoot")//开始拍摄
    fun startShoot( poincareShootParam: PoincareShootParam,moduleCallback: ModuleCallback) {
        RsLog.logDefault("startShoot $poincareShootParam")
        // Registration happens before shoot() is called, so messages emitted once shooting starts
        // already have a listener.
        if (shootListener == null) {
            shootListener = object : ShootListener {
                override fun onShootMessage(message: PoincareShootMessage) {
                    moduleCallback.onReply(null, message)
                }
            }
            PoincareNoticeCenter.instance.registerShootListener(shootListener!!)
        }
        PoincareManager.instance.shoot(poincareShootParam)
    }

    @Method("stopCloseUp")//退出拍摄特写调整界面
    fun stopCloseUp(moduleCallback: ModuleCallback) {
        // Nulling the field after unregistering lets the next startCloseUp build a new listener
        // bound to its own callback.
        closeUpListener?.let {
            PoincareNoticeCenter.instance.unRegisterOtherListener(it)
            closeUpListener = null
        }
        // resetDevice runs even when no close-up listener was set, and the null reply follows it.
        PoincareManager.instance.resetDevice()
        moduleCallback.onReply(null, null)
    }

    @Method("stopDownloadFile")//停止下载文件
    fun stopDownloadFile(key: String, moduleCallback: ModuleCallback) {
        RsLog.logDefault("stopDownloadFile $key")
        PoincareManager.instance.stopDownloadFile(key)
        // Echoes the key back so the caller can match the reply to the download it stopped.
        moduleCallback.onReply(null, key)
    }

    @Method("stopListenHandleCloseupPhotoStateResult")//取消监听特写照片处理结果
    fun stopListenHandleCloseupPhotoStateResult(moduleCallback: ModuleCallback) {
        // Clears the field, so a later setHandleCloseupPhotoStateResultCallback builds a new
        // listener. This method sends no reply.
        handleCloseUpListener?.let {
            PoincareNoticeCenter.instance.unRegisterOtherListener(it)
            handleCloseUpListener = null
        }
    }

    @Method("syncClientCloseupInfo") //同步App已处理的特写文件信息列表
    fun syncClientCloseupInfo(
        scanId: String,
        closeupSavePathDir: String,
        downloadedHandleCloseupList: List<String>,
        moduleCallback: ModuleCallback
    ) {
        PoincareManager.instance.downloadCloseupFiles(
            scanId,
            closeupSavePathDir,
            downloadedHandleCloseupList
        )
        // The null reply is sent once downloadCloseupFiles returns, and it carries no result from
        // it.
        moduleCallback.onReply(null, null)
    }

    @Method("syncConvertPointCloudToPly")//同步转换点云文件为PLY
    fun syncConvertPointCloudToPly(pointcloudBufferPath: String, plyFilePath: String): Int {
        RsLog.logDefault("syncConvertPointCloudToPly")
        // The Int status comes straight from convertPointCloudToPly and is logged before being
        // returned, with no interpretation here.
        val ret = PoincareManager.instance.convertPointCloudToPly(pointcloudBufferPath, plyFilePath)
        RsLog.logDefault("syncConvertPointCloudToPly ret=$ret")
        return ret
    }

    @Method("syncHandleCloseupPhoto")//对未处理的特写照片进行处理
    fun syncHandleCloseupPhoto(moduleCallback: ModuleCallback) {
        // The only work done is clearTasks(); the null reply follows as soon as it returns.
        PoincareManager.instance.clearTasks()
        moduleCallback.onReply(null, null)
    }

    @Method("syncHandleCloseupPhotoCallback")
    fun syncHandleCloseupPhotoCallback(scanId: String, moduleCallback: ModuleCallback) {
        // As in checkHandleCloseupPhotoSync, only result is replied and error is dropped.
        PoincareManager.instance.fetchScanDetail(scanId) { result, error ->
            moduleCallback.onReply(null, result)
        }

    }

    @Method("takeCloseUpPhoto")//拍摄特写照片
    fun takeCloseUpPhoto( savePath: String, moduleCallback: ModuleCallback) {
        // The directory is stored on the manager, and savePath is echoed back as the reply.
        PoincareManager.instance.setDownloadDir(savePath)
        moduleCallback.onReply(null, savePath)
    }

    @Method("watchPoincareConnection")//监听设备连接状态
    fun watchConnection(moduleCallback: ModuleCallback) {
        RsLog.logDefault("watchPoincareConnection")
        val poincareManager = PoincareManager.instance
        poincareManager.connect()
        // The previous listener is unregistered before replacement so the notice center is not
        // left holding one bound to a stale callback.
        connectionListener?.let { PoincareNoticeCenter.instance.unRegisterConnectionListener(it) }
        connectionListener = object : ConnectionListener {
            override fun onConnectionMessage(message: PoincareConnectionMessage) {
                moduleCallback.onReply(null, message)
            }
        }
        // The current state is delivered straight away, before registering, so the caller always
        // gets an initial message.
        if (poincareManager.connection != null) {
            val connection = poincareManager.connection!!
            // For example, an existing connection that reports not connected yields Disconnect
            // with code -10000 and "init state is unconnect", while a missing connection yields
            // the same code with "init state is null".
            if (connection.isConnected()) {
                connectionListener?.onConnectionMessage(PoincareConnectionMessage.Connect(connection.getSystemInfo()))
            } else {
                connectionListener?.onConnectionMessage(PoincareConnectionMessage.Disconnect(RsException(-10000,"init state is unconnect")))
            }
        } else {
            connectionListener?.onConnectionMessage(PoincareConnectionMessage.Disconnect(RsException(-10000,"init state is null")))
        }
        // Registered only after the initial message, so later state changes arrive as further
        // replies on the same callback.
        PoincareNoticeCenter.instance.registerConnectionListener(connectionListener!!)
    }

    @Method("watchPointCloud") //监听点云数据
    fun watchPointCloud(moduleCallback: ModuleCallback){
        // Uses the same replace-then-register pattern as watchConnection, so only the latest
        // callback receives point cloud data.
        pointCloudDataListener?.let { PoincareNoticeCenter.instance.unRegisterPointCloudListener(it) }
        pointCloudDataListener = object : PointCloudDataListener {
            override fun onPointCloudData(scanId: String, fdata: ByteArray, vector: FloatVector?) {
                // The vector is nullable and is passed on as-is, so a reply can carry a null third
                // value.
                moduleCallback.onReply(null, scanId, fdata, vector)
            }
        }
        PoincareNoticeCenter.instance.registerPointCloudListener(pointCloudDataListener!!)
    }

    @Method("watchTrajectory")//监听轨迹数据
    fun watchTrajectory(moduleCallback: ModuleCallback){
        // Replaces any earlier trajectory listener, so only the newest callback receives data.
        trajectoryDataListener?.let { PoincareNoticeCenter.instance.unRegisterTrajectoryListener(it) }
        trajectoryDataListener = object : TrajectoryDataListener {
            override fun onTrajectoryData(scanId: String, data: ByteArray, timestamp: Long) {
                // Each trajectory packet becomes one reply carrying scanId, the raw bytes and the
                // Long timestamp unchanged.
                moduleCallback.onReply(null, scanId, data, timestamp)
            }

        }
        PoincareNoticeCenter.instance.registerTrajectoryListener(trajectoryDataListener!!)
    }
}
