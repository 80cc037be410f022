/*
 * Connects a Flutter method channel to the P4 algorithm requests of a module server.
 * attachToEngine registers handleMethodCall on the channel, which picks a handler by method name.
 * Every known name except getDeviceId queues its handler on one single-thread executor, so
 * handlers run one at a time in arrival order. Each handler reads its arguments, using defaults
 * for missing ones, builds a request and calls moduleServer synchronously or asynchronously. It
 * then posts the answer back through postWrapped, and failures return as result.error, either from
 * a handler's own catch or from submit's wrapper. Two lazily created view models, algorithmModel
 * and deviceModel, share one ViewModelStore and supply state such as the circle-alignment flag and
 * the connected device id.
 */
package com.ellario.android.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.AlignInit
import com.lansaren.android.algorithm.AlignRequest
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.algorithm.ManualAlignRequest
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.algorithm.PipeLineRequest
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.toTime
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.MatrixUtil
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Galois P4相机算法模型
 * 通过MethodChannel处理Flutter端的P4算法调用
 */
class GaloisP4AlgorithmVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    // 日志标签
    val logTag = "shoot_log_galois GaloisP4AlgorithmVModel"
    /**
     * Module server that carries every algorithm and device request below, either by invokeSync,
     * whose return value is the reply, or by invokeAsync, which hands the reply to a callback.
     */
    private val moduleServer by lazyModuleServer()

    /**
     * Set only by attachToEngine, so reading it before then throws
     * UninitializedPropertyAccessException. The handlers answer through the MethodChannel.Result
     * they are given, not through this field.
     */
    lateinit var methodChannel: MethodChannel // 在 attachToEngine 中初始化

    /**
     * Created on first access by ViewModelLazy from the store that storeByLazy() returns. The
     * factory needs the model class to have a public constructor taking a ModuleScope and a public
     * bindStore(ViewModelStore) method, because getConstructor and getMethod only find public
     * members.
     */
    val algorithmModel: GaloisAlgorithmModel by ViewModelLazy(
        GaloisAlgorithmModel::class,
        { storeByLazy().value },
        {
            // 通过 ModuleScope 构造函数创建实例并绑定 ViewModelStore
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // The new model gets this view model's moduleScope and is then bound to
                        // the same store given to ViewModelLazy, so algorithmModel and deviceModel
                        // share one ViewModelStore.
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@GaloisP4AlgorithmVModel.moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, this@GaloisP4AlgorithmVModel.storeByLazy().value)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Same reflective factory as algorithmModel; in this class only its connectStatusLive is read,
     * for getDeviceId.
     */
    val deviceModel: GaloisDeviceModel by ViewModelLazy(
        GaloisDeviceModel::class,
        { storeByLazy().value },
        {
            // 通过 ModuleScope 构造函数创建实例并绑定 ViewModelStore
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@GaloisP4AlgorithmVModel.moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, this@GaloisP4AlgorithmVModel.storeByLazy().value)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * One worker thread, so tasks queued by handleMethodCall run strictly one after another in
     * arrival order, and a long invokeSync delays every later call.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()

    /**
     * 绑定到Flutter Engine
     */
    fun attachToEngine(engine: FlutterEngine) {
        // The channel name must match the one the Dart side opens. Calling attachToEngine again
        // replaces this field and registers a new handler on the new engine's messenger.
        methodChannel = MethodChannel(
            engine.dartExecutor.binaryMessenger,
            "rs_galois_p4_algorithm_channel"
        )
        // Flutter invokes this handler on the platform thread; handleMethodCall moves the slow
        // work onto the executor so that thread is not blocked.
        methodChannel.setMethodCallHandler { methodCall, result ->
            handleMethodCall(methodCall, result)
        }
        RsLog.logDefault("$logTag MethodChannel 初始化完成: rs_galois_p4_algorithm_channel")
    }

    /**
     * 处理P4算法初始化
     */
    private fun handleP4Init(call: MethodCall, result: MethodChannel.Result) {
        // Missing or null arguments fall back to defaults: empty strings for the ids and paths, 0
        // for total, and 4000, 1280 and 1600 for the preview, align and depth widths.
        val projectId = call.argument<String?>("projectId") ?: ""
        val floorLevel = call.argument<String?>("floorLevel") ?: ""
        val structurePath = call.argument<String?>("structurePath") ?: ""
        val fisheyeMaskPath = call.argument<String?>("fisheyeMaskPath") ?: ""
        val cachePath = call.argument<String?>("cachePath") ?: ""
        val total = call.argument<Int?>("total") ?: 0
        val panoPreviewW = call.argument<Int?>("panoPreviewW") ?: 4000
        val panoAlignW = call.argument<Int?>("panoAlignW") ?: 1280
        val depthW = call.argument<Int?>("depthW") ?: 1600

        RsLog.logDefault("$logTag 调用galoisP4Init: projectId=$projectId, floorLevel=$floorLevel")

        val AlignInit = AlignInit(
            projectId, floorLevel, structurePath, fisheyeMaskPath, cachePath,
            total, panoPreviewW, panoAlignW, depthW
        )

        // Blocks the executor thread until the reply arrives. A reply that is not a Boolean makes
        // the cast throw ClassCastException, which submit answers as ALGORITHM_ERROR.
        val success = moduleServer.invokeSync(
            galoisAlgorithmP4Init.param.call(AlignInit),
            galoisAlgorithmP4Init.reply
        ) as Boolean
        RsLog.logDefault("$logTag galoisP4Init结果: $success")
        postWrapped {
            result.success(success)
        }
    }

    /**
     * 处理P4算法管线释放
     */
    private fun handleReleasePipeline(result: MethodChannel.Result) {
        RsLog.logDefault("$logTag 调用galoisP4ReleasePipeline")
        // The reply is ignored. Flutter gets null once invokeSync returns, and any exception it
        // throws is answered by submit.
        moduleServer.invokeSync(
            galoisAlgorithmP4ReleasePipeline.param.toCallParam(),
            galoisAlgorithmP4ReleasePipeline.reply
        )
        RsLog.logDefault("$logTag galoisP4ReleasePipeline调用成功")
        postWrapped {
            result.success(null)
        }
    }

    /**
     * 处理P4算法扫描删除
     */
    private fun handleDeleteScan(call: MethodCall, result: MethodChannel.Result) {
        val projectId = call.argument<String?>("projectId") ?: ""
        val scanId = call.argument<String?>("scanId") ?: ""
        // The Dart key floorLevel is read into floorId, and the request fixes the device type to
        // GALOIS.
        val floorId = call.argument<String?>("floorLevel") ?: ""
        val isSave = call.argument<Boolean?>("isSave") ?: false

        RsLog.logDefault("$logTag 调用galoisAlgorithmDeleteScan: projectId=$projectId, scanId=$scanId, floorLevel=$floorId, isSave=$isSave")

        val deleteScanRequest = DeleteScanRequest(projectId, scanId, floorId, DeviceType.GALOIS, isSave)
        try {
            // The call returns normally even when the deletion failed, with the failure held in
            // deleteResult.exception. Flutter therefore gets true only when no exception is set,
            // and false otherwise.
            val deleteResult =  moduleServer.invokeSync(
                galoisAlgorithmDeleteScanSync.param.call(deleteScanRequest),
                galoisAlgorithmDeleteScanSync.reply
            )
            postWrapped {
                result.success(deleteResult.exception == null)
            }
        } catch (e: Exception) {
            // This handler is queued with executor.submit directly, so this catch is its only
            // error path. The message becomes the error code, and a null message gives the string
            // "null", because toString on a null String? yields that.
            RsLog.logDefault(logTag + " deleteSccanError " + e.message)
            postWrapped {
                result.error(e.message.toString(), "", "")
            }
        }
    }

    /**
     * 获取对齐结果
     */
    private fun handleGetAlignResult(call: MethodCall, result: MethodChannel.Result) {
        try {
            val projectId = call.argument<String?>("projectId") ?: ""
            val scanId = call.argument<String?>("scanId") ?: ""
            val floorId = call.argument<String?>("floorLevel") ?: ""
            val referScanId = call.argument<String?>("referScanId") ?: ""
            val nearestScanId = call.argument<String?>("nearestScanId") ?: ""
            val is_loop = call.argument<Boolean?>("isLoop") ?: false
            val use_pcr = call.argument<Boolean?>("use_pcr") ?: false
            // Read from algorithmModel's LiveData, falling back to false while it holds no value.
            val isCircleLive = algorithmModel.isGaloisAlignCircleLive.value ?: false
            val usePcr = algorithmModel.usePcr
            RsLog.logDefault("$logTag 调用galoisP4getAlignResult: projectId=$projectId, scanId=$scanId, referScanId=$referScanId")
            // The timestamp comes from scanId.toTime(), the seventh argument is fixed to true, and
            // isCircleLive and usePcr come from algorithmModel.
            var alignRequest = AlignRequest(
                projectId, scanId, scanId.toTime(), floorId,
                referScanId, nearestScanId,
                true,
                isCircleLive, usePcr
            )

            val rst = moduleServer.invokeSync(
                galoisAlgorithmP4GetAlignResult.param.call(alignRequest),
                galoisAlgorithmP4GetAlignResult.reply
            )

            // The sync call returns a result object in both cases. A non-null exception selects
            // the error map below instead of result.error, so Flutter gets the same kind of map
            // either way.
            if (rst.exception == null) {
                RsLog.logDefault("$logTag galoisP4getAlignResult结果: 成功获取数据 matrix = ${rst.matrix.joinToString(",")}")
                val resultJson = JSONObject().apply {
                    put("errorCode", 0)
                    put("errorMsg", "")
                    put("scanId", rst.scanId)
                    put("projectId", rst.projectId)
                    put("floorLevel", rst.floorLevel)
                    put("referScanId", rst.referredScanId)
                    put("nearestScanId", rst.nearestScanId)
                    // The matrix is stored as JSON array text, so Flutter receives a String that
                    // it must parse, not a list.
                    put("matrix", JSONArray(JsonUtil.toJsonOrThrow(rst.matrix)).toString())
                    // errorCode 0 only means no exception was raised. success is true only when
                    // algorithmState is Success, so a map can carry errorCode 0 together with
                    // success false.
                    put("success", rst.algorithmState == AlgorithmState.Success)
                }
                // jsonToMap turns JSONObject.NULL values into empty strings before the map crosses
                // the channel.
                val map = jsonToMap(resultJson)
                RsLog.logDefault("$logTag ------" + JsonUtil.toJson(map))
                postWrapped {
                    result.success(map)
                }
            } else {
                RsLog.logDefault("$logTag galoisP4getAlignResult结果 e : ${rst?.exception}")
                val resultJson = JSONObject().apply {
                    put("errorCode", rst.exception!!.code)
                    // In org.json, putting a null value removes the key, so a null exception
                    // message leaves errorMsg out of the map.
                    put("errorMsg", rst.exception!!.message)
                    put("scanId", rst.scanId)
                    put("projectId", rst.projectId)
                    put("floorLevel", rst.floorLevel)
                    put("referScanId", rst.referredScanId)
                    put("nearestScanId", rst.nearestScanId)
                    put("matrix", JSONArray(JsonUtil.toJsonOrThrow(rst.matrix)).toString())
                    put("success", false)
                }
                val map = jsonToMap(resultJson)
                postWrapped {
                    result.success(map)
                }
            }
        } catch (e: Exception) {
            // Catches failures from argument reading, the sync call and JSON building alike, since
            // this handler is queued without submit's wrapper.
            RsLog.logDefault("$logTag 处理方法调用时发生错误: ${call.method}, 错误: ${e.message} ${Log.getStackTraceString(e)}")
            e.printStackTrace()
            postWrapped {
                result.error("ALGORITHM_ERROR", "算法方法调用失败: ${e.message}", e.stackTraceToString())
            }
        }
    }

    /**
     * 手动对齐
     */
    private fun handleManualAlign(call: MethodCall, result: MethodChannel.Result) {
        try {
            RsLog.logDefault("$logTag 调用galoisManualAlign ${call.arguments} ")
            val projectId = call.argument<String>("projectId") ?: ""
            val scanId = call.argument<String>("scanId") ?: ""
            val floorId = call.argument<String>("floorLevel") ?: ""
            // A missing matrix argument, or one that is not a list, gives null here, and the next
            // line then uses the identity matrix.
            val matrixArray = call.argument<Any>("matrix") as? List<*>
            RsLog.logDefault("$logTag galoisManualAlign  matrixArray = " + matrixArray)
            // Each element that is not a Number becomes 0.0f, so [1, 2.5, "x"] yields [1.0f, 2.5f,
            // 0.0f].
            val matrix = matrixArray?.map { (it as? Number)?.toFloat() ?: 0.0f }?.toFloatArray()?: MatrixUtil.identityMatrix()
            // Missing isLoop and usePcr both default to false.
            val isLoop = call.argument<Boolean?>("isLoop") ?: false
            val usePcr = call.argument<Boolean?>("usePcr") ?: false
            var alignRequest = ManualAlignRequest(
                projectId = projectId,
                scanId = scanId,
                floorLevel = floorId,
                matrix = matrix,
                isLoop = isLoop,
                usePcr = usePcr,
                timestamp = scanId.toTime(),
            )

            val rst = moduleServer.invokeSync(
                galoisAlgorithmManualAlignSync.param.call(alignRequest),
                galoisAlgorithmManualAlignSync.reply
            )

            // A failed alignment is answered as success(false), not as an error; result.error is
            // kept for exceptions thrown inside this handler.
            postWrapped {
                if (rst.exception == null && rst.algorithmState == AlgorithmState.Success) {
                    result.success(true)
                } else {
                    RsLog.logDefault("$logTag galoisManualAlign e: ${rst?.exception}")
                    result.success(false)
                }
            }

        } catch (e: Exception) {
            postWrapped {
                // The error code is the exception message, or "null" when there is none, with an
                // empty message and empty details.
                result.error(e.message.toString(), "", "")
            }
            RsLog.logDefault("galoisManualAlign failed ${e.message}")
        }
    }

    /**
     * 处理设备状态通知
     */
    private fun handleNoticeStatus(call: MethodCall, result: MethodChannel.Result) {
        val success = call.argument<Boolean?>("success") ?: false
        RsLog.logDefault("$logTag 调用galoisNoticeStatusP4: success=$success")

        // Returns at once and frees the executor. Flutter gets an empty string only when the
        // callback runs, whatever reply it carries.
        moduleServer.invokeAsync(
            galoisDeviceNoticeStatusP4.param.call(success),
            galoisDeviceNoticeStatusP4.reply.toCallback {
                RsLog.logDefault("$logTag galoisNoticeStatusP4结果: $it")
                postWrapped {
                    result.success("")
                }
            }
        )
    }

    /**
     * 生成PLY文件
     */
    private fun handleGeneratePly(call: MethodCall, result: MethodChannel.Result) {
        val projectId = call.argument<String?>("projectId") ?: ""
        val scanId = call.argument<String?>("scanId") ?: ""
        // The colour parameter is read from the key plyColorProcParam and is empty when absent.
        val path = call.argument<String?>("plyColorProcParam")
        val voxelSizeArg = call.argument<String?>("voxelSize")
        val enableColor = call.argument<Boolean?>("enableColorProc") ?: false
        val plyColorProcParam = path ?: ""
        // When the call gives no voxel size, it defaults to "0.05".
        val voxelSize = voxelSizeArg ?: "0.05"

        RsLog.logDefault("$logTag 调用generatePlySync: projectId=$projectId, scanId=$scanId")
        val generateRequest = GeneratePlyRequest(
            deviceType = DeviceType.GALOIS,
            projectId = projectId,
            scanId = scanId,
            enableColorProc = enableColor,
            colorProcParam = plyColorProcParam,
            voxelSize = voxelSize
        )
        // The work is done by algorithmModel.generatePlySync with the Galois device type. Flutter
        // gets true once it returns, and any exception it throws is answered by submit.
        algorithmModel.generatePlySync(
            DeviceType.GALOIS,
            projectId,
            scanId,
            plyColorProcParam,
            voxelSize
        )
        postWrapped {
            result.success(true)
        }
    }

    /**
     * 处理算法管线
     */
    private fun handleP4Pipeline(call: MethodCall, result: MethodChannel.Result) {
        val projectId = call.argument<String?>("projectId") ?: ""
        val scanId = call.argument<String?>("scanId") ?: ""
        // The timestamp is only logged. The request below takes its time from scanId.toTime().
        val timestamp = call.argument<Int>("timestamp") ?: 0
        val floorLevel = call.argument<String?>("floorLevel") ?: ""
        val workDir = call.argument<String?>("workDir") ?: ""
        // Registers align-update listening for this project and floor before the pipeline request
        // is sent, whether or not the pipeline later returns true.
        algorithmModel.listenAlignUpdate(projectId, floorLevel)

        RsLog.logDefault("$logTag 调用galoisP4Pipeline: projectId=$projectId, scanId=$scanId,timestamp:${timestamp}, floorLevel=$floorLevel")

        var pipeLineRequest = PipeLineRequest(projectId, scanId, floorLevel, workDir, scanId.toTime())

        // As in handleP4Init, a reply that is not a Boolean makes the cast throw, and submit
        // answers ALGORITHM_ERROR.
        val success = moduleServer.invokeSync(
            galoisAlgorithmP4Pipeline.param.call(pipeLineRequest),
            galoisAlgorithmP4Pipeline.reply
        ) as Boolean
        RsLog.logDefault("$logTag galoisP4Pipeline结果: $success")
        postWrapped {
            result.success(success)
        }
    }

    /**
     * 插入鱼眼分区
     */
    private fun handleInsertFisheyePartition(call: MethodCall, result: MethodChannel.Result) {
        // A missing index defaults to partition 0 and a missing path to an empty string. The reply
        // is ignored, and Flutter gets null after the sync call returns.
        val partitionIndex = call.argument<Int>("partitionIndex") ?: 0
        val fisheyePath = call.argument<String?>("fisheyePath") ?: ""

        RsLog.logDefault("$logTag 调用galoisP4insertFisheyePartition: partitionIndex=$partitionIndex, path=$fisheyePath")

        moduleServer.invokeSync(
            galoisAlgorithmP4InsertFisheyePartition.param.call(partitionIndex, fisheyePath),
            galoisAlgorithmP4InsertFisheyePartition.reply
        )
        RsLog.logDefault("$logTag galoisP4insertFisheyePartition调用成功")
        postWrapped {
            result.success(null)
        }

    }

    /**
     * 插入IMU分区
     */
    private fun handleInsertImuPartition(call: MethodCall, result: MethodChannel.Result) {
        // Same flow as the fisheye insert: defaults of 0 and an empty path, the reply ignored, and
        // null sent back once the sync call returns.
        val partitionIndex = call.argument<Int>("partitionIndex") ?: 0
        val imuPath = call.argument<String?>("imuPath") ?: ""

        RsLog.logDefault("$logTag 调用galoisP4insertImuPartition: partitionIndex=$partitionIndex, path=$imuPath")

        moduleServer.invokeSync(
            galoisAlgorithmP4InsertImuPartition.param.call(partitionIndex, imuPath),
            galoisAlgorithmP4InsertImuPartition.reply
        )
        RsLog.logDefault("$logTag galoisP4insertImuPartition调用成功")
        postWrapped {
            result.success(null)
        }

    }

    /**
     * 插入点云分区
     */
    private fun handleInsertPointcloudPartition(call: MethodCall, result: MethodChannel.Result) {
        // Same flow as the other partition inserts, with the path read from pointCloudPath.
        val partitionIndex = call.argument<Int>("partitionIndex") ?: 0
        val pointCloudPath = call.argument<String?>("pointCloudPath") ?: ""

        RsLog.logDefault("$logTag 调用galoisP4insertPointcloudPartition: partitionIndex=$partitionIndex, path=$pointCloudPath")

        moduleServer.invokeSync(
            galoisAlgorithmP4InsertPointcloudPartition.param.call(partitionIndex, pointCloudPath),
            galoisAlgorithmP4InsertPointcloudPartition.reply
        )
        RsLog.logDefault("$logTag galoisP4insertPointcloudPartition调用成功")
        postWrapped {
            result.success(null)
        }

    }

    /**
     * 获取彩色点云
     */
    private fun handleGetColorPointCloud(result: MethodChannel.Result) {
        RsLog.logDefault("$logTag 调用galoisP4getColorPointCloud")
        // The reply must be a non-null String. A null reply or one of another type makes the cast
        // throw, and submit answers that as ALGORITHM_ERROR.
        val rst = moduleServer.invokeSync(
            galoisAlgorithmP4GetColorPointCloud.param.toCallParam(),
            galoisAlgorithmP4GetColorPointCloud.reply
        ) as String
        RsLog.logDefault("$logTag galoisP4getColorPointCloud结果: $rst")
        postWrapped {
            result.success(rst)
        }

    }

    /**
     * 获取预览图像
     */
    private fun handleGetPreviewImage(result: MethodChannel.Result) {
        RsLog.logDefault("$logTag 调用galoisP4getPreviewImage")
        // Asynchronous like handleNoticeStatus. The executor task ends here, and the answer is
        // sent from the callback, which passes on its first value and ignores the second.
        moduleServer.invokeAsync(
            galoisAlgorithmP4GetPreviewImage.param.toCallParam(),
            galoisAlgorithmP4GetPreviewImage.reply.toCallback { rst, _ ->
                RsLog.logDefault("$logTag galoisP4getPreviewImage结果: $rst")

                postWrapped {
                    result.success(rst)
                }


            }
        )
    }

    /**
     * 获取压缩深度数据
     */
    private fun handleGetCompressedDepth(result: MethodChannel.Result) {
        RsLog.logDefault("$logTag 调用galoisP4getCompressedDepth")
        // Same callback pattern as the preview image: the first callback value goes to Flutter
        // unchanged.
        moduleServer.invokeAsync(
            galoisAlgorithmP4GetCompressedDepth.param.toCallParam(),
            galoisAlgorithmP4GetCompressedDepth.reply.toCallback { rst, _ ->
                RsLog.logDefault("$logTag galoisP4getCompressedDepth结果: $rst")
                postWrapped {
                    result.success(rst)
                }

            }
        )
    }

    /**
     * 获取地面回溯数据
     */
    private fun handleGetTerrestrialBacktrace(result: MethodChannel.Result) {
        RsLog.logDefault("$logTag 调用galoisP4getTerrestrialBacktrace")
        // Same String cast as the colour point cloud, so a null reply ends in ALGORITHM_ERROR from
        // submit.
        val rst = moduleServer.invokeSync(
            galoisAlgorithmP4GetTerrestrialBacktrace.param.toCallParam(),
            galoisAlgorithmP4GetTerrestrialBacktrace.reply
        ) as String
        RsLog.logDefault("$logTag galoisP4getTerrestrialBacktrace结果: $rst")
        postWrapped {
            result.success(rst)
        }

    }

    /**
     * 处理Flutter方法调用
     */
    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        RsLog.logDefault("$logTag 接收到Flutter方法调用: ${call.method}")
        try {
            // Most names are queued through submit. deleteScan, getAlignResult and manualAlign go
            // to executor.submit directly because their handlers have their own catch, and
            // getDeviceId answers at once on the calling thread.
            when (call.method) {
                "galoisP4Init" -> submit(call, result) { handleP4Init(call, result) }
                "galoisP4ReleasePipeline" -> submit(call, result) { handleReleasePipeline(result) }
                "galoisAlgorithmDeleteScan" -> executor.submit() { handleDeleteScan(call, result) }
                "galoisP4getAlignResult" -> executor.submit() {  handleGetAlignResult(call, result) }
                "galoisManualAlign" -> executor.submit() { handleManualAlign(call, result) }
                "galoisNoticeStatusP4" -> submit(call, result) { handleNoticeStatus(call, result) }
                "generatePlySync" -> submit(call, result) { handleGeneratePly(call, result) }
                "galoisP4Pipeline" -> submit(call, result) { handleP4Pipeline(call, result) }
                "galoisP4insertFisheyePartition" -> submit(call, result) { handleInsertFisheyePartition(call, result) }
                "galoisP4insertImuPartition" -> submit(call, result) { handleInsertImuPartition(call, result) }
                "galoisP4insertPointcloudPartition" -> submit(call, result) { handleInsertPointcloudPartition(call, result) }
                "galoisP4getColorPointCloud" -> submit(call, result) { handleGetColorPointCloud(result) }
                "galoisP4getPreviewImage" -> submit(call, result) { handleGetPreviewImage(result) }
                "galoisP4getCompressedDepth" -> submit(call, result) { handleGetCompressedDepth(result) }
                "galoisP4getTerrestrialBacktrace" -> submit(call, result) { handleGetTerrestrialBacktrace(result) }
                "getDeviceId" -> {
                    // Any null in this chain makes !! throw NullPointerException, which the catch
                    // below answers as ALGORITHM_ERROR. With no device status yet, Flutter
                    // therefore gets an error, not null.
                    result.success(
                        deviceModel.connectStatusLive.value?.shootDeviceInfo?.deviceId!!
                    )
                }

                else -> {
                    RsLog.logDefault("$logTag 未知的方法调用: ${call.method}")
                    // Unknown names get notImplemented, which the Dart side sees as a
                    // MissingPluginException.
                    result.notImplemented()
                }
            }
        } catch (e: Exception) {
            // This catch only sees exceptions thrown during dispatch or by getDeviceId. Exceptions
            // inside executor tasks stay in their Futures and never reach it.
            RsLog.logDefault("$logTag 处理方法调用时发生错误: ${call.method}, 错误: ${e.message}")
            e.printStackTrace()
            result.error("ALGORITHM_ERROR", "算法方法调用失败: ${e.message}", e.stackTraceToString())
        }
    }

    /**
     * Runs a handler that has no catch of its own on the executor. Its failure is answered on the
     * main thread with ALGORITHM_ERROR, as handleMethodCall's catch answers one in dispatch.
     */
    private fun submit(call: MethodCall, result: MethodChannel.Result, handler: () -> Unit) {
        executor.submit {
            // An exception thrown in a task given to submit is kept in the returned Future, and
            // that Future is discarded. Without this catch, Flutter would never get an answer for
            // a failed handler.
            try {
                handler()
            } catch (e: Exception) {
                RsLog.logDefault("$logTag 处理方法调用时发生错误: ${call.method}, 错误: ${e.message}")
                postWrapped {
                    result.error("ALGORITHM_ERROR", "算法方法调用失败: ${e.message}", e.stackTraceToString())
                }
            }
        }
    }

    /**
     * 将 JSONObject 转换为 Map<String, Any?>，处理 null 值
     */
    private fun jsonToMap(json: JSONObject): HashMap<String, Any?> {
        // Builds a plain HashMap so the channel codec can send it as a Dart map.
        val map = HashMap<String, Any?>()
        val keys = json.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.get(key)

            // Nested JSONObject values are converted recursively. Other values, including
            // JSONArray, are stored as they are; the callers here put the matrix as a string.
            when (value) {
                is JSONObject -> {
                    // 递归处理嵌套的 JSONObject
                    map[key] = jsonToMap(value)
                }
                // JSONObject.NULL becomes an empty string, so {"a": NULL, "b": 2} maps to a="" and
                // b=2.
                JSONObject.NULL -> {
                    // 将 null 转换为空字符串
                    map[key] = ""
                }
                else -> {
                    map[key] = value
                }
            }
        }

        return map
    }
}
