/*
 * Connects a Flutter engine to the native shoot flow through two MethodChannels: one carries
 * shoot, data and task-queue pushes, and the other carries scan purge requests. Pushes from
 * Flutter are parsed into data objects, then either posted to LiveData fields or handed to the
 * device and algorithm models. For shoot failures, download failures and finished algorithm runs,
 * the Flutter reply is held in a per-scanId map. A later retry, skip, end or cancel call answers
 * it with a taskResult map. setupChannels must run before any method that touches the channels.
 * After a shoot finishes, a deviceInfo.txt record is written into the scan's directory.
 */
package com.ellario.android.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.ShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedWithCaller
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.rsViewModels
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.VersionUtil
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 伽罗华拍摄流程
 * 1、enableShootListener 设置监听
 * 2、updateShootDataState 回调拍摄数据状态
 * 3、updateTaskStatuses 获取端侧任务状态
 * */
class GaloisShootVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    /**
     * Prefix for this model's log lines; onFlutterMethodCall reads it through the vModel argument.
     */
    val logTag: String = "shoot_log_galois GaloisShootVModel"
    /**
     * Set by setCurrentScanId and also by handleShootStateUpdate whenever a state push carries a
     * scanId; a later push without a scanId falls back to this value.
     */
    internal var currentScanId: String? = null
    /**
     * Overwritten on every connection status change with the Wi-Fi name, or with the device id
     * when there is no Wi-Fi name, and then sent to Flutter.
     */
    private var connectedDeviceId: String = ""

    /**
     * Supplies connection status and shoot results. It also receives shoot, cancel and purge
     * events from this model.
     */
    val deviceModel by rsViewModels<GaloisDeviceModel>()
    /**
     * Provides the project id that saveDeviceInfo uses to locate the scan directory.
     */
    val projectDataModel by rsViewModels<ProjectDataModel>()
    /**
     * Receives every incremental align result that is built from an "algorithm" data push.
     */
    val algorithmModel by rsViewModels<GaloisAlgorithmModel>()

    // flutter channel
    private lateinit var methodChannel: MethodChannel
    /**
     * Both channels are lateinit. Any use before setupChannels throws; the notify methods catch
     * this and only log it. onDestroy calls both channels without a catch, so setupChannels must
     * have run before the model is destroyed.
     */
    private lateinit var deviceMethodChannel: MethodChannel

    /** scanid ---- algorithm result */
    private val algorithmResults = mutableMapOf<String, MethodChannel.Result>()

    /** scanid ---- download result */
    private val downloadResults = mutableMapOf<String, MethodChannel.Result>()

    /** scanid ---- shoot result */
    private val shootResults = mutableMapOf<String, MethodChannel.Result>()

    /** 拍摄任务类型：scanId ---- taskType */
    private val scanTaskTypes = mutableMapOf<String, String>()

    // LiveData 定义
    internal val _taskState: RsMutableLiveData<TaskStateData> by lazy {
        RsMutableLiveData()
    }
    /**
     * Each public RsLiveData below is the same object as its mutable backing field, exposed
     * read-only through its type. _taskState alone is internal, so other code in the module can
     * post to it directly.
     */
    val taskState: RsLiveData<TaskStateData> by lazy { _taskState }

    /**
     * Fed only through postAlignResult. Align results built from Flutter pushes go to
     * algorithmModel instead.
     */
    private val _alignResult: RsMutableLiveData<IncrementalAlignResult> by lazy {
        RsMutableLiveData()
    }
    val alignResult: RsLiveData<IncrementalAlignResult> by lazy { _alignResult }

    /**
     * Fed only through postShootResult.
     */
    private val _shootResult: RsMutableLiveData<ShootResult> by lazy {
        RsMutableLiveData()
    }
    val shootResult: RsLiveData<ShootResult> by lazy { _shootResult }

    /**
     * Receives a SHOOTING_DONE result with isFullFile set when a "shoot" data push reports state
     * "done", followed by a null.
     */
    private val _downloadTar: RsMutableLiveData<ShootResult> by lazy {
        RsMutableLiveData()
    }
    val downloadTar: RsLiveData<ShootResult> by lazy { _downloadTar }

    /**
     * Holds the latest task-queue snapshot; the executing and queued counters below read it.
     */
    private val _taskStatusUpdate: RsMutableLiveData<TaskStatusUpdateData> by lazy {
        RsMutableLiveData()
    }
    val taskStatusUpdate: RsLiveData<TaskStatusUpdateData> by lazy { _taskStatusUpdate }

    /**
     * Carries the target code that handleDownloadFailure derives from the Wi-Fi state.
     */
    private val _downloadFailure: RsMutableLiveData<DownloadFailureData> by lazy {
        RsMutableLiveData()
    }
    val downloadFailure: RsLiveData<DownloadFailureData> by lazy { _downloadFailure }

    /**
     * Posted only for shoot failures that isGaloisDeviceError does not treat as ending the flow.
     */
    private val _shootStatusFailure: RsMutableLiveData<ShootStatusFailureData> by lazy {
        RsMutableLiveData()
    }
    val shootStatusFailure: RsLiveData<ShootStatusFailureData> by lazy { _shootStatusFailure }

    /**
     * Observed in initVM; any value above zero is logged by onScanRepeat.
     */
    private val _scanRepeat by lazy { RsMutableLiveData<Int>() }
    val scanRepeat: RsLiveData<Int> by lazy { _scanRepeat }

    /**
     * Fed only through postShootCancelResult.
     */
    private val _shootCancelResult by lazy { RsMutableLiveData<CancelShootResult>() }
    val shootCancel: RsLiveData<CancelShootResult> by lazy { _shootCancelResult }

    /**
     * Posted for every "downloadTask" data push, whatever its state.
     */
    private val _downloadTaskStatus by lazy { RsMutableLiveData<DownloadTaskData>() }
    val downloadTaskStatus: RsLiveData<DownloadTaskData> by lazy { _downloadTaskStatus }

    private val _algorithmTrace by lazy { RsMutableLiveData<AlgorithmTraceData>() }
    val algorithmTrace: RsLiveData<AlgorithmTraceData> by lazy { _algorithmTrace }

    private val _plyGeneration by lazy { RsMutableLiveData<PlyGenerationData>() }
    val plyGeneration: RsLiveData<PlyGenerationData> by lazy { _plyGeneration }

    /**
     * closePage posts true here and then null.
     */
    private val _closePage by lazy { RsMutableLiveData<Boolean>() }
    val closePage: RsLiveData<Boolean> by lazy { _closePage }

    /** 保存设备信息到 scanId 对应目录下的 deviceInfo.txt */
    @SuppressLint("MissingPermission")
    private fun saveDeviceInfo(scanId: String) {
        // Builds one JSON record describing the phone and the connected device, then writes it as
        // deviceInfo.txt inside the scan's directory for the current project.
        runLoggedWithCaller("保存伽罗华deviceInfo $scanId") {
            // 获取设备GPS信息
            val gps = run {
                val context = RsBase.getApplication()
                // The safe cast combined with the elvis operator turns a missing or unexpected
                // location service into an empty GPS string.
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                        ?: return@run ""

                // getProviders(true) lists only enabled providers. GPS is preferred over network;
                // if neither is enabled, no lookup is tried.
                val providers = locationManager.getProviders(true)
                val provider = when {
                    providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                    providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER

                    else -> ""
                }

                if (provider.isEmpty()) {
                    return@run ""
                }

                // 检查位置权限
                val hasLocationPermission = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

                if (!hasLocationPermission) {
                    return@run ""
                }

                // Longitude comes first. For example, a cached fix at longitude 10.5 and latitude
                // 20.25 gives "10.5,20.25". If there is no cached location, the result is "".
                locationManager.getLastKnownLocation(provider)?.let { location ->
                    "${location.longitude},${location.latitude}"
                } ?: ""
            }

            // 获取设备型号
            val phoneModel = Build.MODEL

            // 获取设备UID - 从连接设备的deviceInfo中获取
            val deviceUID = deviceModel.connectStatusLive.value?.shootDeviceInfo?.deviceId

            // 创建deviceInfo JSON对象
            val deviceInfoJson = JsonObject().apply {
                // isGimbal is always 0, and Version and AppVersion both take the same version
                // name. A null DeviceUID, when no device info is known, is stored by Gson as JSON
                // null.
                addProperty("isGimbal", 0)
                addProperty("DeviceModel", phoneModel)
                addProperty("DeviceType", "galois")
                // Uses the API level rather than the release name; for example, SDK 33 is written
                // as "Android 33".
                addProperty("PhoneOS", "Android " + Build.VERSION.SDK_INT)
                addProperty("DeviceUID", deviceUID)
                addProperty("GPS", gps)
                addProperty("Version", VersionUtil.getVersionName())
                addProperty("AppVersion", VersionUtil.getVersionName())
            }

            RsLog.logDevice("saveDeviceInfo -- $scanId $deviceInfoJson")

            // 保存到文件
            val scanDir = ProjectFileManager.getScanDir(
                projectDataModel.getProjectId2(), scanId
            )
            // The write result only decides which log line is printed; callers are not told about
            // a failed write.
            val success = FileUtils.writeStringToFile(
                deviceInfoJson.toString(), File(scanDir?.absolutePath, "deviceInfo.txt").absolutePath
            )

            if (success) {
                RsLog.logDevice("保存伽罗华deviceInfo成功$scanId")
            } else {
                RsLog.logDevice("保存伽罗华deviceInfo失败$scanId")
            }
        }
    }

    /** 拍摄完成后保存设备信息 */
    private fun saveDeviceInfoForScan(scanId: String) {
        // Called from handleShootStateUpdate when a state push reports "done". onShootResult saves
        // through the same method on SHOOTING_FINISH.
        saveDeviceInfo(scanId)
    }

    /** 获取任务队列中执行中的任务数量 */
    fun getExecutingTaskCount(): Int {
        // Counts entries whose status is "executing" in the last posted snapshot; the result is 0
        // while no snapshot exists.
        return taskStatusUpdate.value?.taskStatuses?.count { it.status == "executing" } ?: 0
    }

    /** 获取任务队列中等待中的任务数量 */
    fun getQueuedTaskCount(): Int {
        // Counts entries whose status is "queued" in the same snapshot.
        return taskStatusUpdate.value?.taskStatuses?.count { it.status == "queued" } ?: 0
    }

    /**
     * True when at least one task is executing or queued. Statuses such as "unknown" or finished
     * ones do not count.
     */
    fun hasRunningTasks(): Boolean {
        return getExecutingTaskCount() + getQueuedTaskCount() > 0
    }

    /**
     * 判断某个scanId的任务类型是否为 import
     * @param scanId 扫描ID
     * @return true: import 任务, false: 其他或未知
     */
    fun isImportScan(scanId: String): Boolean {
        // The type is the first non-empty taskType recorded for the scanId in
        // handleShootDataUpdate; an unseen scanId gives false.
        return scanTaskTypes[scanId] == "import"
    }


    /** 连接状态情况 */
    private fun onConnectStatus(status: ConnectStatus) {
        // A status without device info passes an empty device id, so notifyDeviceConnection relies
        // on the Wi-Fi name.
        notifyDeviceConnection(status.connected, status.shootDeviceInfo?.deviceId ?: "")
    }

    /** 拍摄结果 */
    private fun onShootResult(status: ShootResult) {
        // Only SHOOTING_FINISH from deviceModel writes the file; every other stage is ignored
        // here.
        when (status.stage) {
            // 拍摄结束后保存 deviceInfo.txt
            ShootResult.Stage.SHOOTING_FINISH -> {
                // 以 scanId 为文件夹
                saveDeviceInfo(status.scanId)
            }

            else -> {
                // 不处理
            }
        }
    }

    /** 监听到扫描重复时的处理 */
    private fun onScanRepeat(repeatCount: Int) {
        // Counts of zero or below are dropped; only positive counts are logged.
        if (repeatCount > 0) {
            postWrapped {
                RsLog.logDefault("$logTag: onScanRepeat: 检测到 ${repeatCount} 次扫描重复")
            }
        }
    }

    /** 通知 flutter tar 包下载成功 */
    fun notifyTarDownloadSuccess(scanId: String) {
        // Sends only the scanId to Flutter. No reply callback is passed, so Flutter's answer is
        // not read, and channel errors are logged and swallowed.
        RsLog.logDefault("onTarDownloadSuccess $scanId")
        // 准备要发送给Flutter的数据
        val uploadSuccessData = mapOf<String, Any>(
            "scanId" to scanId
        )

        // 通过MethodChannel发送事件
        try {
            methodChannel.invokeMethod("onTarDownloadSuccess", uploadSuccessData)
        } catch (e: Exception) {
            RsLog.logDevice("$logTag 发送onTarDownloadSuccess事件失败: ${e.message}")
        }
    }

    /** 设备连接状态 */
    private fun notifyDeviceConnection(isConnected: Boolean, deviceId: String) {
        // 设置设备ID - 优先使用WiFi名称，如果获取不到则使用传入的deviceId
        val connectedWifiName =
            NetWorkUtil.getConnectedWifiName(RsBase.getApplication()) ?: deviceId

        // With Wi-Fi name "CAM-7" and device id "D1", Flutter receives "CAM-7". If no Wi-Fi name
        // is found, it receives "D1", or "" when no id is known.
        connectedDeviceId = connectedWifiName

        try {
            // The map value type is Any? so the same shape is accepted by the Flutter codec for
            // both fields.
            val connectionData = mapOf<String, Any?>(
                "isConnected" to isConnected, "deviceId" to connectedDeviceId
            )
            methodChannel.invokeMethod("onDeviceConnectionStatusChanged", connectionData)
            RsLog.logDevice("$logTag 发送设备连接状态 - 已连接: $isConnected, 设备ID: $connectedDeviceId")
        } catch (e: Exception) {
            RsLog.logDevice("$logTag 发送设备连接状态失败: ${e.message}")
        }
    }

    /** 发送忽略扫描事件到 flutter */
    fun notifyIgnoreScan(scanId: String) {
        // Both skip handlers call this before they answer their stored Flutter reply.
        RsLog.logDevice("$logTag 发送忽略扫描事件 - ScanID: $scanId")

        try {
            // 准备要发送给Flutter的数据
            val ignoreScanData = mapOf<String, Any?>(
                "scanId" to scanId
            )

            // 通过MethodChannel发送事件
            methodChannel.invokeMethod("ignoreScan", ignoreScanData)
        } catch (e: Exception) {
            RsLog.logDevice("$logTag 发送忽略扫描事件失败: ${e.message}")
        }
    }

    /** 设置当前的 scanId */
    fun setCurrentScanId(scanId: String?) {
        // Passing null clears the fallback that handleShootStateUpdate uses for pushes without a
        // scanId.
        this.currentScanId = scanId
    }

    /** 获取当前 scanId */
    fun getCurrentScanId(): String? {
        return this.currentScanId
    }

    /** 设置当前 ALignResult */
    fun postAlignResult(alignResult: IncrementalAlignResult) {
        // Goes to the local alignResult LiveData and not to algorithmModel.
        _alignResult.postValue(alignResult)
    }

    /** 拍摄任务取消操作 */
    fun postShootCancelResult(cancelShootResult: CancelShootResult) {
        _shootCancelResult.postValue(cancelShootResult)
    }

    /** 设置当前拍摄结果 */
    fun postShootResult(shootResult: ShootResult) {
        _shootResult.postValue(shootResult)
    }

    /**
     * 处理下载失败
     */
    private fun handleDownloadFailure(
        deviceId: String,
        scanId: String,
        fileName: String,
        fileDataType: String,
        errorMessage: String
    ) {
        // The Flutter reply for this scan was already stored in downloadResults by the caller. It
        // stays pending until onDealWithDownloadErrorDoRetry or onDealWithDownloadErrorDoSkip
        // answers it.
        RsLog.logDevice(
            "$logTag 处理下载失败 - ScanID: $scanId, 文件: $fileName, 类型: $fileDataType, 错误: $errorMessage"
        )

        val isConnectedToCamera = NetWorkUtil.isConnectedToCamera(RsBase.getApplication())
        val connectedWifiName = NetWorkUtil.getConnectedWifiName(RsBase.getApplication()) ?: ""

        // When connected to the camera with device "D1" and Wi-Fi "CAM-X", the code is 400039.
        // With Wi-Fi "CAM-D1-2" or an empty deviceId it is -10000. When not connected to the
        // camera it is 400002. The match is a substring test, not equality.
        val targetCode = if (isConnectedToCamera) {
            if (deviceId.isNotEmpty() && !connectedWifiName.contains(deviceId)) {
                400039
            } else {
                -10000
            }
        } else {
            400002
        }

        val downloadFailureData = DownloadFailureData(
            scanId, fileName, fileDataType, errorMessage, targetCode, deviceId
        )
        // The failure data carries the raw device id next to the derived code, so observers can
        // tell which device was expected.
        postWrapped {
            _downloadFailure.postValue(downloadFailureData)
            RsLog.logDevice("$logTag 下载失败事件已发送 - 文件: $fileName, 错误: $errorMessage $targetCode")
        }
    }

    // 处理拍摄数据状态更新，按 dataType 分发：
    // 点云生成	plyGeneration
    // 扫描重复	scan_repeat
    // 算法追踪更新	algorithmTrace
    // 拍摄任务状态更新	task
    // 拍摄状态	shoot
    // 算法解算	algorithm   matrix 从推送的算法结果中取
    // 下载任务	downloadTask
    // 下载失败	download
    private fun handleShootDataUpdate(
        data: Map<*, *>, result: MethodChannel.Result
    ) {
        // dataType picks the branch below. The fields read right after it are shared by all
        // branches.
        val dateType = data["dataType"] as? String

        //  state        获取类型的请求结果
        //  taskType     任务类型
        val state = data["state"] as? String
        // Missing fields, or values that are not Strings, fall back to the defaults: "" for ids
        // and type, and "1" for both floor fields.
        val offlineId = data["offlineId"] as? String ?: ""
        val scanId = data["scanId"] as? String ?: ""
        val floorLevel = data["floorLevel"] as? String ?: "1"
        // 算法使用的工作层级
        val algorithmFloorIndex = data["algorithmFloorIndex"] as? String ?: "1"
        val taskType = data["taskType"] as? String ?: ""
        val deviceId = data["deviceId"] as? String ?: ""


        // 存储任务类型到Map中
        if (taskType.isNotEmpty()) {
            // The first non-empty taskType seen for a scanId is kept; a later push with a
            // different type does not replace it.
            val currentType = scanTaskTypes[scanId]
            if (currentType.isNullOrEmpty()) {
                scanTaskTypes[scanId] = taskType
            }
        }

        RsLog.logDefault(
            "$logTag handleShootDataUpdate dateType = $dateType taskType = $taskType state = $state ${data["matrix"]}"
        )

        when (dateType) {
            "plyGeneration" -> {
                // 点云生成状态更新
                val success = data["state"] == "success"
                // Times go through Number because decoded values may arrive as Int, Long or
                // Double. A missing time becomes 0, which also affects the duration in the log.
                val startTime = (data["startTime"] as? Number)?.toLong() ?: 0L
                val endTime = (data["endTime"] as? Number)?.toLong() ?: 0L
                val errorMessage = data["errorMessage"] as? String


                // 发送点云生成事件
                val plyGenerationData = PlyGenerationData(
                    projectId = offlineId,
                    scanId = scanId,
                    taskType = taskType,
                    success = success,
                    startTime = startTime,
                    endTime = endTime,
                    errorMessage = errorMessage
                )
                postWrapped {
                    _plyGeneration.postValue(plyGenerationData)
                    RsLog.logDevice("$logTag 点云生成状态更新 - ProjectID: $offlineId, ScanID: $scanId, 成功: $success, 耗时: ${endTime - startTime}ms, 错误: $errorMessage")
                }

                // The ply, scan_repeat, algorithmTrace and task branches all answer Flutter at
                // once with an empty map.
                result.success(HashMap<String, Any>())
            }

            "scan_repeat" -> {
                // A non-numeric or missing count becomes 0, and nothing is posted for it.
                val duplicateCount = (data["duplicateCount"] as? Number)?.toInt() ?: 0
                RsLog.logDefault("$logTag 收到扫描重复事件 - 重复数量: $duplicateCount")

                // 如果重复数量大于0，发送通知
                if (duplicateCount > 0) {
                    postWrapped {
                        // 可以在这里添加 UI 提示逻辑
                    }
                }

                result.success(HashMap<String, Any>())
            }

            "algorithmTrace" -> {
                // 算法追踪更新
                val trace = data["trace"] as? String ?: ""

                // The trace string is forwarded as is; a missing trace becomes "".
                val algorithmTraceData = AlgorithmTraceData(
                    projectId = offlineId,
                    scanId = scanId,
                    taskType = taskType,
                    trace = trace
                )
                postWrapped {
                    _algorithmTrace.postValue(algorithmTraceData)
                    RsLog.logDevice("$logTag 算法追踪更新 - ProjectID: $offlineId, ScanID: $scanId, 追踪数据: $trace")
                }

                result.success(HashMap<String, Any>())
            }

            "task" -> {
                // 拍摄任务状态更新
                val errorMessage = data["errorMessage"] as? String
                // Unlike the downloadTask branch, a missing errorCode stays null here rather than
                // becoming 0.
                val errorCode = (data["errorCode"] as? Number)?.toInt()

                val taskStateData = TaskStateData(
                    projectId = offlineId,
                    scanId = scanId,
                    taskType = taskType,
                    state = state ?: "",
                    floorLevel = floorLevel,
                    errorMessage = errorMessage,
                    errorCode = errorCode
                )
                postWrapped {
                    _taskState.postValue(taskStateData)
                    RsLog.logDevice("$logTag 拍摄任务状态更新 - ProjectID: $offlineId, ScanID: $scanId, 状态: $state, 错误: $errorMessage, 错误码: $errorCode")
                }

                result.success(HashMap<String, Any>())
            }

            "shoot" -> {
                // 拍摄状态
                val error = data["errorMessage"] as? String ?: ""
                // The code is read only as an Int, with -1 as the default. That value decides,
                // through isGaloisDeviceError, whether the flow ends.
                val code = data["errorCode"] as? Int ?: -1
                RsLog.logDefault(
                    "$logTag 拍摄状态更新 - ScanID: $scanId, 状态: $state, 错误: $error $code"
                )
                // Only "failed" and "done" take any action in this branch.
                if (state != null) {

                    when (state) {
                        "failed" -> {
                            // The reply is stored before handling the failure so that a skip
                            // triggered inside handleShootStatusFailure finds it. Otherwise it
                            // waits for onDealWithShootStatusErrorDoRetry or
                            // onDealWithShootStatusErrorDoSkip.
                            this.shootResults[scanId] = result
                            handleShootStatusFailure(deviceId, scanId, error, code)
                        }

                        "done" -> {
                            // The done result is posted and then a null, and Flutter is answered
                            // at once with an empty map.
                            postWrapped {
                                _downloadTar.postValue(
                                    ShootResult(ShootResult.Stage.SHOOTING_DONE, scanId = scanId, isFullFile = true)
                                )
                                _downloadTar.postValue(null)
                            }
                            result.success(HashMap<String, Any>())
                        }
                    }

                }
            }

            "algorithm" -> {
                // 端侧算法解算状态
                var algorithmState = AlgorithmState.Progress
                // The mapping is "start" to Started, "fail" to Failed and "success" to Success.
                // Any other or missing state stays Progress. This branch uses "fail", while the
                // shoot branch uses "failed".
                when (state) {
                    "start" -> algorithmState = AlgorithmState.Started
                    "fail" -> algorithmState = AlgorithmState.Failed
                    "success" -> algorithmState = AlgorithmState.Success
                }

                val referScanId = data["referScanId"] as? String ?: ""
                val nearestScanId = data["nearestScanId"] as? String ?: ""
                val matrixArray = data["matrix"] as? List<*>
                RsLog.logDefault("$logTag handleShootDataUpdate  matrixArray = ${matrixArray}")

                // 转换matrix数组为FloatArray，因为json 解析的原因可能是整数也可能是小数
                val matrix = matrixArray?.let {
                    // Each element is converted separately, so [1, 0, 0.5] becomes [1f, 0f, 0.5f]
                    // and a non-number entry becomes 0f. The size is not checked. A missing matrix
                    // gives MatrixUtil.identityMatrix().
                    FloatArray(it.size) { i ->
                        (it[i] as? Number)?.toFloat() ?: 0.0f
                    }
                } ?: MatrixUtil.identityMatrix()

                val alignResult = IncrementalAlignResult(
                    algorithmState,
                    offlineId,
                    scanId,
                    floorLevel,
                    referScanId,
                    nearestScanId,
                    matrix,
                )
                // The working floor is set after construction, so it can differ from floorLevel;
                // both default to "1".
                alignResult.workingFloorLevel = algorithmFloorIndex

                // algorithm result
                when (algorithmState) {
                    // For terminal states the reply is kept, replacing any earlier one for the
                    // same scanId, until onAlgorithmTaskEnd answers "end" or "cancel". Started and
                    // Progress are answered at once.
                    AlgorithmState.Success, AlgorithmState.Failed -> {
                        algorithmResults[scanId] = result
                    }

                    else -> {
                        result.success(hashMapOf<String,Any>())
                    }
                }

                postWrapped {
                    // The align result goes to algorithmModel for every state, including the ones
                    // whose reply is still pending.
                    algorithmModel.postIncrementalAlignResult(alignResult)
                }
            }

            "downloadTask" -> {
                // 端侧下载任务状态
                result.success(hashMapOf<String,Any>())

                // Flutter was already answered above, before any field is parsed, so a parsing
                // problem here cannot change the reply.
                val startTime = (data["startTime"] as? Number)?.toLong() ?: 0L
                val endTime = (data["endTime"] as? Number)?.toLong() ?: 0L
                val rawJson = data["rawJson"] as? String ?: ""
                val errorMessage = (data["errorMessage"] as? String)
                // A missing errorCode defaults to 0 in this branch, and a missing state is posted
                // as "".
                val errorCode = (data["errorCode"] as? Number)?.toInt() ?: 0


                val downloadTaskData = DownloadTaskData(
                    offlineId,
                    scanId,
                    state ?: "",
                    startTime,
                    endTime,
                    rawJson,
                    errorMessage, errorCode
                )
                postWrapped {
                    _downloadTaskStatus.postValue(downloadTaskData)
                    RsLog.logDevice("$logTag 下载任务状态更新 - ProjectID: $offlineId, ScanID: $scanId, 状态: $state, 错误: $errorMessage, 错误码: $errorCode")
                }
            }

            "download" -> {
                // 端侧下载状态，只处理失败
                val fileName = data["fileName"] as? String ?: ""
                val fileDataType = data["fileDataType"] as? String ?: ""
                val errorMessage = (data["errorMessage"] as? String)
                RsLog.logDefault(
                    "$logTag 下载状态更新 - ScanID: $scanId, 文件: $fileName, 类型: $fileDataType, 状态: $state, 错误: $errorMessage"
                )

                // Only "failed" is handled. Its reply is kept in downloadResults under the scanId,
                // replacing any earlier one.
                when (state) {
                    "failed" -> {
                        downloadResults[scanId] = result
                        handleDownloadFailure(
                            deviceId, scanId, fileName, fileDataType, errorMessage ?: "未知错误"
                        )
                    }
                }
            }
        }
    }

    /* 端侧通知拍摄状态更新（拍摄/取消状态等） */
    private fun handleShootStateUpdate(data: Map<*, *>) {
        // A scanId in the push becomes the new currentScanId, and a push without one is attributed
        // to the last known scan.
        val scanId = data["scanId"] as? String
        if (scanId != null) {
            this.currentScanId = scanId
        }

        // progress and errorCode are read only as Int and default to 0. shootStatus keeps the raw
        // string, which selects the handling below.
        val shootStateData = ShootStateData(
            scanId = scanId ?: this.currentScanId,
            progress = (data["progress"] as? Int) ?: 0,
            shootStatus = data["shootStatus"] as? String, // 传递原始状态字符串
            errorMessage = data["errorMessage"] as? String,
            errorCode = (data["errorCode"] as? Int) ?: 0,
        )

        RsLog.logDevice("$logTag 拍摄状态更新: scanId=${shootStateData.scanId}, progress=${shootStateData.progress}, status=${shootStateData.shootStatus},errorMessage=${shootStateData.errorMessage},errorCode=${shootStateData.errorCode}")

        // "ignored" becomes a FAILED result with exception code 400010. It returns before the
        // cancel and shoot mapping, so it never saves deviceInfo.
        if (shootStateData.shootStatus == "ignored") {
            postWrapped {
                val ignored = ShootResult(
                    stage = ShootResult.Stage.FAILED,
                    scanId = shootStateData.scanId!!,
                    progress = shootStateData.progress,
                    exception = RsException(400010, "ignored scan"),
                    isFullFile = true
                )
                deviceModel.handleShootResultViaVModel(ignored, null)
            }
            return
        }

        // Every status starting with "cancel_" ends here. Only cancel_success and cancel_fail
        // produce a result; other cancel statuses are dropped.
        if (shootStateData.shootStatus?.startsWith("cancel_") == true) {
            // 处理拍摄取消结果
            val cancelResult = toCancelResult(shootStateData)
            if (cancelResult != null) {
                RsLog.logDevice("$logTag 接收到取消结果 $cancelResult")
                // 交给设备模型处理取消结果
                postWrapped {
                    deviceModel.onCancelShootResult(cancelResult)
                }
            }
            return
        }

        // 处理拍摄结果
        val shootResult = toShootResult(shootStateData)
        // toShootResult returns null for statuses outside start, progress, done and fail, so those
        // reach deviceModel as nothing.
        if (shootResult != null) {
            RsLog.logDevice("$logTag 调用 GaloisDeviceModel.onShootResult: stage=${shootResult.stage}, scanId=${shootResult.scanId}")
            postWrapped {
                deviceModel.handleShootResultViaVModel(shootResult, null)
            }
        }
        // 拍摄完成后保存设备信息
        if (shootStateData.shootStatus == "done") {
            // The save runs on the calling thread right away, while the shoot result above is
            // handed on through postWrapped.
            shootStateData.scanId?.let { saveDeviceInfoForScan(it) }
        }
    }

    /**
     * 处理拍摄状态失败
     */
    private fun handleShootStatusFailure(
        deviceId: String,
        scanId: String,
        errorMessage: String,
        code: Int
    ) {
        // This is called from the "shoot" data branch after the Flutter reply was stored in
        // shootResults.
        RsLog.logDevice(
            "$logTag 处理拍摄状态失败 - ScanID: $scanId, deviceId: $deviceId 错误: $errorMessage code = $code"
        )

        val isConnectedToCamera =
            NetWorkUtil.isConnectedToCamera(RsBase.getApplication())
        val connectedWifiName = NetWorkUtil.getConnectedWifiName(RsBase.getApplication()) ?: ""
        RsLog.logDefault(
            "shoot_log_galois 收到拍摄状态获取失败，此时设备是否连接 $isConnectedToCamera connectedWifiName = $connectedWifiName shootDeviceId = $deviceId"
        )


        // The classification is delegated to GaloisDeviceModel, which decides whether the code
        // ends the flow.
        val isGaliasError = isGaloisDeviceError(code)

        RsLog.logDefault("shoot_log_galois 收到拍摄状态获取失败，是否是要结束拍摄流程的错误 $isGaliasError")
        // For an ending error, the skip tells Flutter to ignore the scan and answers the stored
        // reply with "skip". The scan then gets a FAILED result that carries the original code.
        // The reply is not left waiting for retry.
        if (isGaliasError) {
            // 结束该任务：通知 flutter 跳过，拍摄结果为失败
            onDealWithShootStatusErrorDoSkip(scanId)
            val fail = ShootResult(
                stage = ShootResult.Stage.FAILED,
                exception = RsException(code, errorMessage),
                scanId = scanId,
                isFullFile = true
            )
            // This is called directly rather than through postWrapped, unlike the other hand-offs
            // to deviceModel.
            deviceModel.handleShootResultViaVModel(fail, null)

        } else {
            // The outcomes match handleDownloadFailure. For example, camera connected with
            // deviceId "D1" and Wi-Fi "CAM-X" gives 400039; an empty deviceId, or a Wi-Fi name
            // containing it, gives -10000; no camera connection gives 400002.
            val targetCode = if (isConnectedToCamera) {
                if (deviceId.isEmpty()) {
                    -10000
                } else {
                    if (!connectedWifiName.contains(deviceId)) {
                        400039
                    } else {
                        -10000
                    }
                }
            } else {
                400002
            }

            val shootStatusFailureData = ShootStatusFailureData(
                scanId = scanId, errorMessage = errorMessage, code = targetCode, deviceId = deviceId
            )
            // Only the derived target code goes to observers; the original code appears in the log
            // alone.
            postWrapped {
                _shootStatusFailure.postValue(shootStatusFailureData)
                RsLog.logDevice("$logTag 拍摄状态失败事件已发送 - ScanID: $scanId, 错误: $errorMessage $code $targetCode")
            }
        }
    }

    /**
     * 处理任务状态更新
     */
    private fun handleTaskStatusUpdate(taskData: Map<*, *>) {
        try {
            // taskCount is taken from the push and is not recomputed from the list. List entries
            // that are not maps are dropped, and missing fields get defaults, for example status
            // "unknown".
            val taskCount = (taskData["taskCount"] as? Int) ?: 0
            val taskStatuses = taskData["taskStatuses"] as? List<*>
            val taskStatusList = taskStatuses?.mapNotNull { item ->
                (item as? Map<*, *>)?.let { statusMap ->
                    TaskStatusData(
                        taskId = (statusMap["taskId"] as? String) ?: "",
                        status = (statusMap["status"] as? String) ?: "unknown",
                        statusUpdatedAt = (statusMap["statusUpdatedAt"] as? Number)?.toLong() ?: 0L,
                        errorMessage = (statusMap["errorMessage"] as? String)
                    )
                }
            } ?: emptyList()

            // Each push replaces the whole snapshot that the executing and queued counters read.
            val statusData = TaskStatusUpdateData(
                taskStatuses = taskStatusList, taskCount = taskCount
            )


            RsLog.logDevice("$logTag 任务状态更新: 任务总数=$taskCount, 状态列表=${taskStatusList.map { "${it.taskId}:${it.status}" }}")

            // 通知UI层更新任务状态
            postWrapped {
                // Parsing errors are caught below and only logged, so the caller still answers
                // Flutter with success.
                _taskStatusUpdate.postValue(statusData)
            }


        } catch (e: Exception) {
            RsLog.logDevice("$logTag 解析任务状态更新数据失败: ${e.message}")
        }
    }

    /**
     * Must be called for deviceModel shoot results and scan repeats to be observed. Connection
     * status is observed separately, in onViewModelAvailable.
     */
    fun initVM() {
        deviceModel.shootResultLive.observe { onShootResult(it) }

        // 监听扫描重复事件
        scanRepeat.observe { repeatCount -> onScanRepeat(repeatCount) }
    }

    /**
     * 检查是否是要结束拍摄流程的设备错误
     */
    private fun isGaloisDeviceError(code: Int?): Boolean {
        // Accepts a nullable code and passes it on unchanged.
        return GaloisDeviceModel.isGaloisDeviceError(code)
    }

    /* --- ---- ---- Flutter Hander Start ---- ---- */

    @Throws(JSONException::class)
    private fun toMap(obj: JSONObject): HashMap<String, Any> {
        // Copies a JSONObject into a HashMap so it can be sent over the channel. For example,
        // {"taskResult":"skip"} becomes a one-entry map.
        val map = HashMap<String, Any>()
        val keys = obj.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            var value = obj[key]

            // Nested objects are converted recursively; other values, such as JSONArray, are kept
            // as they are.
            if (value is JSONObject) {
                value = toMap(value)
            }

            // JSONObject.NULL is a sentinel object, so an identity check finds it; it is stored as
            // "".
            if (value === JSONObject.NULL) {
                map[key] = ""
            } else {
                map[key] = value
            }
        }

        return map
    }

    /** 取消所有任务 */
    fun cancelAllTasks() {
        // Sends "cancelAll" with no arguments and does not wait for a reply. Failures are only
        // logged.
        try {
            methodChannel.invokeMethod("cancelAll", null)
            RsLog.logDefault(logTag, "已发送取消所有任务请求")
        } catch (e: Exception) {
            RsLog.logFormatted(logTag, "发送取消所有任务请求失败: ${e.message}")
        }
    }

    override fun onViewModelAvailable() {
        super.onViewModelAvailable()

        // Connection changes are forwarded to Flutter through onConnectStatus from the moment the
        // model becomes available.
        deviceModel.connectStatusLive.observe { onConnectStatus(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the handlers stops Flutter from calling into this model after it is destroyed.
        methodChannel.setMethodCallHandler(null)
        deviceMethodChannel.setMethodCallHandler(null)
    }

    // 关闭页面
    fun closePage() {
        // Observers of closePage receive true, and then the null posted below.
        RsLog.logDefault("shoot_log closePage")

        _closePage.postValue(true)
        // 重置标志位，防止重复触发
        _closePage.postValue(null)
    }

    private fun toCancelResult(data: ShootStateData): CancelShootResult? {
        // Without a scanId, no cancel result can be built. cancel_success carries no exception.
        // cancel_fail wraps errorCode, which defaults to 0, and the message, which defaults to "".
        val scanId = data.scanId ?: return null
        return when (data.shootStatus) {
            "cancel_success" -> CancelShootResult(scanId)
            "cancel_fail" -> CancelShootResult(
                scanId,
                exception = RsException(
                    data.errorCode,
                    data.errorMessage ?: ""
                )
            )

            else -> null
        }
    }

    /** 端侧的算法任务结束，告知端侧结束这个 scanId 的任务 */
    fun onAlgorithmTaskEnd(scanId: String, canceled: Boolean = false) {
        // Answers the reply stored for a Success or Failed algorithm push with taskResult "end",
        // or with "cancel" when canceled is true. If no reply is stored for the scanId, nothing is
        // sent. Errors are logged.
        RsLog.logDefault("shoot_log_galois onAlgorithmTaskEnd $scanId canceled = $canceled")
        val rusult = JSONObject()
        rusult.put("taskResult", if (canceled) "cancel" else "end")
        try {
            val algorithmResult = algorithmResults[scanId]
            algorithmResult?.success(toMap(rusult))
        } catch (e: Exception) {
            RsLog.logDefault("shoot_log_galois onAlgorithmTaskEnd e ${e.message}")
        }
    }

    /**
     * A push without a scanId or status gives null. The mapping is start to STARTED, progress to
     * SHOOTING, done to SHOOTING_DONE and fail to FAILED.
     */
    private fun toShootResult(data: ShootStateData): ShootResult? {
        val scanId = data.scanId ?: return null
        val raw = data.shootStatus ?: return null
        val stage = when (raw) {
            "start" -> ShootResult.Stage.STARTED
            "progress" -> ShootResult.Stage.SHOOTING
            "done" -> ShootResult.Stage.SHOOTING_DONE
            "fail" -> ShootResult.Stage.FAILED
            else -> return null
        }
        // 构造异常
        val cause =
            if (stage == ShootResult.Stage.FAILED) RsException(data.errorCode, data.errorMessage ?: "error") else null
        // progress
        val progressInt = data.progress
        // Only FAILED carries an exception, built from errorCode and the message, or "error" when
        // there is no message. Every result is marked isFullFile.
        return ShootResult(
            stage = stage, scanId = scanId, exception = cause, progress = progressInt, isFullFile = true
        )
    }

    /**
     * Tells Flutter whether to listen for device pushes; true turns it on and false turns it off.
     */
    fun enableShootListener(b: Boolean) {
        try {
            val data = mapOf<String, Any?>(
                "enableShootListener" to b
            )
            methodChannel.invokeMethod("enableShootListener", data)
        } catch (e: Exception) {
            RsLog.logDevice("$logTag 停止监听设备推送的消息: ${e.message}")
        }
    }

    /** 端侧处理 Download 事件重试 */
    fun onDealWithDownloadErrorDoRetry(scanId: String) {
        // Answers the reply held for a failed download with taskResult "retry". The scan is not
        // reported as ignored.
        RsLog.logDefault("shoot_log_galois onDealWithDownloadErrorDoRetry $scanId")
        val rusult = JSONObject()
        rusult.put("taskResult", "retry")
        try {
            val downloadResult = downloadResults[scanId]
            downloadResult?.success(toMap(rusult))
        } catch (e: Exception) {
            RsLog.logDefault("shoot_log_galois onDealWithDownloadErrorDoRetry e ${e.message}")
        }
    }


    /** 端侧处理 download 事件跳过 */
    fun onDealWithDownloadErrorDoSkip(scanId: String) {
        // Tells Flutter to ignore the scan first, then answers the held download reply with
        // taskResult "skip".
        RsLog.logDefault("shoot_log_galois onDealWithDownloadErrorDoSkip $scanId")
        notifyIgnoreScan(scanId)
        val rusult = JSONObject()
        rusult.put("taskResult", "skip")
        try {
            val downloadResult = downloadResults[scanId]
            downloadResult?.success(toMap(rusult))
        } catch (e: Exception) {
            RsLog.logDefault("shoot_log_galois onDealWithDownloadErrorDoSkip e ${e.message}")
        }
    }

    /** 端侧处理 shoot 事件重试 */
    fun onDealWithShootStatusErrorDoRetry(scanId: String) {
        // Answers the reply held for a failed shoot status with taskResult "retry".
        RsLog.logDefault("shoot_log_galois onDealWithShootStatusErrorDoRetry $scanId")
        val rusult = JSONObject()
        rusult.put("taskResult", "retry")
        try {
            val shootResult = shootResults[scanId]
            shootResult?.success(toMap(rusult))
        } catch (e: Exception) {
            RsLog.logDefault("shoot_log_galois onDealWithShootStatusErrorDoRetry e ${e.message}")
        }
    }


    /** 端侧处理 shoot 事件跳过 */
    fun onDealWithShootStatusErrorDoSkip(scanId: String) {
        // Also called by handleShootStatusFailure for ending errors. It reports the scan as
        // ignored, then answers the held shoot reply with "skip".
        RsLog.logDefault("shoot_log_galois onDealWithShootStatusErrorDoSkip $scanId")
        notifyIgnoreScan(scanId)
        val rusult = JSONObject()
        rusult.put("taskResult", "skip")
        try {
            val shootResult = shootResults[scanId]
            shootResult?.success(toMap(rusult))
        } catch (e: Exception) {
            RsLog.logDefault("shoot_log_galois onDealWithShootStatusErrorDoSkip e ${e.message}")
        }
    }
    /* --- ---- ---- Flutter Hander End ---- ---- */

    /* --- ---- ---- Flutter Channel Start ---- ---- */
    fun setupChannels(engine: FlutterEngine) {
        // The channel names must match the ones used on the Flutter side. This method initializes
        // both lateinit channels that the notify and cancel methods rely on.
        methodChannel = MethodChannel(
            engine.dartExecutor.binaryMessenger, "rs_capture_shoot_galois_channel"
        )
        // The handler passes this model as vModel to the dispatcher.
        methodChannel.setMethodCallHandler { call, result ->
            onFlutterMethodCall(this@GaloisShootVModel, call, result)
        }

        deviceMethodChannel = MethodChannel(
            engine.dartExecutor.binaryMessenger, "rs_galois_p4_device_channel"
        )
        deviceMethodChannel.setMethodCallHandler { call, result ->
            onDeviceMethodCall(this@GaloisShootVModel, call, result)
        }
    }

    /**
     * Dispatches the shoot channel calls. The three update methods catch their own exceptions and
     * answer Flutter with an error code.
     */
    private fun onFlutterMethodCall(
        vModel: GaloisShootVModel, call: MethodCall, result: MethodChannel.Result
    ) {
        RsLog.logDevice("${vModel.logTag} ${call}")
        when (call.method) {
            "getDownloadDirectory" -> {
                // The argument's string form is used as the project key. An empty key is answered
                // with an error and no lookup.
                val notUseProjectIdKey = call.arguments.toString()
                if (notUseProjectIdKey.isEmpty()) {
                    result.error("offlineId is empty", null, null)
                    return
                }
                val projectDir = ProjectFileManager.getExistingProjectDir(notUseProjectIdKey)
                result.success(projectDir!!.absolutePath)
            }

            "updateTaskStatuses" -> {
                try {
                    // A non-map argument fails the cast and is answered with
                    // UPDATE_TASK_STATUS_ERROR.
                    val taskData = call.arguments as Map<*, *>
                    vModel.handleTaskStatusUpdate(taskData)
                    result.success(true)
                } catch (e: Exception) {
                    RsLog.logDevice("处理任务状态更新失败: ${e.message}")
                    result.error("UPDATE_TASK_STATUS_ERROR", e.message, null)
                }
            }

            "updateShootDataState" -> {
                try {
                    val shootData = call.arguments as Map<*, *>
                    // No success call here: handleShootDataUpdate answers the reply itself or
                    // keeps it for later.
                    vModel.handleShootDataUpdate(shootData, result)
                } catch (e: Exception) {
                    RsLog.logDevice("处理拍摄数据更新失败: ${e.message}")
                    result.error("UPDATE_DATA_ERROR", e.message, null)
                }
            }

            "updateShootState" -> {
                try {
                    val stateData = call.arguments as Map<*, *>
                    // Success is returned once the state is handled; the hand-offs to deviceModel
                    // are posted separately.
                    vModel.handleShootStateUpdate(stateData)
                    result.success(true)
                } catch (e: Exception) {
                    RsLog.logDevice("处理拍摄状态更新失败: ${e.message}")
                    result.error("UPDATE_STATE_ERROR", e.message, null)
                }
            }
        }
    }

    /**
     * Dispatches the device channel calls; only "purgeScan" is handled.
     */
    private fun onDeviceMethodCall(
        vModel: GaloisShootVModel, call: MethodCall, result: MethodChannel.Result
    ) {
        RsLog.logDevice("${vModel.logTag} device channel ${call}")
        when (call.method) {
            "purgeScan" -> {
                try {
                    val map = call.arguments as Map<*, *>
                    // A missing or non-String scanId answers with an error and returns before
                    // anything is sent to the device.
                    val flutterScanId = map["scanId"] as? String ?: run {
                        result.error("scanId is null", null, null); return
                    }

                    RsLog.logDevice("${vModel.logTag} 清除扫描数据 - ScanID: $flutterScanId")

                    // 将 purge 事件下发给设备
                    vModel.deviceModel.purgeScan(flutterScanId)

                    // Success is reported once the purge has been handed to deviceModel, without
                    // waiting for the device.
                    result.success(true)
                } catch (e: Exception) {
                    RsLog.logDevice("${vModel.logTag} 清除扫描数据失败: ${e.message}")
                    result.error("PURGE_SCAN_ERROR", e.message, null)
                }
            }

        }
    }

    /* --- ---- ---- Flutter Channel End ---- ---- */
}
