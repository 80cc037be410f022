/*
 * Runs one scan on the device through RsGaloisDeviceApiCenter. startShootFlow first registers a
 * push listener, then triggers the shot and blocks until it is accepted, then starts a polling
 * loop. Pushed file notices for the three tracked types go to a single-thread executor, and each
 * fills a per-type list of GaloisDownData in downloads and downloads one file; until calibration
 * has been reported, each notice also fetches the structure JSON and mask. Polling queries the
 * shoot status until exposure ends, then loads the device's product index to request missing or
 * failed files. After the upper layer confirms the algorithm succeeded, each tick reports finished
 * files in order. stopWithError ends the task and drops the listener.
 */
package com.lansaren.android.device.galois4

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.CancelShootResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.device.galois.GaloisDevice
import com.lansaren.android.device.galois4.entity.AllProductIndex
import com.lansaren.android.device.galois4.entity.Code
import com.lansaren.android.device.galois4.entity.DownloadPayload
import com.lansaren.android.device.galois4.entity.DownloadStatus
import com.lansaren.android.device.galois4.entity.GaloisDownData
import com.lansaren.android.device.galois4.entity.GaloisRpcResponse
import com.lansaren.android.device.galois4.entity.MonitorData
import com.lansaren.android.device.galois4.entity.MonitorDataInner
import com.lansaren.android.device.galois4.entity.RsCppApiJsonResponse
import com.lansaren.android.device.galois4.entity.ShootParamP4
import com.lansaren.android.device.galois4.entity.ShootStatusPayload
import com.lansaren.android.device.galois4.entity.ShootStatusResult
import com.lansaren.android.device.galois4.listeners.ConnectListenerP4
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.toJson
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * @Description 伽罗P4的拍摄任务管理类
 */
internal class ShootTaskP4(
    private val param: ShootParamP4,
    private var listener: ConnectListenerP4?
) {

    /**
     * Loads the RSDeviceController native library once, when the class is first initialized,
     * before any instance runs.
     */
    companion object {
        init {
            System.loadLibrary("RSDeviceController")
        }
    }

    /**
     * 轮询的计数器
     */
    @Volatile
    private var pollCount = 0

    /**
     * 只进行一次回调通知，否则会造成重复进行
     */
    @Volatile
    private var noticeSent = false

    /**
     * 算法是否处理成功，成功后才进行周期检查
     */
    @Volatile
    private var algorithmOk: Boolean = false

    /**
     * Set once a downloaded index file says the scan is finished; from then on pushed notices no
     * longer start downloads and checkAllDataReady returns at once.
     */
    @Volatile
    private var allDataReady = false

    /**
     * 标识是否已经结束
     */
    @Volatile
    private var finished = false

    /**
     * Keyed by file type, each list has maxIndex + 1 entries addressed by file index, created by
     * the first push for that type or by doAllDataCheck; it is read and written from the executor,
     * the polling task and native callbacks.
     */
    private val downloads = ConcurrentHashMap<String, List<GaloisDownData>>()

    /**
     * 下发的最大转速
     */
    private var walkingSpeed: Any? = param.shotInputConfig["walking_s"]
    /**
     * A single thread runs handleDownloadPayload calls one after another; once stopWithError or
     * processCycle shuts it down, new file notices are dropped.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private val pollingService by lazy { ScheduledPollingService() }
    /**
     * Notices of any other type are ignored, and both completion checks need all three types
     * present in downloads.
     */
    private val fileTypes = listOf("FisheyeImage", "PointCloud", "Imu")
    private val projectId = param.projectId
    private val scanId = param.scanId

    /**
     * 拍摄进度
     */
    @Volatile
    private var stage = ShootResult.Stage.STARTED

    /**
     * 标定文件下载完成后，只通知一次上层
     */
    private fun onDownloadFinished(payload: DownloadPayload, jsonFilePath: String, maskFilePath: String) {
        // Other types are only ignored; the payload's maxIndex is what the listener receives as
        // the highest file index.
        if (fileTypes.contains(payload.type)) {
            RsLog.logDefault(
                "伽罗化P4-${scanId}, 标定文件下载完成, type: ${payload.type} - ${payload.index}, " +
                        "coreLogic调用, jsonPath: ${jsonFilePath}, maskPath: $maskFilePath, maxIndex: ${payload.maxIndex}"
            )
            // The flag also makes later fetchInitData calls return early, so calibration is
            // fetched until one report succeeds and never after.
            if (!noticeSent) {
                listener?.onDeviceInfo(jsonFilePath, maskFilePath, payload.maxIndex)
                noticeSent = true
            }
        }
    }

    /**
     * 下载异常时结束拍摄流程
     */
    private fun onDownloadError(e: Throwable): Void? {
        // Returns Void? so it fits as the function given to exceptionally; the chain's result is
        // only joined, never read.
        stopWithError(RsException(-10000, e.message ?: "download fail", e))
        return null
    }

    /**
     * 下发拍摄参数并触发拍摄
     * @param param RsShootParamP4
     */
    private fun doShoot(param: ShootParamP4) {
        val scanId = param.scanId
        val shotInputConfig = param.shotInputConfig
        // Picks which CA file getCaFile returns; the file's path is passed to the native start
        // call.
        val ali = param.isAli
        try {
            val json = JSONObject()
            val jsonHttpParam = JSONObject()
            // The two defaults are written first, so a shotInputConfig entry with the same key
            // replaces them in the loop below.
            jsonHttpParam.put("voxel_size", 10)
            jsonHttpParam.put("quantization_position", 13)
            shotInputConfig.entries.forEach {
                jsonHttpParam.put(it.key, it.value)
            }
            json.put("httpParam", jsonHttpParam)
            // If the key is absent, toString gives "null", and JSONObject then throws; the catch
            // below turns that into a -10000 stop.
            val jbusParam = param.shotInputConfigWithJubs["pointCloudDensity"].toString()
            val data = JSONObject(jbusParam)
            json.put("jbusParam", data)
            val caFile = GaloisDevice.getCaFile(false, ali)
            // 补充ca文件 后续再开启拍摄等逻辑
            val onResponse = CompletableFuture<RsCppApiJsonResponse>()
            // The native callback only completes the future; the join below blocks the caller of
            // startShootFlow until the device answers, so polling starts only after the trigger is
            // answered.
            RsGaloisDeviceApiCenter.sharedInstance().startShootScan(
                scanId,
                json.toString(),
                caFile.absolutePath,
                object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(
                        isSuccess: Boolean,
                        responseJson: String?,
                        errorCode: Int,
                        errorMsg: String?
                    ) {
                        onResponse.complete(
                            RsCppApiJsonResponse(
                                isSuccess,
                                responseJson,
                                errorCode,
                                errorMsg
                            )
                        )
                    }
                }
            )
            val response = onResponse.join()
            RsLog.logDefault("伽罗化P4-$scanId, 开启拍摄触发成功 ${response}")
            // A rejected trigger ends the task with the device's own error code and message.
            if (!response.isSuccess) {
                val exception = RsException(response.errorCode, response.errorMsg ?: "")
                stopWithError(exception)
            }
        } catch (e: Throwable) {
            if (e is RsException) {
                stopWithError(e)
            } else {
                stopWithError(RsException(-10000, e.message ?: "shoot fail", e))
            }
        }
    }

    /**
     * 提取出来的文件下载代码
     */
    private fun downloadFile(key: String, fileName: String): CompletableFuture<RsCppApiJsonResponse> {
        // Never completes exceptionally: a failed transfer comes back as isSuccess false, and
        // callers check that flag.
        val complete = CompletableFuture<RsCppApiJsonResponse>()
        RsGaloisDeviceApiCenter.sharedInstance().downloadFileWithKey(
            key,
            fileName,
            object : RsCppReleaseApiJsonCallback() {
                // The first callback only logs; only the second one completes the future.
                override fun onResponse(
                    p0: Boolean,
                    p1: String?,
                    p2: Int,
                    p3: String?
                ) {
                    RsLog.logDefault("伽罗化P4-${scanId}, 文件下载完成-1 - Key: $key, FileName: $fileName, Json: $p1, errorCode: $p2")
                }

            },
            object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    p0: Boolean,
                    p1: String?,
                    p2: Int,
                    p3: String?
                ) {
                    RsLog.logDefault("伽罗化P4-${scanId}, 文件下载完成-2 - Key: $key, FileName: $fileName, Json: $p1, errorCode: $p2")
                    complete.complete(RsCppApiJsonResponse(p0, p1, p2, p3))
                }
            }
        )
        return complete
    }

    /**
     * @param payload DownloadPayload
     */
    private fun fetchInitData(payload: DownloadPayload) {
        // Shares the monitor with the @Synchronized methods, so while the joins below wait,
        // realDownload, processCycle, cancelShoot and the others wait as well.
        synchronized(this) {
            try {
                // 说明此时已经下载好了，就不在执行下列逻辑，仅仅下载好之后，coreLogic调用，之后产品在触发下载即可
                if (noticeSent) return
                RsLog.logDefault("伽罗化P4-${scanId}, fetchInitData调用，当前的数据: $payload")
                // Runs on the native push thread, not on the executor, so that thread is held
                // until both calibration files are in.
                listener?.onConnecting()
                // The structure JSON and the mask are requested one after the other; each response
                // carries a key used to download the actual file.
                val cde = fetchStructureJson().join()
                val mask = fetchMaskPng().join()
                val json = JsonUtil.fromJson(cde.responseJson, GaloisRpcResponse::class.java)
                val maskPngRes = JsonUtil.fromJson(mask.responseJson, GaloisRpcResponse::class.java)
                // Both target paths come from the project folder; an empty string means the file
                // could not be resolved.
                val projectFile =
                    ProjectFileManager.getExistingProjectFile(projectId, "jsonFile")?.path.orEmpty()
                val maskPng =
                    ProjectFileManager.getExistingProjectFile(projectId, "maskFile.png")?.path.orEmpty()

                // 缺一个都执行不了下列逻辑
                if (projectFile.isEmpty() || maskPng.isEmpty()) {
                    stopWithError(RsException(-10000, "标定文件获取失败"))
                    return
                }
                val jsonDownload = downloadFile(json.key, projectFile)
                val maskDownload = downloadFile(maskPngRes.key, maskPng)
                // The two downloads run at the same time; the check only runs once both futures
                // are done.
                CompletableFuture.allOf(
                    jsonDownload,
                    maskDownload
                ).thenRun {
                    // Either failed transfer stops the task, and onDownloadFinished is not
                    // reached.
                    if (!jsonDownload.join().isSuccess || !maskDownload.join().isSuccess) {
                        stopWithError(RsException(-10000, "标定文件下载失败"))
                        return@thenRun
                    }
                    onDownloadFinished(payload, projectFile, maskPng)
                }.exceptionally(::onDownloadError).join()
            } catch (e: Throwable) {
                // 结束当前拍摄流程
                if (e is RsException) {
                    stopWithError(e)
                    return
                }
                stopWithError(RsException(-10000, e.message ?: "shoot fail", e))
            }
        }
    }


    /**
     * 获取硬件端的mask数据
     */
    private fun fetchMaskPng(): CompletableFuture<RsCppApiJsonResponse> {
        val onResponse = CompletableFuture<RsCppApiJsonResponse>()
        RsGaloisDeviceApiCenter.sharedInstance().getEdgeMaskPng(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(p0: Boolean, p1: String?, p2: Int, p3: String?) {
                RsLog.logDefault("伽罗化P4-${scanId}, 获取硬件初始数据 - Mask $p1, errorCode: $p2")
                onResponse.complete(RsCppApiJsonResponse(p0, p1, p2, p3))
            }
        })
        return onResponse
    }

    /**
     * @description 获取硬件的json数据
     */
    private fun fetchStructureJson(): CompletableFuture<RsCppApiJsonResponse> {
        val onResponse = CompletableFuture<RsCppApiJsonResponse>()
        RsGaloisDeviceApiCenter.sharedInstance().getStructureJson(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(p0: Boolean, p1: String?, p2: Int, p3: String?) {
                RsLog.logDefault("伽罗化P4-${scanId}, 获取硬件初始数据 - isSuccess: $p0, errorCode: $p2, errorMsg: $p3")
                onResponse.complete(RsCppApiJsonResponse(p0, p1, p2, p3))
            }
        })
        return onResponse
    }

    /**
     * @description 监测所有的类型是否已经完成对应的下载
     */
    @Synchronized
    private fun isAllDownloadDone(): Boolean {
        // A type with no list yet means at least one kind of file has not been announced, so
        // nothing can be complete.
        fileTypes.forEach {
            if (!downloads.containsKey(it)) return false
        }
        downloads.forEach { dataEntry ->
            dataEntry.value.forEach {
                val status = it.status
                // An entry whose maxIndex is 0 or less never counts as done, so a type that
                // announces only a single file (maxIndex 0) keeps this false.
                if (it.maxIndex <= 0) {
                    return false
                }
                if (status != DownloadStatus.Done && status != DownloadStatus.HasNotice) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 读取文件的文本内容
     */
    private fun readFileText(path: String): String {
        // Reads the whole file as UTF-8 in one go; both streams are closed by use, even on error.
        val file = File(path)
        FileInputStream(file).use { fis ->
            InputStreamReader(fis, "UTF-8").use { isr ->
                return isr.readText()
            }
        }
    }

    @Synchronized
    private fun handleShootStatus(result: ShootStatusResult) {
        RsLog.logDefault("伽罗化P4-$scanId, logicShootStatus，status：${result.status}, process: ${result.process}")
        // Either signal ends shooting; for example process 93 with any status counts as finished.
        if (result.status == "exposure done" || result.process >= 93) {
            // 曝光完成，拍摄结束
            listener?.onDisconnected()
            stage = ShootResult.Stage.SHOOTING_FINISH
        } else {
            // Once finished, a later report with lower progress cannot move the stage back to
            // SHOOTING.
            if (stage != ShootResult.Stage.SHOOTING_FINISH) {
                // Progress is handed to the listener's onBatteryLevel as it stands.
                listener?.onBatteryLevel(result.process)
                stage = ShootResult.Stage.SHOOTING
            }
        }
    }


    /**
     * 开启轮询
     */
    private fun startPolling() {
        // The tick limit follows the walking_s config: an Int of 60 or more doubles it (75 gives
        // 150 ticks), while a smaller Int, a non-Int or a missing value gives 60.
        var maxCount = 60
        walkingSpeed?.apply {
            if (this is Int) {
                maxCount = (if (this >= 60) this * 2 else 60)
            }
        }
        RsLog.logDefault("伽罗化P4-$scanId, 当前轮询的次数: $maxCount, 下发的最大转速: $walkingSpeed")
        pollingService.schedule({
            // Every tick counts toward the limit, including ticks after shooting has ended, so a
            // limit reached while files are still downloading ends the task with a timeout.
            pollCount += 1
            // 说明轮询总次数已经达到了
            if (pollCount >= maxCount) {
                val exception = RsException(-10000, "拍摄超时")
                stopWithError(exception)
                return@schedule
            } else {
                // 拍摄尚未完成时查询拍摄状态
                if (stage != ShootResult.Stage.SHOOTING_FINISH) {
                    queryShootStatus()
                } else {
                    checkAllDataReady()
                }
            }
            // Runs on the same tick after either branch, and only once onAlgorithmStatus(true) has
            // arrived.
            if (algorithmOk) {
                processCycle()
            }
        })
    }

    /**
     * 构造一个模拟数据，确保轮询机制走起来
     */
    private fun buildMonitorJson(type: String, index: Int, name: String, maxIndex: Int): String {
        // Only scanId, name, type, index and maxIndex are real; the rest are empty or zero. The
        // result is passed as rawJson for files the device never pushed.
        val payload = DownloadPayload(scanId, "", name, type, "", index, maxIndex)
        val monitorData = MonitorDataInner(0, "", payload, 0.0)
        return monitorData.toJson()
    }

    /**
     * 告诉内部，是否算法处理完成
     * @param ok Boolean
     */
    @Synchronized
    fun onAlgorithmStatus(ok: Boolean) {
        RsLog.logDefault("伽罗化P4-${scanId}, 上层通知我轮询检查，状态: $ok")
        // True lets each polling tick call processCycle; false ends the task at once.
        algorithmOk = ok
        if (!algorithmOk) {
            stopWithError(RsException(-10000, "算法调用失败"))
        }
    }

    /**
     * 执行下载操作
     * @param fromPush Boolean
     */
    @Synchronized
    private fun realDownload(
        index: Int,
        scanId: String,
        name: String,
        savePath: String,
        list: List<GaloisDownData>,
        rawJson: String,
        fromPush: Boolean
    ) {
        try {
            RsLog.logDefault("伽罗化P4-$scanId, 调用realDownload，当前的：${list[index]}")
            // Entries already in flight or finished are skipped; Init and Failure go ahead, so a
            // failed file can be requested again.
            val status = list[index].status
            if (status == DownloadStatus.Downloading
                || status == DownloadStatus.Done
                || status == DownloadStatus.HasNotice
            ) {
                return
            }
            // Marked while holding the monitor and before the async call, so a second request for
            // the same index returns at the check above.
            list[index].status = DownloadStatus.Downloading
            val startTime = System.currentTimeMillis()
            // Checks first that the device has the file; the callback runs on another thread,
            // outside this method's lock.
            RsGaloisDeviceApiCenter.sharedInstance().tryTestDownloadFileExist(
                scanId,
                name,
                object : RsCppReleaseApiJsonCallback() {
                    override fun onResponse(
                        p0: Boolean,
                        p1: String?,
                        p2: Int,
                        p3: String?
                    ) {
                        RsLog.logDefault("伽罗化P4-$scanId, 调用tryTestDownloadFileExist，返回responseJson：$p1, errorCode: $p2")
                        // With fromPush the entry is only marked Failure so a later index check
                        // can retry it; an index-driven request ends the task instead.
                        if (!p0) {
                            listener?.onDeviceConnected(
                                rawJson,
                                false,
                                System.currentTimeMillis() - startTime,
                                p3 ?: ""
                            )
                            if (fromPush) {
                                list[index].status = DownloadStatus.Failure
                            } else {
                                stopWithError(
                                    RsException(
                                        -10027,
                                        "文件下载失败"
                                    )
                                )
                            }
                            return
                        }
                        val json =
                            JsonUtil.fromJson(p1, GaloisRpcResponse::class.java)
                        // Blocks the existence-check callback thread until the transfer ends; the
                        // key is stored on the entry afterwards.
                        val response = downloadFile(json.key, savePath).join()
                        list[index].key = json.key
                        val isSuccess = response.isSuccess
                        val errorMsg = response.errorMsg.orEmpty()
                        RsLog.logDefault("伽罗化P4-$scanId, 下载文件返回状态: $isSuccess, 状态码：$p2, 状态信息: $errorMsg")
                        if (isSuccess) {
                            list[index].status = DownloadStatus.Done
                        } else {
                            list[index].status = DownloadStatus.Failure
                        }
                        // The listener's onDeviceConnected gets the raw notice, the result and the
                        // time spent since the existence check started.
                        listener?.onDeviceConnected(
                            rawJson,
                            isSuccess,
                            System.currentTimeMillis() - startTime,
                            errorMsg
                        )
                        // Again only index-driven requests end the task on failure; pushed ones
                        // stay marked Failure.
                        if (!fromPush && !response.isSuccess) {
                            stopWithError(
                                RsException(
                                    -10027,
                                    "文件下载失败"
                                )
                            )
                        }
                    }
                }
            )
        } catch (e: RsException) {
            // Only RsException is caught here; any other exception leaves the method.
            stopWithError(RsException(-10000, e.message ?: "shoot fail", e))
        }
    }

    /**
     * 开启硬件事件监听
     * 主要是监听：
     * 1：曝光状态通知；
     * 2：下载路径通知
     */
    private fun startListening() {
        try {
            RsGaloisDeviceApiCenter.sharedInstance().startListenEvent(object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(p0: Boolean, p1: String?, p2: Int, p3: String?) {
                    val msg = "伽罗化P4-$scanId, 相机转动监听回调, 返回成功数据 - Json: $p1, errorCode: $p2"
                    RsLog.logDefault(msg)
                    // Failed pushes and anything after the task has finished are ignored.
                    if (!p0 || finished) return
                    val monitorData = JsonUtil.fromJson(p1, MonitorData::class.java)
                    val data = monitorData.data
                    // Any code that Code's isNotStartingWith1000 flags ends the task, using the
                    // push's code and content.
                    if (with(Code) { data.code.isNotStartingWith1000() }) {
                        stopWithError(RsException(data.code, data.content))
                    } else {
                        val code = data.code
                        when (code) {
                            // 曝光通知
                            10001001 -> {
                                val payload = JsonUtil.fromJson(data.payload.toJson(), ShootStatusPayload::class.java)
                                // Exposure notices are only filtered by scan id here; the shooting
                                // stage itself comes from queryShootStatus.
                                if (scanId.isNotEmpty() && scanId != payload.scanId) {
                                    return
                                }
                            }

                            // 文件通知
                            10009991 -> {
                                val payload = JsonUtil.fromJson(data.payload.toJson(), DownloadPayload::class.java)
                                // Keeps the whole data object so it can be handed to the
                                // listener's onDeviceConnected later.
                                payload.rawJson = monitorData.data.toJson()
                                // Unlike the exposure branch, an empty scanId rejects every file
                                // notice.
                                if (scanId.isEmpty() || scanId != payload.scanId) {
                                    return
                                }
                                if (!fileTypes.contains(payload.type)) return
                                // The download goes to the executor and is not run on this
                                // callback thread; fetchInitData below still runs on this thread.
                                if (!executor.isShutdown) executor.submit { handleDownloadPayload(payload) }
                                // 嘗試獲取初始json
                                fetchInitData(payload)
                            }
                        }
                    }
                }
            })
        } catch (e: Throwable) {
            stopWithError(RsException(-10000, e.message ?: "监听硬件推送信息时出错"))
        }
    }

    /**
     * 开启拍摄的流程
     */
    fun startShootFlow() {
        // The steps run in order: listen first so pushes that follow the trigger are caught, then
        // trigger, then poll.
        RsLog.logDefault("伽罗化P4-${scanId}, 开始拍摄时的param: $param")
        listener?.onSearchStopped()
        // 开始监听硬件推送
        startListening()
        // 拍摄触发
        doShoot(param)
        // 轮询
        startPolling()
    }

    /**
     * 结束拍摄流程，有异常时通知上层
     * @param exception RsException
     */
    private fun stopWithError(exception: RsException? = null) {
        // Called with no argument it stops the task without telling anyone.
        RsLog.logDefault("拍摄过程中出现异常，exception: $exception")
        exception?.apply {
            listener?.onError(exception)
        }
        // Dropping the listener means repeat calls, and callbacks still in flight, send no further
        // events, so onError fires at most once.
        listener = null
        // Makes the push listener ignore all further messages.
        finished = true
        pollingService.stop()
        executor.shutdown()
    }

    /**
     * 处理下载的消息数据
     * @param payload DownloadPayload
     */
    private fun handleDownloadPayload(payload: DownloadPayload) {
        val logMsg = "伽罗化P4-${scanId}, 当前硬件推送的消息数据: $payload"
        RsLog.logDefault(logMsg)
        val name = payload.name
        // This shadows the field; after the filter in startListening the two values are equal.
        val scanId = payload.scanId
        val type = payload.type
        val index = payload.index
        val maxIndex = payload.maxIndex
        val savePath = resolveSavePath(scanId, name)
        // The first notice of a type sizes the list from its maxIndex: maxIndex 4 gives entries 0
        // to 4, each starting in its initial state.
        val list = downloads[type] ?: run {
            val newList = ArrayList<GaloisDownData>(maxIndex + 1)
            for (i in 0..maxIndex) {
                newList.add(GaloisDownData(type, i, maxIndex))
            }
            newList
        }
        // Both branches set the same fields; only a new list is also registered in downloads.
        if (downloads.containsKey(type)) {
            list[index].savePath = savePath
            list[index].payload = payload
        } else {
            list[index].savePath = savePath
            list[index].payload = payload
            downloads.put(type, list)
        }
        // Once the index check has taken over, pushed notices only record path and payload, and
        // doAllDataCheck drives the downloads.
        if (allDataReady) return
        realDownload(index, scanId, name, savePath, list, payload.rawJson.orEmpty(), true)
    }

    /**
     * 获取扫描文件在项目中的保存路径
     */
    private fun resolveSavePath(scanId: String, name: String): String {
        // A name with a ".." segment, split on either slash, gets an empty path; for example
        // "a/../b" gives "".
        if (name.split('/', '\\').any { it == ".." }) return ""
        // Files live under the scan's folder inside the project, as scanId/name.
        return ProjectFileManager.getExistingProjectFile(projectId, "$scanId/$name")?.path.orEmpty()
    }

    /**
     * 提供取消描述
     * @return CancelShootResult
     */
    fun cancelShoot(): CancelShootResult {
        // Cancelling is refused only when every file of all three types is Done or HasNotice; this
        // waits on the same monitor as fetchInitData.
        if (isAllDownloadDone()) {
            val exception = RsException(400010, "采集已经完成无法取消")
            return CancelShootResult(scanId, exception)
        }
        // Otherwise the task stops silently and the result carries no exception.
        doCancel()
        return CancelShootResult(scanId, null)
    }

    /**
     * 检查，所有的数据是否已经ready了
     */
    private fun checkAllDataReady() {
        RsLog.logDefault("伽罗化P4-${scanId}, 当前allDataHasReady状态 $allDataReady")
        if (allDataReady) return
        // Blocks the polling thread until the device answers; a failed answer just waits for the
        // next tick.
        val onResponse = CompletableFuture<RsCppApiJsonResponse>()
        RsGaloisDeviceApiCenter.sharedInstance().requestProductIndex(scanId, object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(p0: Boolean, p1: String?, p2: Int, p3: String?) {
                RsLog.logDefault("伽罗化P4-${scanId}, 调用requestProductIndex，返回responseJson：$p1, errorCode: $p2")
                onResponse.complete(RsCppApiJsonResponse(p0, p1, p2, p3))
            }
        })
        val response = onResponse.join()
        if (!response.isSuccess) return
        val json = JsonUtil.fromJson(response.responseJson, GaloisRpcResponse::class.java)
        // The index is downloaded to a fixed "requestIndex" file in the project and read back from
        // disk.
        val indexPath =
            ProjectFileManager.getExistingProjectFile(projectId, "requestIndex")?.path.orEmpty()
        val indexFileResponse = downloadFile(json.key, indexPath).join()
        if (indexFileResponse.isSuccess) {
            val jsonStr = readFileText(indexPath)
            val indexJson = JsonUtil.fromJson(jsonStr, AllProductIndex::class.java)
            RsLog.logDefault("伽罗化P4-${scanId}, 加载requestIndex文件到内存中，文件值是否完整: ${indexJson.finished}")
            // The flag is set before doAllDataCheck so pushed notices stop starting downloads; an
            // unfinished index is deleted so the next tick downloads a fresh one.
            if (indexJson.finished) {
                allDataReady = true
                doAllDataCheck(indexJson, jsonStr)
            } else {
                FileUtils.deletePath(indexPath)
            }
        }
        RsGaloisDeviceApiCenter.sharedInstance()
            .requestProductIndex(scanId, object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(p0: Boolean, p1: String?, p2: Int, p3: String?) {
                    RsLog.logDefault("伽罗化P4-${scanId}, 调用requestProductIndex，返回responseJson：$p1, errorCode: $p2")
                    if (p0 && allDataReady) {
                    }
                }
            })
    }

    /**
     * 根据已通知的数量和各类型的累计最大数量，判断数据是否全部完成
     */
    private fun isCountComplete(count: Int): Boolean {
        // Each tracked type must have a list, or the count can never be judged complete.
        fileTypes.forEach {
            if (!downloads.containsKey(it)) return false
        }
        var maxCount = 0
        // Adds 1 + maxIndex per type, taking maxIndex from the first entry that has a positive
        // one; maxIndex 9, 4 and 2 give 10 + 5 + 3 = 18 files to be reported.
        downloads.forEach { item ->
            val complete = item.value.firstOrNull {
                it.maxIndex > 0
            } ?: return false
            maxCount += (1 + complete.maxIndex)
        }
        RsLog.logDefault("伽罗化P4-${scanId}, 当前count: $count, 计算到累计maxCount: $maxCount")
        return count >= maxCount
    }

    /**
     * 这个校验，是用来辅助检查的，如果缓存文件在了，代表所有的数据都下载好了，从数据本身出发
     */
    private fun doAllDataCheck(indexJson: AllProductIndex, json: String) {
        RsLog.logDefault("伽罗化P4-${scanId}, 调用doAllDataCheck，当前数据: $indexJson, 原始数据: $json")
        // With no scan id nothing is requested, even though allDataReady is already set.
        if (scanId.isEmpty()) return
        indexJson.map.forEach {
            val type = it.key
            val value = it.value
            // Types outside the three tracked ones in the index are skipped.
            if (fileTypes.contains(type)) {
                var list = downloads[type]
                // 说明已经创建好了内存缓存块
                if (!list.isNullOrEmpty()) {
                    // 检查,号到了没有发通知，进行补发
                    value.fileList.forEachIndexed { index, fileData ->
                        val task = list!![index]
                        // 有可能为空，说明用户就没有下载过
                        if (task.payload == null) {
                            // An entry with no payload was never pushed, so it is requested here
                            // with a built notice; because fromPush is false, a failure now ends
                            // the task.
                            val name = fileData.name
                            val savePath = resolveSavePath(scanId, name)
                            task.savePath = savePath
                            val maxIndex = value.maxIndex
                            val index = task.index
                            val json = buildMonitorJson(type, index, name, maxIndex)
                            realDownload(task.index, scanId, name, savePath, list!!, json, false)
                        } else {
                            // Pushed entries are retried only if still Init or left at Failure;
                            // those in flight or done are left alone.
                            val status = task.status
                            // 如果用户已经去做下载，但是失败了
                            if (status == DownloadStatus.Failure || status == DownloadStatus.Init) {
                                val name = fileData.name
                                val savePath = resolveSavePath(scanId, name)
                                task.savePath = savePath
                                val maxIndex = value.maxIndex
                                val index = task.index
                                val json = buildMonitorJson(type, index, name, maxIndex)
                                realDownload(task.index, scanId, name, savePath, list!!, json, false)
                            }
                        }
                    }
                } else {
                    // No push arrived for this type yet, so the list is sized from the index's
                    // maxIndex and registered before each listed file is requested.
                    list = ArrayList<GaloisDownData>(value.maxIndex + 1)
                    for (i in 0..value.maxIndex) {
                        list.add(GaloisDownData(type, i, value.maxIndex))
                    }
                    downloads[type] = list
                    value.fileList.forEachIndexed { index, fileData ->
                        val name = fileData.name
                        val savePath = resolveSavePath(scanId, name)
                        list!![index].savePath = savePath
                        val maxIndex = value.maxIndex
                        val index = list[index].index
                        val json = buildMonitorJson(type, index, name, maxIndex)
                        // Requests run one after another under realDownload's lock, on the polling
                        // thread.
                        realDownload(index, scanId, name, savePath, list, json, false)
                    }
                }
            }
        }
    }

    /**
     * 调用取消拍摄接口
     */
    private fun doCancel() {
        try {
            // The task stops before the device is asked to cancel, so the listener hears nothing
            // of the cancel and its result is only logged.
            stopWithError()
            RsGaloisDeviceApiCenter.sharedInstance().cancelShootScan(scanId, object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(p0: Boolean, p1: String?, p2: Int, p3: String?) {
                    RsLog.logDefault("伽罗化P4-$scanId, 取消接口调用状态 $p0, 返回值: $p1, 错误码: $p2, 错误信息: $p3")
                }
            })
        } catch (e: Throwable) {
            RsLog.logDefault("伽罗化P4-$scanId, 取消接口调用失败 ${e.toString()} ${e.message}")
        }
    }

    /**
     * 查询当前的拍摄状态
     */
    private fun queryShootStatus() {
        try {
            // A lost network ends the task at once with code 400014, before any request is made.
            if (!NetWorkUtil.isNetworkConnected(RsBase.instance.application)) {
                stopWithError(RsException(400014, "网络连接断开"))
                return
            }
            RsLog.logDefault("伽罗化P4-$scanId, 查询状态请求开始")
            val before = System.currentTimeMillis()
            // The answer comes on the callback thread; handleShootStatus is synchronized, and a
            // failed query ends the task with the device's error.
            RsGaloisDeviceApiCenter.sharedInstance()
                .checkScanStatus(param.scanId, object : RsCppReleaseApiJsonCallback() {

                    override fun onResponse(p0: Boolean, p1: String?, p2: Int, p3: String?) {
                        val duration = System.currentTimeMillis() - before
                        RsLog.logDefault("伽罗化P4-$scanId, 查询状态请求结束 - 耗费时间为: ${duration}毫秒")
                        if (p0) {
                            val logicState = JsonUtil.fromJson(p1, ShootStatusResult::class.java)
                            handleShootStatus(logicState)
                        } else {
                            stopWithError(RsException(p2, p3 ?: "查询状态异常"))
                        }
                    }
                })

        } catch (e: Throwable) {
            RsLog.logDefault("伽罗化P4-$scanId, 状态查询失败 ${e.toString()} ${e.message}")
            // Only an RsException whose code Code's isNotStartingWith1000 flags ends the task; any
            // other error is logged, and polling goes on.
            if (e is RsException) {
                if (with(Code) { e.code.isNotStartingWith1000() }) {
                    stopWithError(RsException(e.code, e.message ?: "硬件拍摄异常"))
                    return
                }
            }
        }
    }

    /**
     * 按顺序通知已下载完成的数据，并检查是否全部完成
     */
    @Synchronized
    private fun processCycle() {
        RsLog.logDefault("伽罗化P4-${scanId}, doCycleLogic调用")
        var count = 0
        // Within each type, entries are walked from index 0 and the walk stops at the first
        // unfinished one, so files are reported in index order with no gaps; with Done, HasNotice,
        // Downloading, Done, entries 0 and 1 count, only entry 0 is reported, and entry 3 waits.
        downloads.forEach { (key, value) ->
            for (data in value) {
                val status = data.status
                // 遇到未完成的数据，跳过该类型剩余的数据
                if (status != DownloadStatus.Done && status != DownloadStatus.HasNotice) break
                val status2 = data.status
                // An entry already at HasNotice was reported on an earlier tick and only adds to
                // the count.
                if (status2 != DownloadStatus.HasNotice) {
                    listener?.onStatusChanged(data.index, key, data.savePath!!)
                }
                // 更新状态
                data.status = DownloadStatus.HasNotice
                if (data.status == DownloadStatus.HasNotice) {
                    count += 1
                }
            }
        }
        // 说明全部下载完成了，可以拿最终的结果
        if (isCountComplete(count)) {
            RsLog.logDefault("伽罗化P4-${scanId}, 检查数据合法，通知外层可以获取数据")
            listener?.onSearchStarted()
            pollingService.stop()
            executor.shutdown()
        }
    }
}
