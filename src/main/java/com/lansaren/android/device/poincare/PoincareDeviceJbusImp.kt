/*
 * Bridges the native Poincare device controller to the app: one RsPoincareDeviceController is
 * created per instance, four callback objects are registered on it at construction, and each
 * native event becomes a typed message put on one of three caller-supplied queues for connection,
 * shooting, and other events such as downloads and close-up photos. Outgoing methods turn app
 * models into native requests and forward them. The scanId, closeupSavePathDir and
 * downloadedHandleCloseupList fields are shared between those calls and the callbacks, which fall
 * back to scanId when a native context has no id. The companion loads the native library and
 * installs the log hook once.
 */
package com.lansaren.android.device.poincare

import androidx.concurrent.futures.CallbackToFutureAdapter

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.RsSettings
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PoincareCAType
import com.lansaren.android.model.PoincareCloseUpMassage.CaptureStateChanged
import com.lansaren.android.model.PoincareCloseUpMassage.CloseupPhotoSynchronizedResult
import com.lansaren.android.model.PoincareCloseUpMassage.PreviewFrameArriver
import com.lansaren.android.model.PoincareCloseUpMassage.PreviewStateChanged
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareConnectionMessage.Capacity
import com.lansaren.android.model.PoincareConnectionMessage.Connect
import com.lansaren.android.model.PoincareConnectionMessage.Disconnect
import com.lansaren.android.model.PoincareConnectionMessage.InitializationFailed
import com.lansaren.android.model.PoincareConnectionMessage.SystemInfo
import com.lansaren.android.model.PoincareDeviceWifiInfo
import com.lansaren.android.model.PoincareDeviceWifiState
import com.lansaren.android.model.PoincareDeviceWifiToWlanState
import com.lansaren.android.model.PoincareDownloadMessage.Finish
import com.lansaren.android.model.PoincareDownloadMessage.Progress
import com.lansaren.android.model.PoincareDownloadMessage.Start
import com.lansaren.android.model.PoincareDownloadParam
import com.lansaren.android.model.PoincareException
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.model.PoincareShootMessage
import com.lansaren.android.model.PoincareShootMessage.ShootDownloadProductFileCompletion
import com.lansaren.android.model.PoincareShootMessage.ShootFailed
import com.lansaren.android.model.PoincareShootMessage.ShootFinished
import com.lansaren.android.model.PoincareShootMessage.ShootFinishing
import com.lansaren.android.model.PoincareShootMessage.ShootInitFailed
import com.lansaren.android.model.PoincareShootMessage.ShootInitStart
import com.lansaren.android.model.PoincareShootMessage.ShootNotFailError
import com.lansaren.android.model.PoincareShootMessage.ShootProgress
import com.lansaren.android.model.PoincareShootMessage.ShootResumeFail
import com.lansaren.android.model.PoincareShootMessage.ShootResumeStart
import com.lansaren.android.model.PoincareShootMessage.ShootResumeSuccess
import com.lansaren.android.model.PoincareShootMessage.ShootResuming
import com.lansaren.android.model.PoincareShootMessage.Shooting
import com.lansaren.android.model.PoincareShootParam
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ResumeShootParam
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.rsdevicecontroller.DeviceCloseupPhotoCaptureRequest
import com.lansaren.rsdevicecontroller.DeviceCloseupPhotoCaptureState
import com.lansaren.rsdevicecontroller.DeviceCloseupPhotoContext
import com.lansaren.rsdevicecontroller.DeviceCloseupPhotoPreviewRequest
import com.lansaren.rsdevicecontroller.DeviceCloseupPhotoPreviewState
import com.lansaren.rsdevicecontroller.DeviceConnectState
import com.lansaren.rsdevicecontroller.DeviceInfo
import com.lansaren.rsdevicecontroller.DeviceResumeScanRequest
import com.lansaren.rsdevicecontroller.DeviceResumeState
import com.lansaren.rsdevicecontroller.DeviceShootScanContext
import com.lansaren.rsdevicecontroller.DeviceShootScanRequest
import com.lansaren.rsdevicecontroller.DeviceShootState
import com.lansaren.rsdevicecontroller.DeviceWifiInfo
import com.lansaren.rsdevicecontroller.DownloadedHandleCloseupConfig
import com.lansaren.rsdevicecontroller.FloatVector
import com.lansaren.rsdevicecontroller.HandleCloseupPhotoContext
import com.lansaren.rsdevicecontroller.HandleCloseupPhotoState
import com.lansaren.rsdevicecontroller.Int64Vector
import com.lansaren.rsdevicecontroller.MapSS
import com.lansaren.rsdevicecontroller.RsDeviceCloseupPhotoStateCallback
import com.lansaren.rsdevicecontroller.RsDeviceConnectStateCallback
import com.lansaren.rsdevicecontroller.RsDeviceShootStateCallback
import com.lansaren.rsdevicecontroller.RsFileDownloadCallback
import com.lansaren.rsdevicecontroller.RsFileDownloadContext
import com.lansaren.rsdevicecontroller.RsFileDownloadRequest
import com.lansaren.rsdevicecontroller.RsHandleCloseupPhotoStateCallback
import com.lansaren.rsdevicecontroller.RsPoincareDeviceController
import com.lansaren.rsdevicecontroller.RsdbLog
import com.lansaren.rsdevicecontroller.RsdbLogCallback
import com.lansaren.rsdevicecontroller.StdVectorString

import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.LinkedBlockingQueue

/**
 * The three queues are only written in this class, never read, so a consumer must drain all of
 * them. LinkedBlockingQueue.put waits while a bounded queue is full, which would hold up whichever
 * callback is calling put until space frees up.
 */
class PoincareDeviceJbusImp(
    // 连接消息队列
    private val connectionMessageQueue: LinkedBlockingQueue<PoincareConnectionMessage>,
    // 拍摄过程中消息队列
    private val shootMessageQueue: LinkedBlockingQueue<PoincareShootMessage>,
    // 其它消息队列：文件、日志、特写等
    private val otherMessageQueue: LinkedBlockingQueue<PoincareOtherMessage>,
) : PoincareDevice {

    /**
     * Current scan id, starting empty. shoot, resumeShoot and setScanInfo write it. It is the
     * fallback id whenever a native scan context carries a null or empty id, and the id sent in
     * the close-up download config. Until one of those calls runs, callbacks without their own id
     * report "".
     */
    private var scanId = ""
    /**
     * Directory handed to the native side through getDownloadedHandleCloseupConfig. Only
     * setScanInfo changes it, so it stays "" until that call.
     */
    private var closeupSavePathDir = ""
    /**
     * Keys of handle close-up photos already on the phone. The list reference passed to
     * setScanInfo is stored as is and copied into a new StdVectorString each time the config is
     * built.
     */
    private var downloadedHandleCloseupList: List<String> = listOf()

    // 控制设备与连接： mPoincareDeivceController
    private val mPoincareDeivceController: RsPoincareDeviceController = RsPoincareDeviceController()

    /**
     * 连接真实设备代理
     */
    private val mConnectStateCallback = object : RsDeviceConnectStateCallback() {
        /**
         * 设备连接状态变更回调
         * @param deviceInfo       本次连接的设备信息
         * @param oldState         旧的连接状态
         * @param newState         新的连接状态
         * @param errorCode        错误码
         * @param errorMsg         错误信息
         */
        override fun connectStateChanged(
            deviceInfo: DeviceInfo?,
            oldState: DeviceConnectState?,
            newState: DeviceConnectState?,
            errorCode: Int,
            errorMsg: String?,
        ) {
            // After the base call the new state is mapped to a connection message. Only connected,
            // unConnect, connectFailed and initializationFailed put anything; every other state is
            // just logged.
            super.connectStateChanged(deviceInfo, oldState, newState, errorCode, errorMsg)
            RsLog.logDefault(
                "connectStateChanged deviceInfo = ${deviceInfo?.getDeviceName()} " +
                    "oldState=$oldState newState=$newState errorCode=$errorCode errorMsg=$errorMsg"
            )
            // The serial number is the part of the device name after the first hyphen:
            // "Poincare-AB12" gives "AB12", a name without a hyphen is used whole, and a null
            // deviceInfo gives "". OS version, hardware version and capacity are sent empty here;
            // only the name and isSupportProductRawData come from the device.
            if (newState == DeviceConnectState.connected) {
                connectionMessageQueue.put(
                    Connect(
                        SystemInfo(
                            deviceName = deviceInfo?.getDeviceName() ?: "",
                            sn = deviceInfo?.getDeviceName()?.substringAfter("-") ?: "",
                            osVersion = "",
                            hardwareVersion = "",
                            capacity = "",
                            isSupportProductRawData = deviceInfo?.getIsSupportProductRawData() ?: false,
                        )
                    )
                )
            } else if (newState == DeviceConnectState.unConnect) {
                // unConnect and connectFailed both become Disconnect with the native code and
                // message, so the message type alone does not tell them apart; a null message
                // becomes "".
                connectionMessageQueue.put(Disconnect(PoincareException(errorCode, errorMsg.orEmpty())))
            } else if (newState == DeviceConnectState.connectFailed) {
                connectionMessageQueue.put(Disconnect(PoincareException(errorCode, errorMsg.orEmpty())))
            } else if (newState == DeviceConnectState.initializationFailed) {
                // Unlike Disconnect, this message also carries the device name, or "" when
                // deviceInfo is null.
                connectionMessageQueue.put(
                    InitializationFailed(
                        PoincareException(errorCode, errorMsg.orEmpty()),
                        deviceInfo?.getDeviceName() ?: ""
                    )
                )
            }
        }

        /**
         * 设备易变状态信息更新回调
         * @param batteryLevel      电量
         * @param storageTotal      存储总容量
         * @param storageUsed       存储使用量
         * @param storageAvailable  存储可用容量
         * @param wifiInfo          WiFi 连接信息
         */
        override fun deviceVolatilityInfoChanged(
            batteryLevel: Int,
            storageTotal: Long,
            storageUsed: Long,
            storageAvailable: Long,
            wifiInfo: DeviceWifiInfo?,
        ) {
            RsLog.logDefault(
                "deviceVolatilityInfoChanged deviceName=${wifiInfo?.getDeviceName()}," +
                    "deviceWifiToWlanState=${wifiInfo?.getDeviceWifiToWlanState()} " +
                    "battery=$batteryLevel storageTotal=$storageTotal " +
                    "storageUsed=$storageUsed storageAvailable=$storageAvailable"
            )
            // The battery level goes into the field named capacity and the available bytes into
            // storage, with used and total bytes in their own fields. Both Wi-Fi states are
            // converted by passing the native enum's string form to valueOf, so the app enums must
            // use exactly the same constant names as the native ones.
            connectionMessageQueue.put(
                Capacity(
                    capacity = batteryLevel,
                    storage = storageAvailable,
                    deviceWifiInfo = PoincareDeviceWifiInfo(
                        deviceName = wifiInfo?.getDeviceName() ?: "",
                        deviceWifiState = PoincareDeviceWifiState.valueOf("${wifiInfo?.getDeviceWifiState()}"),
                        deviceConnectedWifiName = wifiInfo?.getDeviceConnectedWifiName() ?: "",
                        deviceWifiErrorCode = wifiInfo?.getDeviceWifiErrorCode() ?: 0,
                        deviceWifiErrorMsg = wifiInfo?.getDeviceWifiErrorMsg() ?: "",
                        deviceWifiToWlanState = PoincareDeviceWifiToWlanState.valueOf(
                            "${wifiInfo?.getDeviceWifiToWlanState()}"
                        ),
                    ),
                    usedStorage = storageUsed,
                    totalStorage = storageTotal,
                )
            )
        }
    }

    /**
     * 设备拍摄回调代理
     */
    private val mShootStateCallback = object : RsDeviceShootStateCallback() {
        /**
         * 获取下载的特写照片配置
         */
        override fun getDownloadedHandleCloseupConfig(): DownloadedHandleCloseupConfig {
            // Each call builds a fresh config from the three shared fields as they are at that
            // moment. The values only take effect if setScanInfo has run before the native side
            // asks. The key list is copied into a new StdVectorString every time.
            return DownloadedHandleCloseupConfig().also { config ->
                config.setScanId(this@PoincareDeviceJbusImp.scanId)
                config.setSavePathDir(this@PoincareDeviceJbusImp.closeupSavePathDir)
                config.setDownloadedHandleCloseupList(
                    StdVectorString(
                        this@PoincareDeviceJbusImp.downloadedHandleCloseupList
                    )
                )
            }
        }

        /**
         * 收到实时扫描的点云数据回调
         * @param scanContext           本次扫描的信息
         * @param trajectoryBuffer      轨迹数据
         * @param bufferData            二进制数据
         */
        override fun onReceivePointCloud(
            scanContext: DeviceShootScanContext?,
            trajectoryBuffer: FloatVector?,
            bufferData: ByteArray?,
        ) {
            // Frames without a byte buffer are dropped. The scan id is read from the controller's
            // current shootContext rather than from the scanContext argument, and a null id
            // becomes "".
            bufferData ?: return
            PoincareNoticeCenter.onPointCloudData(
                mPoincareDeivceController.shootContext.request.scanId ?: "",
                bufferData,
                trajectoryBuffer,
            )
        }

        /**
         * 收到实时扫描的轨迹数据回调
         * @param scanContext           本次扫描的信息
         * @param trajectoryBuffer      轨迹数据
         * @param bufferData            二进制数据
         */
        override fun onReceiveTrajectory(
            scanContext: DeviceShootScanContext?,
            trajectoryBuffer: Int64Vector?,
            bufferData: ByteArray?,
        ) {
            // Frames without a byte buffer are dropped. Only the first element of trajectoryBuffer
            // is passed on, as the timestamp. A null or empty vector gives 0; later elements are
            // not forwarded.
            bufferData ?: return
            PoincareNoticeCenter.onTrajectoryData(
                scanId = mPoincareDeivceController.shootContext.request.scanId ?: "",
                data = bufferData,
                timestamp = trajectoryBuffer?.firstOrNull() ?: 0
            )
        }

        /**
         * 设备扫描断点恢复过程中状态变更回调
         * @param resumeScanRequest 断点恢复前的扫描请求，其中scanRequest.scanId 就是恢复扫描的id
         * @param oldState          旧的恢复状态
         * @param newState          新的恢复状态
         * @param errorCode         错误码
         * @param errorMsg          错误信息
         */
        override fun resumeStateChagned(
            resumeScanRequest: DeviceResumeScanRequest?,
            oldState: DeviceResumeState?,
            newState: DeviceResumeState?,
            errorCode: Int,
            errorMsg: String?,
        ) {
            // The scan id comes from the scan request being resumed; a null resume request or
            // inner request gives "". The scanId field is not used as a fallback in this callback.
            super.resumeStateChagned(resumeScanRequest, oldState, newState, errorCode, errorMsg)
            val scanId = resumeScanRequest?.getScanRequest()?.getScanId() ?: ""
            RsLog.logDefault(
                "resumeStateChagned scanContext.scanId=${resumeScanRequest?.getScanRequest()?.getScanId()} " +
                    "oldState=$oldState newState=$newState errorCode=$errorCode errorMsg=$errorMsg"
            )
            // noResume is reported as a failure with a fixed message and no explicit code, so the
            // consumer gets ShootResumeFail even though the native side reported no error.
            if (newState == DeviceResumeState.noResume) {
                shootMessageQueue.put(
                    ShootResumeFail(
                        scanId, PoincareException(msg = "no resume info")
                    )
                )
            } else if (newState == DeviceResumeState.startResumeing) {
                // startResumeing, resumeing and resumeSuccess each put a message holding only the
                // scan id. States not listed in this chain put nothing.
                shootMessageQueue.put(
                    ShootResumeStart(scanId)
                )
            } else if (newState == DeviceResumeState.resumeing) {
                shootMessageQueue.put(
                    ShootResuming(
                        scanId
                    )
                )
            } else if (newState == DeviceResumeState.resumeFailed) {
                // A failed resume keeps the native error code; a null message becomes "--".
                shootMessageQueue.put(
                    ShootResumeFail(
                        scanId, PoincareException(errorCode, errorMsg ?: "--")
                    )
                )
            } else if (newState == DeviceResumeState.resumeSuccess) {
                shootMessageQueue.put(
                    ShootResumeSuccess(
                        scanId
                    )
                )
            }
        }

        /**
         * 设备扫描状态变更回调
         * @param scanContext       扫描请求
         * @param oldState          旧的扫描状态
         * @param newState          新的扫描状态
         * @param errorCode         错误码
         * @param errorMsg          错误信息
         */
        override fun shootStateChanged(
            scanContext: DeviceShootScanContext?,
            oldState: DeviceShootState?,
            newState: DeviceShootState?,
            errorCode: Int,
            errorMsg: String?,
        ) {
            RsLog.logDefault(
                "shootStateChanged scanContext.scanId=${scanContext?.getRequest()?.getScanId()} " +
                    "oldState=$oldState newState=$newState errorCode=$errorCode errorMsg=$errorMsg"
            )
            // Every message except ShootFinishing carries a full PoincareShootParam rebuilt by
            // toShootParam. That id is the context's own when non-empty, else the scanId field.
            // States not matched below fall into the empty else and put nothing.
            when (newState) {
                DeviceShootState.startShooting -> {
                    shootMessageQueue.put(
                        ShootInitStart(
                            scanContext.toShootParam(this@PoincareDeviceJbusImp.scanId)
                        )
                    )
                }

                DeviceShootState.shootInitializeFailed -> {
                    // A null error message becomes "" here, while shootFailed below uses "-".
                    shootMessageQueue.put(
                        ShootInitFailed(
                            scanContext.toShootParam(this@PoincareDeviceJbusImp.scanId),
                            PoincareException(errorCode, errorMsg.orEmpty())
                        )
                    )
                }

                DeviceShootState.shooting -> {
                    shootMessageQueue.put(
                        Shooting(
                            scanContext.toShootParam(this@PoincareDeviceJbusImp.scanId),
                        )
                    )
                }

                DeviceShootState.finishingShoot -> {
                    // Only an id is sent, chosen the same way toShootParam chooses it. For
                    // example, a context id of "" with the scanId field "s1" gives "s1", and a
                    // context id "s2" gives "s2" whatever the field holds.
                    shootMessageQueue.put(
                        ShootFinishing(
                            if (scanContext?.getRequest()?.getScanId().isNullOrEmpty())
                                this@PoincareDeviceJbusImp.scanId
                            else
                                scanContext?.getRequest()?.getScanId()
                                    ?: this@PoincareDeviceJbusImp.scanId
                        )
                    )
                }

                DeviceShootState.shootFailed -> {
                    // A null error message becomes "-", unlike the "" used for initialization
                    // failures and non-fatal errors.
                    shootMessageQueue.put(
                        ShootFailed(
                            scanContext.toShootParam(this@PoincareDeviceJbusImp.scanId),
                            PoincareException(errorCode, errorMsg ?: "-")
                        )
                    )
                }

                DeviceShootState.shootSuccess -> {
                    shootMessageQueue.put(
                        ShootFinished(
                            scanContext.toShootParam(this@PoincareDeviceJbusImp.scanId)
                        )
                    )
                }

                else -> {}
            }
        }

        /**
         * 文件下载完成回调
         * @param scanContext              本次扫描的信息
         * @param success
         * @param productIndexFileSize     product_index.json 文件大小
         * @param errorMsg                 错误信息
         * @param fileCount                下载产物文件总数
         */
        override fun shootingDownloadProductFileCompletion(
            scanContext: DeviceShootScanContext?,
            success: Boolean,
            productIndexFileSize: Long,
            errorMsg: String?,
            fileCount: Long,
        ) {
            // Only the product index file is reported. The file name is fixed, the size is
            // productIndexFileSize and the duration is always 0; errorMsg and fileCount are not
            // passed on.
            shootMessageQueue.put(
                ShootDownloadProductFileCompletion(
                    shootParam = scanContext.toShootParam(this@PoincareDeviceJbusImp.scanId),
                    isSuccess = success,
                    downloadDurationMs = 0L,
                    fileName = "product_index.json",
                    fileSize = productIndexFileSize
                )
            )
        }

        /**
         * 执行时非故障错误回调
         * @param scanContext           本次扫描的信息
         * @param errorCode             错误码
         * @param errorMsg              错误信息
         */
        override fun shootingNotFailedError(
            scanContext: DeviceShootScanContext?,
            errorCode: Int,
            errorMsg: String?,
        ) {
            // Errors the native side reports as not fatal go to the same shoot queue as
            // ShootNotFailError, with the native code and a null message turned into "".
            shootMessageQueue.put(
                ShootNotFailError(
                    scanContext.toShootParam(this@PoincareDeviceJbusImp.scanId),
                    PoincareException(errorCode, errorMsg.orEmpty())
                )
            )
        }

        /**
         * 扫描具体进度变更回调
         * @param scanContext           本次扫描的信息
         * @param progress             扫描进度
         */
        override fun shootingProgressChanged(
            scanContext: DeviceShootScanContext?,
            progress: Int,
        ) {
            shootMessageQueue.put(
                ShootProgress(
                    shootParam = scanContext.toShootParam(this@PoincareDeviceJbusImp.scanId),
                    progress = progress,
                    shootTime = scanContext?.getShootDuration()?.toInt() ?: 0,
                    shootDistance = scanContext?.getShootDistance()?.toDouble() ?: 0.0,
                    shootSpeed = scanContext?.getShootVelocity()?.toDouble() ?: 0.0,
                    rtkStatus = scanContext?.getRtkStatus() ?: -1,
                    scanByteSize = scanContext?.getScanByteSize()?.toLong() ?: 0L,
                )
            )
        }
    }

    /**
     * 远程特写待传图代理
     */
    private val mHandleCloseupPhotoCallback = object : RsHandleCloseupPhotoStateCallback() {
        /**
         * 同步特写照片状态变更回调
         * @param closeupPhotoContext 同步特写照片过程中的所有信息
         * @param oldState            旧的同步状态
         * @param newState            新的同步状态
         */
        override fun closeupPhotoSynchronizedResult(
            closeupPhotoContext: HandleCloseupPhotoContext,
            oldState: HandleCloseupPhotoState,
            newState: HandleCloseupPhotoState,
        ) {
            RsLog.logDefault("RsPoincareDeviceController newState:$newState")
            when (newState) {
                // Only the downloading state carries a finished photo's details. capturePos must
                // hold at least six values: indices 0 to 2 become the position array and 3 to 5
                // the rotate array.
                HandleCloseupPhotoState.downloading -> {
                    val capturePos = closeupPhotoContext.getCapturePos()
                    val index = closeupPhotoContext.getCaptureIndex()
                    val timestamp = closeupPhotoContext.getCaptureTimestamp()
                    val key = closeupPhotoContext.getKey()
                    val localPhotoPath = closeupPhotoContext.getPhotoPath()
                    val allCount = closeupPhotoContext.getAllCount()
                    val errorCount = closeupPhotoContext.getErrorCount()
                    val scanId = closeupPhotoContext.getScanId()
                    RsLog.logDefault(
                        "RsPoincareDeviceController mHandleCloseupPhotoCallback: " +
                            "capturePos=$capturePos,index=$index,timestamp=$timestamp,key=$key,photoPath=$localPhotoPath"
                    )
                    otherMessageQueue.put(
                        CloseupPhotoSynchronizedResult(
                            oldState.toString(),
                            newState.toString(),
                            scanId,
                            index,
                            timestamp,
                            doubleArrayOf(
                                capturePos.get(0),
                                capturePos.get(1),
                                capturePos.get(2)
                            ),
                            doubleArrayOf(
                                capturePos.get(3),
                                capturePos.get(4),
                                capturePos.get(5)
                            ),
                            key,
                            localPhotoPath,
                            allCount,
                            errorCount
                        )
                    )
                }

                else -> {
                    // Every other state reports only the scan id and the two counts, with
                    // placeholders: index -1, timestamp 0, null position and rotate, and empty key
                    // and path.
                    val allCount = closeupPhotoContext.getAllCount()
                    val errorCount = closeupPhotoContext.getErrorCount()
                    val scanId = closeupPhotoContext.getScanId()
                    otherMessageQueue.put(
                        CloseupPhotoSynchronizedResult(
                            oldState = oldState.toString(),
                            newState = newState.toString(),
                            scanId = scanId,
                            index = -1,
                            timestamp = 0,
                            position = null,
                            rotate = null,
                            key = "",
                            photoPath = "",
                            allCount = allCount,
                            errorCount = errorCount
                        )
                    )
                }
            }
        }
    }

    /**
     * 设备拍摄特写照片代理
     */
    private val mCloseupPhotoCallback = object : RsDeviceCloseupPhotoStateCallback() {

        /**
         * 特写照片预览帧更新回调
         * @param closeupPhotoContext   特写照片预览的所有信息
         * @param photoIndex            本次图像帧对应的预览索引
         */
        override fun closeupPhotoPreviewFrameArrived(
            closeupPhotoContext: DeviceCloseupPhotoContext,
            photoIndex: Int,
        ) {
            // Each preview frame produces one PreviewFrameArriver with an empty string, so it only
            // signals that a new frame exists.
            otherMessageQueue.put(PreviewFrameArriver(""))
        }

        /**
         * 特写照片拍摄状态变化回调
         * @param closeupPhotoContext 特写照片拍摄的所有信息
         * @param oldState            旧的拍摄状态
         * @param newState            新的拍摄状态
         * @param errorCode           拍摄错误码
         * @param errorMsg            拍摄错误信息
         */
        override fun closeupPhotoStateCaptureChanged(
            closeupPhotoContext: DeviceCloseupPhotoContext,
            oldState: DeviceCloseupPhotoCaptureState,
            newState: DeviceCloseupPhotoCaptureState,
            errorCode: Int,
            errorMsg: String,
        ) {
            RsLog.logDefault("closeupPhotoStateCaptureChanged oldState=$oldState, newState=$newState, errorCode=$errorCode, errorMsg=$errorMsg")
            when (newState) {
                // Only captureSuccess reads the pose, splitting the six capturePos values into
                // position and rotate as in the handle close-up callback. The native error code
                // and message are still forwarded.
                DeviceCloseupPhotoCaptureState.captureSuccess -> {
                    val capturePos = closeupPhotoContext.getCapturePos()
                    val index = closeupPhotoContext.getCaptureIndex()
                    val timestamp = closeupPhotoContext.getCaptureTimestamp()
                    otherMessageQueue.put(
                        CaptureStateChanged(
                            oldState.toString(),
                            newState.toString(),
                            index = index,
                            timestamp = timestamp,
                            position = doubleArrayOf(
                                capturePos.get(0),
                                capturePos.get(1),
                                capturePos.get(2)
                            ),
                            rotate = doubleArrayOf(
                                capturePos.get(3),
                                capturePos.get(4),
                                capturePos.get(5)
                            ),
                            errorCode = errorCode,
                            message = errorMsg
                        )
                    )
                }

                else -> {
                    // Other capture states report index 0 and timestamp 0 with no pose. This
                    // differs from the handle close-up placeholder index of -1.
                    otherMessageQueue.put(
                        CaptureStateChanged(
                            oldState.toString(),
                            newState.toString(),
                            index = 0,
                            timestamp = 0,
                            position = null,
                            rotate = null,
                            errorCode = errorCode,
                            message = errorMsg
                        )
                    )
                }
            }
        }

        /**
         * 特写照片预览状态变化回调
         * @param closeupPhotoContext 特写照片预览的所有信息
         * @param oldState            旧的预览状态
         * @param newState            新的预览状态
         * @param errorCode           预览错误码
         * @param errorMsg            预览错误信息
         */
        override fun closeupPhotoStatePreviewChanged(
            closeupPhotoContext: DeviceCloseupPhotoContext,
            oldState: DeviceCloseupPhotoPreviewState,
            newState: DeviceCloseupPhotoPreviewState,
            errorCode: Int,
            errorMsg: String,
        ) {
            RsLog.logDefault("closeupPhotoStatePreviewChanged oldState=$oldState, newState=$newState, errorCode=$errorCode, errorMsg=$errorMsg")
            // Every preview state change is forwarded without filtering, with both native states
            // turned into their string forms.
            otherMessageQueue.put(
                PreviewStateChanged(
                    oldState = oldState.toString(),
                    newState = newState.toString(),
                    errorCode = errorCode,
                    message = errorMsg
                )
            )
        }
    }

    init {
        // Registering all four callbacks at construction routes native events to this instance's
        // queues before connect is ever called. The companion init has already loaded the native
        // library, because the companion is initialized with the class before the first instance
        // exists.
        mPoincareDeivceController.setConnectStateCallback(mConnectStateCallback)
        mPoincareDeivceController.setShootStateCallback(mShootStateCallback)
        mPoincareDeivceController.setCloseupPhotoStateCallback(mCloseupPhotoCallback)
        mPoincareDeivceController.setHandleCloseupPhotoStateCallback(mHandleCloseupPhotoCallback)
    }

    /**
     * 重启机器
     */
    override fun reboot() {
        mPoincareDeivceController.rebootDevice()
    }

    /**
     * 获取扫描成果上传状态
     * @param scanId        扫描成果id
     * @param function      回调
     */
    override fun reqeustDeviceScanUploadState(scanId: String, function: (String, RsException?) -> Unit) {
        // Like the other request methods below, this wraps the caller's function in its own
        // callback object and returns without waiting; the result reaches the function only
        // through that object.
        mPoincareDeivceController.requestDeviceScanUploadState(
            scanId, PoincareDeviceJbusImpReqeustDeviceScanUploadStateCallback(
                callback = function
            )
        )
    }

    /**
     * 获取自动更新状态
     * @param function      回调
     */
    override fun requestAutoUpdateStatus(function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.requestAutoUpdateStatus(
            PoincareDeviceJbusImpRequestAutoUpdateStatusCallback(
                callback = function
            )
        )
    }

    /**
     * 拍摄单张特写照片
     * @param photoSavePath           文件保存路径
     */
    override fun requestCloseupPhotoCapture(photoSavePath: String) {
        // Builds a fresh request holding only the save path and returns without waiting for the
        // capture.
        val closeupPhotoCaptureRequest = DeviceCloseupPhotoCaptureRequest()
        closeupPhotoCaptureRequest.setPhotoSavePath(photoSavePath)
        mPoincareDeivceController.requestCloseupPhotoCapture(closeupPhotoCaptureRequest)
    }

    /**
     * 连接 WIFI
     * @param ssid         连接的WiFi名
     * @param password     连接的WiFi密码
     * @param function     回调
     */
    override fun requestDeviceConnectWifi(ssid: String, password: String, function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.requestDeviceConnectWifi(
            ssid,
            password,
            PoincareDeviceJbusImpRequestDeviceConnectWifiCallback(
                callback = function
            )
        )
    }

    /**
     * 获取扫描列表
     * @param function      回调
     */
    override fun requestDeviceScanList(function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.requestDeviceScanList(PoincareDeviceJbusImpRequestDeviceScanListCallback(function))
    }

    /**
     * 移除扫描成果
     * @param scanId        需要删除的成果id
     * @param function      回调
     */
    override fun requestDeviceScanRemove(scanId: String, function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.requestDeviceScanRemove(
            scanId, PoincareDeviceJbusImpRequestDeviceScanRemoveCallback(function)
        )
    }

    /**
     * 获取完整运动轨迹
     * @param scanId        扫描成果id
     * @param function      回调
     */
    override fun requestFullTrack(scanId: String, function: (String, RsException?) -> Unit) {
        // The scan id goes both to the controller and to the callback object, together with the
        // caller's function.
        mPoincareDeivceController.requestFullTrack(
            scanId, PoincareDeviceJbusImpRequestFullTrackCallback(
                scanId = scanId,
                callback = function
            )
        )
    }

    /**
     * 获取点云切片
     * @param function      回调
     */
    override fun requestPointCloudSlice(scanId: String, sliceFilename: String, function: (String, RsException?) -> Unit) {
        // The scan id and slice name are also handed to the callback object, not only to the
        // controller.
        mPoincareDeivceController.requestPointCloudSlice(
            scanId, sliceFilename, PoincareDeviceJbusImpRequestPointCloudSliceCallback(
                scanId = scanId,
                sliceFilename = sliceFilename,
                callback = function
            )
        )
    }

    /**
     * 获取点云切片索引
     * @param function      回调
     */
    override fun requestPointCloudSliceIndex(scanId: String, layer: String, function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.requestPointCloudSliceIndex(
            scanId, layer, PoincareDeviceJbusImpRequestPointCloudSliceIndexCallback(
                scanId = scanId,
                layer = layer,
                callback = function
            )
        )
    }

    /**
     * 恢复上传过程
     * @param scanId                    扫描成果id
     * @param uploadTokenUrl            上传接口获取token的url
     * @param uploadReportUrl           上传接口的url
     * @param uploadDbVersion           扫描时的uploadDbVersion
     * @param function                  回调
     */
    override fun requestResumeScanUpload(scanId: String, uploadTokenUrl: String, uploadReportUrl: String, uploadDbVersion: String, function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.requestResumeScanUpload(
            scanId,
            uploadTokenUrl,
            uploadReportUrl,
            uploadDbVersion,
            PoincareDeviceJbusImpRequestResumeScanUploadCallback(function)
        )
    }

    /**
     * 设置更新包下载地址
     * @param updateUrl         更新包下载地址
     * @param headers           请求头
     * @param function          回调
     */
    override fun requestSetUpdateUrl(updateUrl: String, headers: Map<String, String>, function: (String, RsException?) -> Unit) {
        // The Kotlin map is copied entry by entry into a native MapSS before the call; an empty
        // map gives an empty MapSS.
        val httpHeadMap = MapSS()
        httpHeadMap.putAll(headers)

        mPoincareDeivceController.requestSetUpdateUrl(
            updateUrl,
            httpHeadMap,
            PoincareDeviceJbusImpRequestSetUpdateUrlCallback(function)
        )
    }

    /**
     * 获取设备系统日志列表
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun requestSystemLogList(): String {
        RsLog.logDownloadDeviceLog("poincare requestSystemLogList")
        // getFuture runs the lambda at once, so the native request starts before get is called.
        // get then blocks the calling thread until the callback sets a value or an exception. A
        // failure surfaces as ExecutionException wrapping the RsException set in
        // fetchSystemLogList.
        val future = CallbackToFutureAdapter.getFuture<String> {
            fetchSystemLogList(this, it)
        }
        return future.get()
    }

    /**
     * 获取系统 rpkg 列表
     * @param function              回调
     */
    override fun requestSystemRpkgList(function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.requestSystemRpkgList(PoincareDeviceJbusImpRequestSystemRpkgListCallback(function))
    }

    /**
     * 确认自动更新
     * @param version           版本号
     * @param function          回调
     */
    override fun requestToConfirmAutoUpdate(version: String, function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.requestToConfirmAutoUpdate( version, RequestToConfirmAutoUpdateCallback( function ) )
    }

    /**
     * 升级固件包：给真实设备更新固件
     * @param packageFilePath           固件包本地路径
     * @param function                  回调
     */
    override fun requestUpdatePackage(packageFilePath: String, function: (Boolean, Boolean, Int, Int, RsException?) -> Unit) {
        mPoincareDeivceController.requestUpdatePackage( packageFilePath, RequestUpdatePackageCallback( function ) )
    }

    /**
     * 恢复扫描 - 断点续扫恢复
     */
    override fun resumeShoot(resumeShootParam: ResumeShootParam) {
        // scanId is set before the request is sent, so shoot-state callbacks whose context lacks
        // an id fall back to the resumed scan.
        this.scanId = resumeShootParam.shootParam.id
        RsLog.logDefault("poincare 触发resumeShoot")
        // 构造断点续扫请求
        val resumeScanRequest = DeviceResumeScanRequest().also { request ->
            request.setDeviceName(resumeShootParam.deviceName)
            request.setTsDeviceStartShoot(resumeShootParam.shootStartTime)
            request.setFullTrackSavePath(resumeShootParam.downloadTrajectorySavePath)
            // toShootScanRequest resolves the certificate path, which may create the cache
            // directory and copy a PEM asset before resumeScan is called.
            request.setScanRequest(resumeShootParam.shootParam.toShootScanRequest())
        }
        // 恢复扫描
        mPoincareDeivceController.resumeScan( resumeScanRequest )
    }

    /**
     * 开始扫描
     */
    override fun shoot(shootParam: PoincareShootParam) {
        RsLog.logDefault("poincare 触发shoot")
        // Set before startShootScan so that shoot callbacks fired while the scan starts already
        // have this id as their fallback.
        this.scanId = shootParam.id
        mPoincareDeivceController.startShootScan(shootParam.toShootScanRequest())
    }

    /**
     * 开启单张特写预览
     */
    override fun startCloseupPhotoPreview(previewSavePath: String) {
        val closeupPhotoPreviewRequest = DeviceCloseupPhotoPreviewRequest()
        closeupPhotoPreviewRequest.setPreviewSavePath(previewSavePath)
        mPoincareDeivceController.startCloseupPhotoPreview(closeupPhotoPreviewRequest)
    }

    /**
     * 关闭单张特写预览
     */
    override fun stopCloseupPhotoPreview() {
        mPoincareDeivceController.stopCloseupPhotoPreview()
    }

    /**
     * 取消文件下载
     * @param key           需要下载的文件key
     */
    override fun stopDownloadFile(key: String) {
        mPoincareDeivceController.stopDownloadFile(key)
    }

    /**
     * 设置扫描信息
     * @param scanId                               扫描成果id
     * @param closeupSavePathDir                   特写待传图本地路径
     * @param downloadedHandleCloseupList          已下载的特写待传图key
     */
    override fun setScanInfo(scanId: String,
        closeupSavePathDir: String,
        downloadedHandleCloseupList: List<String>) {
        // shoot and resumeShoot also overwrite scanId, but the other two fields change only here.
        // All three are read back later in getDownloadedHandleCloseupConfig.
        this.scanId = scanId
        this.closeupSavePathDir = closeupSavePathDir
        this.downloadedHandleCloseupList = downloadedHandleCloseupList
    }

    override fun convertPointCloudToPly(pointcloudBufferPath: String, plyFilePath: String): Int {
        // Static controller call that uses no connection or instance state; the Int result from
        // the native side is returned unchanged.
        return RsPoincareDeviceController.syncConvertPointCloudToPly(pointcloudBufferPath, plyFilePath)
    }

    /**
     * 同步特写待传图
     */
    override fun syncHandleCloseupPhoto() {
        mPoincareDeivceController.syncHandleCloseupPhoto()
    }

    /**
     * 同步特写待传图
     * @param function                             回调
     */
    override fun syncHandleCloseupCallback(scanId: String, function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.syncHandleCloseupPhotoCallback(scanId, SyncHandleCloseupCallback(function))
    }

    override fun activate() {
        RsLog.logDefault("poincare 触发active")
        // 激活设备
        if (mPoincareDeivceController.getConnectState() == DeviceConnectState.connected) {
            mPoincareDeivceController.reactive()
        }
    }

    /**
     * 添加目标控制点
     * @param pointControlModel  控制点信息
     * @param function           回调
     */
    override fun addPointControl(pointControlModel: PointControlModel , function: (String, RsException?) -> Unit) {
        // The controller receives only the model's scanId and name; the whole model goes to the
        // callback object along with the function.
        mPoincareDeivceController.addAnchorPoint(
            pointControlModel.scanId,
            pointControlModel.name,
            PoincareDeviceJbusImpAddPointControlCallback(
                model = pointControlModel,
                callback = function
            )
        )
    }

    /**
     * 完成扫描
     * @param scanId        扫描成果id
     */
    override fun finishScan(scanId: String) {
        mPoincareDeivceController.finishScan(scanId)
    }

    /**
     * 检查并下载设备上的相关产物文件
     * @param scanId                         当前扫描的 scanId
     * @param productIndexJsonSavePath       产物文件索引JSON保存路径
     * @param productFilesSaveDirPath        产物文件保存目录路径
     * @param function                       回调
     */
    override fun checkAndDownloadAllProductFiles(
        scanId: String,
        productIndexJsonSavePath: String,
        productFilesSaveDirPath: String,
        function: (Boolean, Boolean, Int, Int, RsException?) -> Unit
    ) {
        mPoincareDeivceController.checkAndDownloadAllProductFiles(
            scanId,
            productIndexJsonSavePath,
            productFilesSaveDirPath,
            PoincareDeviceJbusImpCheckAndDownloadAllProductFilesCallback(function)
        )
    }

    /**
     * 获取扫描未同步至手机的特写待传图
     * @param scanId                         扫描成果id
     * @param function                       回调
     */
    override fun checkHandleCloseupPhotoNotSync(scanId: String, function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.checkHandleCloseupPhotoNotSync(scanId, PoincareDeviceJbusImpCheckHandleCloseupPhotoNotSyncCallback(function))
    }

    override fun connect() {
        RsLog.logDefault("poincare 触发connect")
        // 连接设备
        if (mPoincareDeivceController.getConnectState() != DeviceConnectState.connected) {
            // When not connected, the phone's current Wi-Fi name decides whether to connect. A
            // null or blank name returns at once, so nothing is attempted and no connection
            // message is queued.
            val wifiSSID = NetWorkUtil.getConnectedWifiName(RsBase.application)
            if (wifiSSID.isNullOrBlank()) {
                return
            }
            // 去掉 DIRECT- 前缀
            val ssid = if (wifiSSID.startsWith("DIRECT-")) {
                // Example: "DIRECT-Poincare-01" becomes "Poincare-01"; a name without the prefix
                // is used unchanged.
                wifiSSID.substringAfter("DIRECT-")
            } else {
                wifiSSID
            }
            // The match is done on the original SSID, not on the stripped one. "DIRECT-VR-SLAM-7"
            // passes and connects with "VR-SLAM-7", while "HomeNet" does nothing and queues no
            // message.
            if (wifiSSID.contains("VR-SLAM") || wifiSSID.contains("Poincare-")) {
                RsLog.logDefault("poincare Controller发送连接")
                mPoincareDeivceController.connect(ssid)
            }
        } else {
            // An already connected controller is reactivated, the same call activate makes.
            mPoincareDeivceController.reactive()
        }
    }

    /**
     * 删除设备本地日志文件
     * @param fileName
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun deleteLogFile(fileName: String): Boolean {
        RsLog.logDownloadDeviceLog("deleteLogFile $fileName")
        // Blocks like requestSystemLogList: it returns true on success; otherwise get throws
        // ExecutionException wrapping the RsException from startDeleteLogFile.
        val future = CallbackToFutureAdapter.getFuture<Boolean> {
            startDeleteLogFile(this, fileName, it)
        }
        return future.get()
    }

    override fun deactivate() {
        // Only logs; no controller call is made, so the connection state is unchanged.
        RsLog.logConnection("poincare 触发disActive")
    }

    override fun disconnect() {
        RsLog.logConnection("poincare 触发disconnect")
        mPoincareDeivceController.disconnect()
    }

    /**
     * 下载单个文件
     */
    override fun downloadFile(downloadParam: PoincareDownloadParam) {
        // A new callback object is made per download. Each event rebuilds its
        // PoincareDownloadParam from the request stored in the native context, not from
        // downloadParam, so the message reflects what the controller received.
        val request = RsFileDownloadRequest().also {
            it.setKey(downloadParam.key)
            it.setSeek(downloadParam.seek)
            it.setSavePath(downloadParam.savePath)
        }
        mPoincareDeivceController.downloadFile(request, object : RsFileDownloadCallback() {

            /**
             * 下载开始
             * @param fileDownloadContext 获取下载文件开始相关信息
             */
            override fun fileDownloadStart(fileDownloadContext: RsFileDownloadContext) {
                otherMessageQueue.put(
                    Start(
                        PoincareDownloadParam(
                            key = fileDownloadContext.getRequest().getKey(),
                            seek = fileDownloadContext.getRequest().getSeek(),
                            savePath = fileDownloadContext.getRequest().getSavePath()
                        )
                    )
                )
            }

            /**
             * 下载进度回调
             * @param fileDownloadContext 下载文件相关信息
             * @param finish              已下载大小
             * @param total               文件总大小
             */
            override fun fileDownloadProgress(
                fileDownloadContext: RsFileDownloadContext?,
                finish: Long,
                total: Long,
            ) {
                RsLog.logDefault("fileDownloadProgress finish=$finish total=$total")
                // finish and total are forwarded as received; no percentage is computed here.
                otherMessageQueue.put(
                    Progress(
                        PoincareDownloadParam(
                            key = fileDownloadContext!!.getRequest().getKey(),
                            seek = fileDownloadContext.getRequest().getSeek(),
                            savePath = fileDownloadContext.getRequest().getSavePath()
                        ),
                        finish, total
                    )
                )
            }

            /**
             * 下载完成回调
             * @param fileDownloadContext 下载文件相关信息
             * @param success             是否成功
             * @param code                错误码
             * @param error               错误信息
             */
            override fun fileDownloadCompletion(
                fileDownloadContext: RsFileDownloadContext?, success: Boolean,
                code: Int,
                error: String?,
            ) {
                // success and code are forwarded unchanged and a null error becomes "".
                otherMessageQueue.put(
                    Finish(
                        PoincareDownloadParam(
                            key = fileDownloadContext!!.getRequest().getKey(),
                            seek = fileDownloadContext.getRequest().getSeek(),
                            savePath = fileDownloadContext.getRequest().getSavePath()
                        ),
                        isSuccess = success,
                        errorCode = code,
                        errorMsg = error.orEmpty()
                    )
                )
            }
        })
    }

    /**
     * 下载设备本地日志文件
     * @param fileName
     * @param savePath
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun downloadLogFile(fileName: String, savePath: String): Boolean {
        RsLog.logDownloadDeviceLog("poincare downloadLogFile $fileName")
        // Blocks until the native download answers: true on success; otherwise get throws
        // ExecutionException wrapping the RsException from startDownloadLogFile.
        val future = CallbackToFutureAdapter.getFuture<Boolean> {
            startDownloadLogFile(this, fileName, savePath, it)
        }
        return future.get()
    }

    /**
     * 下载扫描预览云图
     * @param scanId                    扫描成果id
     * @param scanCloudPreviewSavePath  预览云图保存路径
     * @param function                  回调
     */
    override fun downloadScanCloudPreview(scanId: String, scanCloudPreviewSavePath: String, function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.downloadScanCloudPreview(
            scanId,
            scanCloudPreviewSavePath,
            PoincareDeviceJbusImpDownloadScanCloudPreviewCallback(function)
        )
    }

    /**
     * 获取磁盘空间信息
     * @param function              回调
     */
    override fun fetchDeviceStorageInfo(function: (String, RsException?) -> Unit) {
        mPoincareDeivceController.fetchDeviceStorageInfo(
            PoincareDeviceJbusImpFetchDeviceStorageInfoCallback(function))
    }

    /**
     * 获取设备节点名称
     */
    override fun getDeviceNodeName(): String {
        return mPoincareDeivceController.getDeviceNodeName()
    }

    /**
     * 获取wifi信息
     */
    override fun getDeviceWifiInfo(): PoincareDeviceWifiInfo {
        val wifiInfo = mPoincareDeivceController.getDeviceWifiInfo()
        // Built the same way as the Wi-Fi part of the Capacity message, so the same rule applies:
        // both app enums must share constant names with the native enums.
        return PoincareDeviceWifiInfo(
            deviceName = wifiInfo?.getDeviceName() ?: "",
            deviceWifiState = PoincareDeviceWifiState.valueOf("${wifiInfo?.getDeviceWifiState()}"),
            deviceConnectedWifiName = wifiInfo?.getDeviceConnectedWifiName() ?: "",
            deviceWifiErrorCode = wifiInfo?.getDeviceWifiErrorCode() ?: 0,
            deviceWifiErrorMsg = wifiInfo?.getDeviceWifiErrorMsg() ?: "",
            deviceWifiToWlanState = PoincareDeviceWifiToWlanState.valueOf(
                "${wifiInfo?.getDeviceWifiToWlanState()}"
            ),
        )
    }

    /**
     * 是否支持产品原始数据
     */
    override fun isSupportProductRawData(): Boolean = mPoincareDeivceController.getIsSupportProductRawData()

    companion object {
        // controller 底层的 Log 回调
        private var logCallback: RsdbLogCallback

        init {
            // Runs once, when the class is first initialized and before any instance creates its
            // controller, so the native library is loaded before any native object is made.
            System.loadLibrary("RSDeviceController")
            // The hook lives in a static field, so it stays reachable as long as the class is
            // loaded. Every native message goes to the default log with a fixed prefix, whatever
            // its logLevel.
            logCallback = object : RsdbLogCallback() {
                override fun onLog(logLevel: Int, message: String?) {
                    RsLog.logDefault("RsDeviceControllerModule: $message")
                }
            }
            RsdbLog.setCallback(logCallback)
        }

        // Returns the absolute path of the PEM file for the given CA type, under
        // cacheDir/lansaren/ca/, and creates that directory if needed. The asset is copied only
        // when the file is absent; an existing file is returned as is and never refreshed. unknown
        // returns "" without touching any file.
        private fun getCaCertPath(type: PoincareCAType): String {
            val caDir =
                RsBase.application.cacheDir.absolutePath + "/lansaren/ca/"
            val caDirFile = File(caDir)
            if (!caDirFile.exists()) {
                caDirFile.mkdirs()
            }
            // The license type logged here comes from settings and plays no part in which file is
            // chosen; only the type argument does.
            RsLog.logDefault("Poincare 证书获取 poincareLicenseType = ${RsSettings.getPoincareLicenseType()}")
            // This when has no else branch, so it compiles only while these four branches cover
            // every PoincareCAType value. A new value would have to be added here.
            return when(type) {
                PoincareCAType.unknown -> {
                    RsLog.logFormatted("Poincare 证书类型 unknown")
                    ""
                }
                // Each known type has its own asset name, and the copy keeps that name inside
                // caDir, which lets toShootParam map the path back to a type.
                PoincareCAType.calroto -> {
                    val caFile = File(caDir, "Poincare_earth_20280402.cert.pem")
                    if (!caFile.exists()) {
                        RsLog.logDefault("Poincare 证书不存在，进行拷贝Poincare_earth_20280402.cert.pem")
                        FileUtils.copyAssetToPath(
                            "Poincare_earth_20280402.cert.pem",
                            caDir,
                            "Poincare_earth_20280402.cert.pem"
                        )
                    }
                    caFile.absolutePath
                }
                PoincareCAType.oversea -> {
                    val caFile = File(caDir, "Poincare_oversea_20300711.cert.pem")
                    if (!caFile.exists()) {
                        RsLog.logDefault("Poincare 证书不存在，进行拷贝Poincare_oversea_20300711.cert.pem")
                        FileUtils.copyAssetToPath(
                            "Poincare_oversea_20300711.cert.pem",
                            caDir,
                            "Poincare_oversea_20300711.cert.pem"
                        )
                    }
                    caFile.absolutePath
                }
                PoincareCAType.localize -> {
                    val caFile = File(caDir, "Poincare_sun_20330719.cert.pem")
                    if (!caFile.exists()) {
                        RsLog.logDefault("Poincare 证书不存在，进行拷贝Poincare_sun_20330719.cert.pem")
                        FileUtils.copyAssetToPath(
                            "Poincare_sun_20330719.cert.pem",
                            caDir,
                            "Poincare_sun_20330719.cert.pem"
                        )
                    }
                    caFile.absolutePath
                }
            }
        }

        // Each of the three helpers below connects one native JSON callback to a future completer.
        // Every response calls exactly one of set or setException, which completes the future that
        // the blocking caller waits on.
        @JvmStatic
        private fun startDeleteLogFile(
            device: PoincareDeviceJbusImp, fileName: String,
            completer: CallbackToFutureAdapter.Completer<Boolean>,
        ) {
            device.mPoincareDeivceController.deleteLogFile(
                fileName,
                object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(
                        isSuccess: Boolean,
                        resText: String?,
                        code: Int,
                        errorMsg: String?,
                    ) {
                        RsLog.logDownloadDeviceLog("文件删除结果 $isSuccess $fileName, Json: $resText, errorCode: $code")
                        if (isSuccess) {
                            completer.set(true)
                        } else {
                            // Failure example: code 3 and errorMsg "busy" give an RsException with
                            // code 400028 and message "3-busy"; a null errorMsg appears as
                            // "3-null".
                            completer.setException(RsException(code = 400028, msg = "$code-$errorMsg"))
                        }
                    }
                })
        }

        @JvmStatic
        private fun startDownloadLogFile(
            device: PoincareDeviceJbusImp, fileName: String, savePath: String,
            completer: CallbackToFutureAdapter.Completer<Boolean>,
        ) {
            device.mPoincareDeivceController.downLogFile(
                fileName, savePath,
                object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(
                        isSuccess: Boolean,
                        resText: String?,
                        code: Int,
                        errorMsg: String?,
                    ) {
                        RsLog.logDownloadDeviceLog("文件下载结果 $isSuccess - name: $fileName, savePath: $savePath, Json: $resText, errorCode: $code")
                        if (isSuccess) {
                            completer.set(true)
                        } else {
                            // Failures use the same code 400028 and "code-errorMsg" message as
                            // deleting a file.
                            completer.setException(RsException(code = 400028, msg = "$code-$errorMsg"))
                        }
                    }
                })
        }

        @JvmStatic
        private fun fetchSystemLogList(
            device: PoincareDeviceJbusImp,
            completer: CallbackToFutureAdapter.Completer<String>,
        ) {
            device.mPoincareDeivceController.requestSystemLogList(object :
                RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    resText: String?,
                    code: Int,
                    errorMsg: String?,
                ) {
                    if (isSuccess) {
                        // A successful reply must also carry text: a null or empty reply fails
                        // with code -10003, so the caller never receives an empty string.
                        if (resText == null || resText.isEmpty()) {
                            completer.setException(RsException(code = -10003, msg = "responseJson null or empty"))
                        } else {
                            completer.set(resText)
                        }
                    } else {
                        // The failure message has an "isSuccess false," prefix before
                        // "code-errorMsg", unlike the two file helpers.
                        completer.setException(RsException(code = 400028, msg = "isSuccess false,$code-$errorMsg"))
                    }
                }
            })
        }

        private fun PoincareShootParam.toShootScanRequest(): DeviceShootScanRequest {
            // Copies every field of the app shoot parameters into a new native request. The
            // certificate path is resolved here through getCaCertPath, so building a request can
            // create the cache directory and copy a PEM asset. unknown gives "".
            return DeviceShootScanRequest().also { request ->
                request.setScanId(this.id)
                request.setIsRtkOn(this.isRtkOn)
                request.setColorMode(this.colorMode)
                request.setTrajectorySavePath(this.trajectoryBufferPath)
                request.setUploadTokenUrl(this.uploadTokenUrl)
                request.setUploadReportURL(this.uploadReportURL)
                request.setUploadDbVersion(this.uploadDbVersion)
                request.setCertificateFilePath(getCaCertPath(this.caType))
                request.setPointCloudSavePath(this.pointcloudBufferPath)
                request.setMetaJsonStr(this.metaJsonStr)
                request.setStructureJsonSavePath(this.structureJsonSavePath)
                request.setProductIndexJsonSavePath(this.productIndexJsonSavePath)
                request.setProductFilesSaveDirPath(this.productFilesSaveDirPath)
            }
        }

        private fun DeviceShootScanContext?.toShootParam(defaultScanId: String): PoincareShootParam {
            val scanId = this?.getRequest()?.getScanId()
            // Used by the shoot callbacks. A null context gives defaults everywhere (false, 0, "")
            // and defaultScanId as the id. A non-null but empty id also falls back: "" with
            // defaultScanId "s1" gives "s1".
            return PoincareShootParam(
                id = scanId?.takeIf { it.isNotEmpty() } ?: defaultScanId,
                isRtkOn = this?.getRequest()?.getIsRtkOn() ?: false,
                colorMode = this?.getRequest()?.getColorMode() ?: 0,
                trajectoryBufferPath = this?.getRequest()?.getTrajectorySavePath() ?: "",
                uploadTokenUrl = this?.getRequest()?.getUploadTokenUrl() ?: "",
                uploadReportURL = this?.getRequest()?.getUploadReportURL() ?: "",
                uploadDbVersion = this?.getRequest()?.getUploadDbVersion() ?: "",
                caType = when (val file = this?.getRequest()?.getCertificateFilePath()) {
                    // The CA type is recovered from the certificate file name by substring,
                    // checked in the order earth, sun, oversea. Round trip: calroto maps to a path
                    // containing "Poincare_earth" and back to calroto, while unknown maps to "",
                    // which matches nothing and gives unknown again.
                    null -> PoincareCAType.unknown
                    else -> if (file.contains("Poincare_earth")) {
                        PoincareCAType.calroto
                    } else if (file.contains("Poincare_sun")) {
                        PoincareCAType.localize
                    } else if (file.contains("Poincare_oversea")) {
                        PoincareCAType.oversea
                    } else {
                        PoincareCAType.unknown
                    }
                },
                pointcloudBufferPath = this?.getRequest()?.getPointCloudSavePath() ?: "",
                metaJsonStr = this?.getRequest()?.getMetaJsonStr() ?: "",
                structureJsonSavePath = this?.getRequest()?.getStructureJsonSavePath() ?: "",
                productIndexJsonSavePath = this?.getRequest()?.getProductIndexJsonSavePath() ?: "",
                productFilesSaveDirPath = this?.getRequest()?.getProductFilesSaveDirPath() ?: "",
            )
        }
    }
}
