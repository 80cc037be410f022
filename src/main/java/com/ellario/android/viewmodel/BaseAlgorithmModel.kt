/*
 * Drives the native algorithm module for one scanning session. Each public method builds a request
 * object and sends it through the ModuleServer. The Sync variants block the caller and return the
 * reply directly. The others hand the reply to a callback that logs any exception and otherwise
 * publishes the reply on a matching live-data field. Panorama alignment is the one multi-step
 * flow: an align call may be followed by a scan delete and a forced matrix write, each started
 * from the previous step's callback, with trace scopes opened and closed around them. isAligning
 * and lastException are plain public fields that this class sets and callers can read.
 */
package com.ellario.android.viewmodel

import androidx.annotation.WorkerThread

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DLMResult
import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.algorithm.DepthEstimationRequest
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.algorithm.GenerateGaussianRequest
import com.lansaren.android.algorithm.GenerateGaussianResult
import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.algorithm.GenerateThumbnailResult
import com.lansaren.android.algorithm.GetPairRequest
import com.lansaren.android.algorithm.PanoramaAlignRequest
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.algorithm.UpdateGroupMatrixRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixResult
import com.lansaren.android.algorithm.UpdateMatrixRequest
import com.lansaren.android.algorithm.UpdateMatrixResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.postWrapped
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper

/**
 * moduleScope is only handed on to RsViewModel here; every module call below goes through
 * moduleServer.
 */
class BaseAlgorithmModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Resolved on first access through the lazyModuleServer delegate; every request in this class,
     * sync or async, is sent through it.
     */
    private val moduleServer: ModuleServer by lazyModuleServer()

    /**
     * Written only by selectAlign when its delete step throws; no other failure path here stores
     * an exception, and nothing here clears it.
     */
    var lastException: ModuleException? = null

    @Volatile
    var isAligning = false

    /**
     * Each pair below keeps a private mutable field that the callbacks write and a public
     * read-only view of the same object; both are created lazily, and the view's lazy block just
     * returns the mutable field.
     */
    private val _generatePlyResult by lazy { RsMutableLiveData<GeneratePlyResult>() }
    val generatePlyResult: RsLiveData<GeneratePlyResult> by lazy { _generatePlyResult }

    private val _alignPanoramaResult by lazy { RsMutableLiveData<PanoramaAlignResult>() }
    val alignPanoramaResult: RsLiveData<PanoramaAlignResult> by lazy { _alignPanoramaResult }

    private val _depthEstimationResult by lazy { RsMutableLiveData<DepthEstimationResult>() }
    val depthEstimationResult: RsLiveData<DepthEstimationResult> by lazy { _depthEstimationResult }

    /**
     * Filled only by postDlmResult, never by a module reply; null is an accepted value.
     */
    private val _dlmResultWithoutAlignPanorama by lazy { RsMutableLiveData<DLMResult>() }
    val dlmResultWithoutAlignPanorama: RsLiveData<DLMResult> by lazy { _dlmResultWithoutAlignPanorama }

    /**
     * Receives only the align reply of selectAlign; alignPanorama publishes on alignPanoramaResult
     * instead.
     */
    private val _selectAlignResult by lazy { RsMutableLiveData<PanoramaAlignResult>() }
    val selectAlignResult: RsLiveData<PanoramaAlignResult> by lazy { _selectAlignResult }

    /**
     * Written by forceUpdateMatrix, which posts each result and then null.
     */
    private val _forceUpdateMatrixResult by lazy { RsMutableLiveData<UpdateMatrixResult>() }
    val forceUpdateMatrixResult: RsLiveData<UpdateMatrixResult> by lazy { _forceUpdateMatrixResult }

    private val _alignOptimizedMatrix by lazy { RsMutableLiveData<UpdateMatrixResult>() }
    val alignOptimizedMatrix: RsLiveData<UpdateMatrixResult> by lazy { _alignOptimizedMatrix }

    /**
     * Set by forceUpdateGroupMatrix and only reset to null by clearForceUpdateGroupMatrixResult.
     */
    private val _forceUpdateGroupMatrixResult by lazy { RsMutableLiveData<UpdateGroupMatrixResult>() }
    val forceUpdateGroupMatrixResult: RsLiveData<UpdateGroupMatrixResult> by lazy { _forceUpdateGroupMatrixResult }

    private val _deleteResult by lazy { RsMutableLiveData<DeleteScanResult>() }
    val deleteResult: RsLiveData<DeleteScanResult> by lazy { _deleteResult }

    private val _generateGaussianResult by lazy { RsMutableLiveData<GenerateGaussianResult>() }
    private val generateGaussianResult: RsLiveData<GenerateGaussianResult> by lazy { _generateGaussianResult }

    /**
     * Holds just the scanPairMap of the getPair reply, not the reply object itself.
     */
    private val _getPairResult by lazy { RsMutableLiveData<Map<String, String>>() }
    val getPairResult: RsLiveData<Map<String, String>> by lazy { _getPairResult }

    private val _generateThumbnailResult by lazy { RsMutableLiveData<GenerateThumbnailResult>() }
    private val generateThumbnailResult: RsLiveData<GenerateThumbnailResult> by lazy { _generateThumbnailResult }

    private val _followJointEnableCyclops by lazy { RsMutableLiveData<Boolean>() }
    private val followJointEnableCyclops: RsLiveData<Boolean> by lazy { _followJointEnableCyclops }

    /**
     * This blocks until the module replies. A reply of another type throws
     * ClassCastException.
     */
    @WorkerThread
    @Throws(RsException::class)
    fun generate10MPlySync(projectId: String, scanId: String, deviceType: DeviceType, colorProcParam: String) :GeneratePlyResult {
        // enableColorProc is derived rather than passed in: an empty colorProcParam gives false,
        // and any non-empty one gives true and is also sent unchanged as colorProcParam.
        val param = GeneratePlyRequest(
            deviceType,
            projectId,
            scanId,
            enableColorProc = colorProcParam.isNotEmpty(),
            colorProcParam = colorProcParam
        )
        RsLog.logTrace("generate10MPlySync sanId = ${scanId}")
        return moduleServer.invokeSync(
                    algorithmGenerateLocal10MPlySync.param.call(param),
                    algorithmGenerateLocal10MPlySync.reply,
                )
    }

    /**
     * Sends the request without waiting; an exception is only logged, otherwise the reply replaces
     * the value of _generateGaussianResult.
     */
    fun generateGaussianPicture(deviceType: DeviceType, projectId: String, scanId: String) {
        val param = GenerateGaussianRequest(deviceType, projectId, scanId)
        moduleServer.invokeAsync(
            algorithmGenerateGaussianPicture.param.call(param),
            algorithmGenerateGaussianPicture.reply.toCallback { result, exception ->
                if (exception != null) {
                    RsLog.logDefault(exception.toString())
                } else {
                    // If the module reports neither a result nor an exception, the !! throws
                    // NullPointerException inside this callback.
                    _generateGaussianResult.value = result!!
                }
            }
        )
    }

    /**
     * Asks the module to pair up the given scan ids and publishes the String-to-String pair map;
     * an exception is logged and leaves the previous map in place.
     */
    fun getPair(scanIdList: List<String>) {
        val param = GetPairRequest(scanIdList)
        moduleServer.invokeAsync(
            algorithmGetPair.param.call(param),
            algorithmGetPair.reply.toCallback { result, exception ->
                if (exception != null) {
                    RsLog.logDefault(exception.toString())
                } else {
                    _getPairResult.value = result!!.scanPairMap
                }
            }
        )
    }

    /**
     * Re-aligns one scan against refId. It first deletes the scan from floor, and only if that
     * delete reports Success does it send a panorama align for the same scan. The align reply goes
     * to selectAlignResult. A delete reply with any other state ends the flow without publishing
     * anything.
     */
    fun selectAlign(
        deviceType: DeviceType,
        refId: String,
        projectId: String,
        scanId: String,
        floor: String
    ) {
        // Both requests are built up front, but align is only sent from inside the delete
        // callback, so the two module calls never run at the same time.
        val deleteScanRequest = DeleteScanRequest(projectId, scanId, floor, deviceType)
        val align = PanoramaAlignRequest(projectId, refId, scanId, floor, deviceType)
        moduleServer.invokeAsync(
            algorithmDeleteScan.param.call(deleteScanRequest),
            algorithmDeleteScan.reply.toCallback { deleteResult, deleteException ->
                RsLog.logDefault("reAlign deleteScan result = $deleteResult")
                // A delete exception is stored in lastException as well as logged; exceptions from
                // the later align step are only logged.
                if (deleteException != null) {
                    lastException = deleteException
                    RsLog.logDefault(deleteException.toString())
                } else if (deleteResult?.algorithmState == AlgorithmState.Success) {
                    // PHONE uses the phone-specific align call and every other device type uses
                    // algorithmAlignPanorama; alignPanorama makes the same choice through
                    // alignPanoramaDef.
                    if (deviceType == DeviceType.PHONE) {
                        moduleServer.invokeAsync(
                            algorithmAlignPanoramaPhone.param.call(align),
                            algorithmAlignPanoramaPhone.reply.toCallback { result, exception ->
                                if (exception != null) {
                                    RsLog.logDefault(exception.toString())
                                } else {
                                    _selectAlignResult.value = result!!
                                }
                            }
                        )
                    } else {
                        moduleServer.invokeAsync(
                            algorithmAlignPanorama.param.call(align),
                            algorithmAlignPanorama.reply.toCallback { result, exception ->
                                if (exception != null) {
                                    RsLog.logDefault(exception.toString())
                                } else {
                                    _selectAlignResult.value = result!!
                                }
                            }
                        )
                    }
                }
            }
        )
    }

    /**
     * Sends the command string, which may be null, to the aligner-params call and blocks until it
     * replies; the reply is discarded.
     */
    fun runSyncCommand(command: String?) {
        moduleServer.invokeSync(
            algorithmSetAlignerParamsSync.param.call(command),
            algorithmSetAlignerParamsSync.reply,
        )
    }

    /**
     * Publishes a DLM result supplied by the caller as is, with no module call involved.
     */
    fun postDlmResult(result: DLMResult?) {
        _dlmResultWithoutAlignPanorama.value = result
    }

    // 拍摄设备的全景相机是否可用（拍摄页初始化时设置）
    private var deviceAvailable = false

    fun setDeviceAvailable(available: Boolean) {
        deviceAvailable = available
    }

    /**
     * Only stores the flag in a private live-data field; no module call is made.
     */
    fun postFollowJointEnabled(enabled: Boolean) {
        _followJointEnableCyclops.value = enabled
    }

    /**
     * Aligns a new scan and publishes the outcome on alignPanoramaResult. When beforeFloor is
     * non-empty and differs from floor, alignment runs on beforeFloor. A successful align is then
     * followed by deleting the scan from beforeFloor and force-writing its matrix to floor: three
     * module calls chained through callbacks. A failed delete or update step republishes the align
     * result carrying an RsException.
     */
    fun alignPanorama(
        deviceType: DeviceType,
        projectId: String,
        refId: String,
        scanId: String,
        floor: String,
        beforeFloor: String,
        isPanoAndDepthFromServer: Boolean
    ) {
        // Raised before anything is sent and not lowered on any path below, including the
        // exception paths.
        isAligning = true
        // Opens the outer trace scope; the exit paths below close it with endScope, passing 1 on
        // success and 0 on failure.
        RSTraceWrapper.sharedInstance().beginScope("位姿判别", "", "")
        RsLog.logTrace("全景拼接 scanId = $scanId")
        // 未给出原楼层时直接在目标楼层对点
        var finalAlignLevel = if (beforeFloor.isEmpty()) floor else beforeFloor
        // Example: floor "3" with beforeFloor "2" aligns on "2" and later moves the scan to "3";
        // with beforeFloor empty or equal to "3", finalAlignLevel equals floor and a successful
        // reply is published straight away.
        val align =
            PanoramaAlignRequest(
                projectId,
                // refId 为空时传 "-1"
                if (refId.isEmpty()) "-1" else refId,
                scanId,
                finalAlignLevel,
                deviceType,
                isPanoAndDepthFromServer
            )
        // Both choices take the same PanoramaAlignRequest and yield a PanoramaAlignResult, so the
        // rest of the flow does not depend on the device type.
        val alignPanoramaDef =
            if (deviceType == DeviceType.PHONE) algorithmAlignPanoramaPhone else algorithmAlignPanorama
        moduleServer.invokeAsync(
            alignPanoramaDef.param.call(align),
            alignPanoramaDef.reply.toCallback { result, exception ->
                RsLog.logTrace("全景拼接结果 result = $result exception = $exception")
                // An exception closes the outer scope with 0 and is only logged; nothing is
                // published on alignPanoramaResult for this scan.
                if (exception != null) {
                    RSTraceWrapper.sharedInstance().endScope("位姿判别", "", 0, "")
                    RsLog.logDefault(exception.toString())
                } else {
                    // Only a Success reply can lead to the delete-and-force-write path; every
                    // other state is published unchanged in the else branch below.
                    if (result!!.algorithmState == AlgorithmState.Success) {
                        // 对点所用楼层与目标楼层不同时，先删除该点位，再按目标楼层强制写入矩阵
                        if (finalAlignLevel == floor) {
                            // The scan was aligned directly on the target floor, so the reply is
                            // final and is published as received.
                            RSTraceWrapper.sharedInstance().endScope("位姿判别", "", 1, "")
                            _alignPanoramaResult.value = result
                        } else {
                            // Opens a nested scope for the delete step; a failed delete closes
                            // both this and the outer scope with 0.
                            RSTraceWrapper.sharedInstance().beginScope("位姿判别", "删除点位", "")
                            val deleteScanRequest =
                                DeleteScanRequest(projectId, scanId, finalAlignLevel, deviceType);
                            moduleServer.invokeAsync(
                                algorithmDeleteScan.param.call(deleteScanRequest),
                                algorithmDeleteScan.reply.toCallback { deleteResult, deleteException ->
                                    if (deleteException != null) {
                                        RSTraceWrapper.sharedInstance()
                                            .endScope("位姿判别", "删除点位", 0, "")
                                        RSTraceWrapper.sharedInstance()
                                            .endScope("位姿判别", "", 0, "")
                                        RsLog.logDefault("incrementAlign deleteScan error $deleteException")
                                    } else {
                                        RsLog.logDefault("incrementAlign deleteScan result $deleteResult")
                                        // deleteResult is asserted non-null; only Success
                                        // continues to the forced write, and Failed republishes
                                        // the align result with error -10012.
                                        if (deleteResult!!.algorithmState == AlgorithmState.Success) {
                                            RSTraceWrapper.sharedInstance()
                                                .endScope("位姿判别", "删除点位", 1, "")
                                            RSTraceWrapper.sharedInstance()
                                                .beginScope("位姿判别", "强制添加", "")
                                            // The matrix from the align reply is written under
                                            // scanId, so the scan keeps the matrix found on
                                            // finalAlignLevel but is stored on floor;
                                            // result.matrix must be non-null or the !! throws.
                                            val postForce = mapOf(scanId to result.matrix!!)
                                            // The fifth argument, isFromRemote, is false here, and
                                            // save is left out of this request.
                                            val forceAlign = UpdateMatrixRequest(
                                                deviceType,
                                                projectId,
                                                floor,
                                                postForce,
                                                false
                                            )
                                            moduleServer.invokeAsync(
                                                algorithmUpdateMatrix.param.call(forceAlign),
                                                algorithmUpdateMatrix.reply.toCallback { updateResult, updateException ->
                                                    if (updateException != null) {
                                                        RSTraceWrapper.sharedInstance()
                                                            .endScope("位姿判别", "强制添加", 0, "")
                                                        RSTraceWrapper.sharedInstance()
                                                            .endScope("位姿判别", "", 0, "")
                                                        RsLog.logDefault(updateException.toString())
                                                    } else {
                                                        RsLog.logDefault("incrementAlign forceAlign result $updateResult")
                                                        // On Success both open scopes close with 1 and a
                                                        // copy of the align result is published, repeating
                                                        // every field of result with the state set
                                                        // explicitly to Success.
                                                        if (updateResult!!.state == AlgorithmState.Success) {
                                                            RSTraceWrapper.sharedInstance()
                                                                .endScope("位姿判别", "强制添加", 1, "")
                                                            RSTraceWrapper.sharedInstance()
                                                                .endScope("位姿判别", "", 1, "")
                                                            val newResult = PanoramaAlignResult(
                                                                AlgorithmState.Success,
                                                                result.projectId,
                                                                result.scanId,
                                                                result.floorLevel,
                                                                result.matrix,
                                                                result.rsException,
                                                                result.isPanoAndDepthFromServer,
                                                                result.workerFlag,
                                                                result.referredScanId,
                                                                result.needRefreshPlyScans
                                                            )
                                                            _alignPanoramaResult.value = newResult
                                                        } else if (updateResult.state == AlgorithmState.Failed) {
                                                            RSTraceWrapper.sharedInstance()
                                                                .endScope("位姿判别", "强制添加", 0, "")
                                                            RSTraceWrapper.sharedInstance()
                                                                .endScope("位姿判别", "", 0, "")
                                                            // Failed update: both scopes close with 0 and the
                                                            // align result is republished with
                                                            // RsException(-10013) in place of its own
                                                            // rsException, so observers get the scan's align
                                                            // data together with the error.
                                                            postAlignPanoramaResult(
                                                                result, RsException(
                                                                    -10013,
                                                                    "算法添加失败"
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                            )
                                        } else if (deleteResult.algorithmState == AlgorithmState.Failed) {
                                            // Failed delete: both scopes close with 0 and the
                                            // align result is republished with
                                            // RsException(-10012).
                                            RSTraceWrapper.sharedInstance()
                                                .endScope("位姿判别", "删除点位", 0, "")
                                            RSTraceWrapper.sharedInstance()
                                                .endScope("位姿判别", "", 0, "")
                                            postAlignPanoramaResult(
                                                result, RsException(
                                                    -10012,
                                                    "算法删除失败"
                                                )
                                            )
                                        }
                                    }
                                }

                            )
                        }
                    } else {
                        // Non-Success replies reach observers unchanged; only the Failed state
                        // closes the outer scope here.
                        if (result.algorithmState == AlgorithmState.Failed) {
                            RSTraceWrapper.sharedInstance().endScope("位姿判别", "", 0, "")
                        }
                        _alignPanoramaResult.value = result!!
                    }
                }
            }
        )
    }

    /**
     * forceUpdateGroupMatrix never resets its own result, so this is the only place it goes back
     * to null.
     */
    fun clearForceUpdateGroupMatrixResult() {
        _forceUpdateGroupMatrixResult.value = null
    }

    /**
     * endAligning and stopAligning both only lower isAligning; neither touches a module call
     * already in flight.
     */
    fun endAligning() {
        isAligning = false
    }

    fun stopAligning() {
        isAligning = false
    }

    /**
     * Copies result field by field, keeping its algorithmState; rsException is replaced by
     * exception when exception is non-null, and a null exception keeps the original one.
     */
    private fun postAlignPanoramaResult(result: PanoramaAlignResult, exception: RsException?) {
        val newResult = PanoramaAlignResult(
            result.algorithmState,
            result.projectId,
            result.scanId,
            result.floorLevel,
            result.matrix,
            exception ?: result.rsException,
            result.isPanoAndDepthFromServer,
            result.workerFlag,
            result.referredScanId,
            result.needRefreshPlyScans,
        )
        _alignPanoramaResult.value = newResult
    }

    /**
     * Deletes one scan from floor and publishes the reply on deleteResult; unlike selectAlign, an
     * exception here is only logged and not stored in lastException.
     */
    fun delete(projectId: String, scanId: String, floor: String, deviceType: DeviceType) {
        val deleteScanRequest = DeleteScanRequest(projectId, scanId, floor, deviceType)
        moduleServer.invokeAsync(
            algorithmDeleteScan.param.call(deleteScanRequest),
            algorithmDeleteScan.reply.toCallback { result, exception ->
                if (exception != null) {
                    RsLog.logDefault(exception.toString())
                } else {
                    _deleteResult.value = result!!
                }
            }
        )
    }

    /**
     * Runs depth estimation for one scan. The reply is passed to the optional callback and then to
     * depthEstimationResult. The trace scope closes with 1 on Success and with 0 on Failed or on
     * an exception.
     */
    fun depthEstimation(
        deviceType: DeviceType,
        projectId: String,
        scanId: String,
        callback: ((DepthEstimationResult) -> Unit)?
    ) {
        RSTraceWrapper.sharedInstance().beginScope("深度推测", "", "")
        RsLog.logTrace("深度推测 scanId = $scanId")
        val depthEstimationRequest = DepthEstimationRequest(projectId, scanId, deviceType)
        moduleServer.invokeAsync(
            algorithmDepthEstimation.param.call(depthEstimationRequest),
            algorithmDepthEstimation.reply.toCallback { result, exception ->
                RsLog.logTrace("深度推测结果 result = $result exception = $exception")
                if (exception != null) {
                    RSTraceWrapper.sharedInstance().endScope("深度推测", "", 0, "")
                    RsLog.logDefault(exception.toString())
                } else {
                    if (result?.algorithmState == AlgorithmState.Success) {
                        RSTraceWrapper.sharedInstance().endScope("深度推测", "", 1, "")
                    } else if (result?.algorithmState == AlgorithmState.Failed) {
                        RSTraceWrapper.sharedInstance().endScope("深度推测", "", 0, "")
                    }
                    // The callback runs before the live data is updated, inside the module
                    // callback; an exception skips both of them.
                    callback?.invoke(result!!)
                    // Uses postValue, whereas most other replies in this class are assigned
                    // through value.
                    _depthEstimationResult.postValue(result!!)
                }
            }
        )
    }

    /**
     * Blocking counterpart of depthEstimation with no trace scope and no live-data update; the
     * reply goes only to the caller.
     */
    fun depthEstimationSync(deviceType: DeviceType, projectId: String, scanId: String): DepthEstimationResult {
        RsLog.logTrace("深度推测 scanId = $scanId")
        val depthEstimationRequest = DepthEstimationRequest(projectId, scanId, deviceType)
        return moduleServer.invokeSync(
            algorithmDepthEstimationSync.param.call(depthEstimationRequest),
            algorithmDepthEstimationSync.reply
        )
    }

    /**
     * Sends several matrices at once as a map of maps of FloatArray and publishes the reply on
     * forceUpdateGroupMatrixResult, where it stays until clearForceUpdateGroupMatrixResult is
     * called.
     */
    fun forceUpdateGroupMatrix(
        deviceType: DeviceType, projectId: String,
        updateMatrixGroup: Map<String, Map<String, FloatArray>>,
        save: Boolean, isFloorFirstFailed: Boolean
    ) {
        val updateGroupMatrixRequest = UpdateGroupMatrixRequest(
            deviceType,
            projectId,
            updateMatrixGroup,
            save, isFloorFirstFailed = isFloorFirstFailed
        )
        moduleServer.invokeAsync(
            algorithmUpdateGroupMatrix.param.call(updateGroupMatrixRequest),
            algorithmUpdateGroupMatrix.reply.toCallback { result, exception ->
                if (exception != null) {
                    RsLog.logDefault(exception.toString())
                } else {
                    _forceUpdateGroupMatrixResult.value = result!!
                }
            }
        )
    }

    /**
     * save defaults to true here, whereas forceUpdateMatrixSync requires it and the forced write
     * in alignPanorama leaves it out.
     */
    fun forceUpdateMatrix(
        deviceType: DeviceType,
        projectId: String,
        floor: String,
        updateMatrix: MutableMap<String, FloatArray>,
        isFromRemote: Boolean,
        save: Boolean = true
    ) {
        val updateMatrixRequest =
            UpdateMatrixRequest(deviceType, projectId, floor, updateMatrix, isFromRemote, save)
        moduleServer.invokeAsync(
            algorithmUpdateMatrix.param.call(updateMatrixRequest),
            algorithmUpdateMatrix.reply.toCallback { result, exception ->
                if (exception != null) {
                    RsLog.logDefault(exception.toString())
                } else {
                    // The result is posted first and then null, both inside postWrapped, so the
                    // field does not keep holding this result afterwards.
                    postWrapped {
                        _forceUpdateMatrixResult.postValue(result!!)
                        _forceUpdateMatrixResult.postValue(null)
                    }
                }
            }
        )
    }

    /**
     * Sends the same request as forceUpdateMatrix, but the caller gets the reply directly and
     * nothing is published.
     */
    @WorkerThread
    @Throws(RsException::class)
    fun forceUpdateMatrixSync(
        deviceType: DeviceType,
        projectId: String,
        floor: String,
        updateMatrix: MutableMap<String, FloatArray>,
        isFromRemote: Boolean,
        save: Boolean
    ): UpdateMatrixResult {
        // This blocks until the module replies. The reply must be an UpdateMatrixResult, or the
        // call throws.
        val updateMatrixRequest =
            UpdateMatrixRequest(deviceType, projectId, floor, updateMatrix, isFromRemote, save)
        return moduleServer.invokeSync(
            algorithmUpdateMatrixSync.param.call(updateMatrixRequest),
            algorithmUpdateMatrixSync.reply,
        )
    }

    /**
     * Asynchronous twin of generate10MPlySync: it sends the same request, including
     * enableColorProc derived from colorProcParam, wraps the call in a point-cloud trace scope and
     * publishes the reply on generatePlyResult.
     */
    fun generate10MPly(projectId: String, scanId: String, deviceType: DeviceType, colorProcParam: String) {
        RSTraceWrapper.sharedInstance().beginScope("生成点云", "", "")
        val param = GeneratePlyRequest(
            deviceType,
            projectId,
            scanId,
            enableColorProc = colorProcParam.isNotEmpty(),
            colorProcParam = colorProcParam
        )
        RsLog.logTrace("点云生成 sanId = ${scanId}")
        moduleServer.invokeAsync(
            algorithmGenerateLocal10MPly.param.call(param),
            algorithmGenerateLocal10MPly.reply.toCallback { result, exception ->
                RsLog.logTrace("点云生成结果" + result + exception)
                if (exception != null) {
                    RSTraceWrapper.sharedInstance().endScope("生成点云", "", 0, "")
                    RsLog.logDefault(exception.toString())
                } else {
                    // The scope closes with 1 on Success and with 0 on Failed; the result is then
                    // published whatever its state.
                    if (result?.algorithmState == AlgorithmState.Success) {
                        RSTraceWrapper.sharedInstance().endScope("生成点云", "", 1, "")
                    } else if (result?.algorithmState == AlgorithmState.Failed) {
                        RSTraceWrapper.sharedInstance().endScope("生成点云", "", 0, "")
                    }
                    _generatePlyResult.value = result!!
                }
            }
        )
    }
}
