/*
 * Connects screen code to an alignment algorithm module. Each method builds a request object from
 * project, scan and floor values and passes it to moduleServer, either blocking for the reply or
 * supplying a callback. Results reach callers in one of three ways: paired live data (a private
 * mutable instance behind a public read-only view), a ListenableFuture, or a direct return value.
 * Every AlignRequest and ManualAlignRequest built here reads two pieces of shared state: the loop
 * flag in isGaloisAlignCircle and usePcr. Those values need to be set before a request is built.
 * isAlignIdle is raised by the incremental-align and pipeline entry points and the exit methods,
 * and cleared by the enter methods.
 */
package com.ellario.android.viewmodel

import androidx.annotation.WorkerThread
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.AlignInit
import com.lansaren.android.algorithm.AlignRequest
import com.lansaren.android.algorithm.AlignResult
import com.lansaren.android.algorithm.AllScanMatrixRequest
import com.lansaren.android.algorithm.AllScanMatrixResult
import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.algorithm.DeleteScanResult
import com.lansaren.android.algorithm.EnforceAlignPrepareGetBestTopRefIDsRequest
import com.lansaren.android.algorithm.EnforceAlignPrepareGetBestTopRefIDsResult
import com.lansaren.android.algorithm.ForceChangeFloorResult
import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.algorithm.ManualAlignRequest
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.algorithm.PipeLineRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixResult
import com.lansaren.android.algorithm.UpdateMatrixResult
import com.lansaren.android.capture.base.helper.ShootRecorder
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.SyncResponse
import com.lansaren.android.structure.launchInViewModel
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.toTime
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.GeneralUtil
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.logMessageThird
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import kotlin.jvm.internal.Ref

/**
 * View model bound to a ModuleScope, which it hands to RsViewModel; the algorithm calls below are
 * made through that scope's module server.
 */
class GaloisAlgorithmModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Flag copied into each AlignRequest and ManualAlignRequest built here, and into the
     * IncrementalAlignResult objects posted by the incremental-align paths. The setter logs every
     * assignment before storing it.
     */
    var usePcr:Boolean = false
    set(value) {
        RsLog.logAlgorithm("setIsGaloisAlignUsePcr " + value.toString())
        field = value}

    /**
     * Resolved lazily on first use; every synchronous and asynchronous algorithm call in this
     * class goes through it.
     */
    internal val moduleServer by lazyModuleServer()
    /**
     * Each result below uses the same pattern: a lazily created private mutable holder, and a
     * public read-only property that lazily returns that same instance, so observers and posters
     * share one object.
     */
    private val _alignResult by lazy { RsMutableLiveData<IncrementalAlignResult>() }
    val alignResult: RsLiveData<IncrementalAlignResult> by lazy { _alignResult }

    /**
     * Gives code in the same module the mutable holder, so it can post incremental-align results
     * without going through a public method.
     */
    internal val incrementalAlignLive get() = _alignResult
    private val _reAlignResult by lazy { RsMutableLiveData<AlignResult>() }
    val reAlignResult: RsLiveData<AlignResult> by lazy { _reAlignResult }

    internal val reAlignLive get() = _reAlignResult

    private val _manualAlignResult by lazy { RsMutableLiveData<ManualAlignResult>() }
    val manualAlignResult: RsLiveData<ManualAlignResult> by lazy { _manualAlignResult }

    private val _forceUpdateGroupMatrixResult by lazy { RsMutableLiveData<UpdateGroupMatrixResult>() }
    val forceUpdateGroupMatrixResult: RsLiveData<UpdateGroupMatrixResult> by lazy { _forceUpdateGroupMatrixResult }

    private val _deleteScanResult by lazy { RsMutableLiveData<DeleteScanResult>() }
    val deleteScanResult: RsLiveData<DeleteScanResult> by lazy { _deleteScanResult }

    /**
     * Internal rather than private, so code in the same module can post floor-change results to
     * the same holder the public view exposes.
     */
    internal val _forceChangeFloorResult by lazy { RsMutableLiveData<ForceChangeFloorResult>() }
    val forceChangeFloorResult: RsLiveData<ForceChangeFloorResult> by lazy { _forceChangeFloorResult }

    private val _generatePlyResult by lazy { RsMutableLiveData<GeneratePlyResult>() }
    val generatePlyResult: RsLiveData<GeneratePlyResult> by lazy { _generatePlyResult }

    internal val generatePlyLive get() = _generatePlyResult

    /**
     * Loop flag read by every align request as getValue() ?: false, so a value that was never set
     * counts as false.
     */
    private val _isGaloisAlignCircle by lazy { RsMutableLiveData<Boolean>() }
    val isGaloisAlignCircle:RsLiveData<Boolean> by lazy { _isGaloisAlignCircle }

    /**
     * Second read-only name for isGaloisAlignCircle; both return the same instance.
     */
    val isGaloisAlignCircleLive: RsLiveData<Boolean> get() = isGaloisAlignCircle

    private val _getAllScanMatrixResult by lazy { RsMutableLiveData<AllScanMatrixResult>() }
    val getAllScanMatrixResult: RsLiveData<AllScanMatrixResult> by lazy { _getAllScanMatrixResult }

    private val _alignOptimizedMatrix by lazy { RsMutableLiveData<UpdateMatrixResult>() }
    val alignOptimizedMatrix: RsLiveData<UpdateMatrixResult> by lazy { _alignOptimizedMatrix }

    /**
     * Same-module access to the mutable holder behind alignOptimizedMatrix; nothing else in this
     * class writes to it.
     */
    internal val updateMatrixLive get() = _alignOptimizedMatrix

    /**
     * 强制算法写入同步接口, 仅允许在[Dispatchers.IO]下运行
     */
    @WorkerThread
    fun forceAlignSync(
        projectId: String,
        scanId: String,
        floorLevel: String,
        matrix: FloatArray,
        isOpt: Boolean = false
    ): ManualAlignResult {
        // Built positionally: refIds is null, so no reference scans are named, and the timestamp
        // comes from the scan id through toTime.
        val request = ManualAlignRequest(
            projectId,
            scanId,
            floorLevel,
            matrix,
            null,
            isOpt,
            isGaloisAlignCircle.getValue()?:false,
                usePcr,
            scanId.toTime()
        )
        logMessageThird("强制算法写入sync request = $request")
        // Blocks until the module replies and returns the reply as it is; no live data is updated,
        // so observers of manualAlignResult never see this call.
        return moduleServer.invokeSync(
            galoisAlgorithmManualAlignSync.param.call(request),
            galoisAlgorithmManualAlignSync.reply
        )
    }

    /**
     * 重新对齐, 异步调用
     */
    fun reAlign(
        projectModel: ProjectModel,
        projectId: String,
        scanId: String,
        floorLevel: String,
        referScanId: String
    ) {
        // Posts a Started result with an identity matrix before sending anything, so observers can
        // show work in progress. referScanId fills both the referred and the nearest slot.
        val result = AlignResult(
            AlgorithmState.Started,
            projectId,
            scanId,
            floorLevel,
            referScanId,
            referScanId,
            MatrixUtil.getIdentityMatrix(),
            null
        )
        _reAlignResult.postValue(result)
        RsLog.logDefault("reAlign projectId = $projectId scanId = $scanId referId = $referScanId floor = $floorLevel")
        val referScanModel = projectModel.scanModels.find { it.scanId == referScanId }
        referScanModel?.floorIndex?.toString()
        referScanModel?.matrixArray
        // Unlike incrementAlign, the floor sent here is the caller's floorLevel, not the reference
        // scan's floor. The reference id again fills both id slots.
        val request = AlignRequest(
            projectId,
                scanId, scanId.toTime(), floorLevel,
            referScanId, referScanId,
            true,
                isGaloisAlignCircle.getValue()?:false,usePcr)
        // The final outcome goes to ReAlignCallback, which receives this model along with the ids
        // and floor of the request.
        moduleServer.invokeAsync(
            galoisAlgorithmIncrementalAlign.param.call(request),
            galoisAlgorithmIncrementalAlign.reply.toCallback(
                ReAlignCallback(projectId, scanId, floorLevel, referScanId,this)))
    }

    /**
     * Converts the matrix to GeneralUtil's string form, applies GeneralUtil.reverseMatrix to that
     * string and parses the result back into a FloatArray.
     */
    fun reverseMatrix(matrix : FloatArray?):FloatArray{
        return GeneralUtil.String2Matrix(GeneralUtil.reverseMatrix(GeneralUtil.Matrix2String(matrix)))
    }

    fun forceChangeFloor(
        projectModel: ProjectModel,
        scanId: String,
        originFloor: String,
        aimFloor: String,
        matrixArray: FloatArray
    ) {
        RsLog.logDefault("forceChangeFloor projectId = ${projectModel.projectId} scanid = $scanId originFloor = $originFloor aimFloor = $aimFloor")
        // A Started result carrying the caller's matrix and both floors is posted before either
        // branch runs.
        val result = ForceChangeFloorResult(
            AlgorithmState.Started,
            projectModel.projectId,
            scanId,
            originFloor,
            aimFloor,
            matrixArray
        )
        _forceChangeFloorResult.postValue(result)
        // When the floors differ, the scan is first deleted from the origin floor, and
        // ForceChangeFloorDeleteCallback receives the target floor and matrix. For example, origin
        // "1" and target "2" sends DeleteScanRequest(projectId, scanId, "1", deviceType).
        if (originFloor != aimFloor) {
            val request = DeleteScanRequest(
                projectModel.projectId,
                scanId, originFloor,
                projectModel.deviceType
            )
            moduleServer.invokeAsync(
                    galoisAlgorithmDeleteScan.param.call(request),
                    galoisAlgorithmDeleteScan.reply.toCallback(
                    ForceChangeFloorDeleteCallback(
                        scanId,
                        projectModel,
                        aimFloor,
                        matrixArray,
                        this,
                        originFloor
                    )
                ))
        } else {
            // Same-floor case: a manual align on aimFloor with named arguments, so refIds and
            // isOpt take the constructor's defaults.
            val request = ManualAlignRequest(
                projectId = projectModel.projectId,
                scanId = scanId,
                floorLevel = aimFloor,
                matrix = matrixArray,
                isLoop = isGaloisAlignCircle.getValue()?:false,
                usePcr = usePcr,
                timestamp = scanId.toTime()
            )
            // The outcome goes to ForceChangeFloorAlignCallback, which gets both floors, the
            // matrix and this model.
            moduleServer.invokeAsync(
                galoisAlgorithmManualAlign.param.call(request),
                galoisAlgorithmManualAlign.reply.toCallback(
                ForceChangeFloorAlignCallback(
                    projectModel,
                    scanId,
                    originFloor,
                    aimFloor,
                    matrixArray,
                    this
                )
            ))
        }
    }

    /**
     * Public entry for posting a finished incremental-align result to alignResult from outside
     * this class.
     */
    fun postIncrementalAlignResult(alignResult: IncrementalAlignResult) {
        _alignResult.postValue(alignResult)
    }

    fun forceUpdateGroupMatrix(
        deviceType: DeviceType,
        projectId: String,
        updateMatrixGroup: Map<String, Map<String, FloatArray>>,
        manualAlignScanId: String
    ) {
        val request = UpdateGroupMatrixRequest(
            deviceType = deviceType,
            projectId = projectId,
            updateMatrixGroup = updateMatrixGroup,
            manualAlignScanId = manualAlignScanId
        )
        // On error the exception is only logged and nothing is posted, so observers of
        // forceUpdateGroupMatrixResult see no change on failure.
        moduleServer.invokeAsync(
            galoisAlgorithmUpdateGroupMatrix.param.call(request),
            galoisAlgorithmUpdateGroupMatrix.reply.toCallback { result, e ->
                when {
                    e != null -> {
                        RsLog.logDefault(e.toString())
                    }
                    else -> {
                        // A null exception is taken to mean a non-null result; a null result here
                        // would throw at the !! operator.
                        _forceUpdateGroupMatrixResult.setValue(result!!)
                    }
                }
            }
        )

    }

    /**
     * Logs the new flag, then stores it; it affects only requests built after this call.
     */
    fun setGaloisAlignCircle(isGaloisAlignCircle: Boolean){
        RsLog.logAlgorithm("setIsGaloisAlignCircle " + isGaloisAlignCircle.toString())
        _isGaloisAlignCircle.setValue(isGaloisAlignCircle)
    }

    fun generatePly(
        deviceType: DeviceType,
        projectId: String,
        scanId: String,
        colorProcParam: String,
        voxelSize: String
    ) {
        // Colour processing is enabled exactly when colorProcParam is non-empty, so passing ""
        // sends enableColorProc = false.
        val request = GeneratePlyRequest(
            deviceType = deviceType,
            projectId = projectId,
            scanId = scanId,
            enableColorProc = colorProcParam.isNotEmpty(),
            colorProcParam = colorProcParam,
            voxelSize = voxelSize
        )
        // The cloud-generation start is recorded before the request is sent.
        ShootRecorder.instance.logCloudStart(projectId, scanId)
        // The result is delivered through GeneratePlyAlignCallback, which receives the ids and
        // this model.
        moduleServer.invokeAsync(
            galoisAlgorithmGeneratePly.param.call(request),
            galoisAlgorithmGeneratePly.reply.toCallback(
            GeneratePlyAlignCallback(projectId, scanId, this)
        ))
    }

    fun postGeneratePlyResult(result: GeneratePlyResult) {
        // The post is wrapped in postWrapped, unlike most other posts in this class, which call
        // postValue directly.
        postWrapped { _generatePlyResult.postValue(result) }
    }

    fun updateAlignPromptMatrix(map: Map<String, FloatArray>,cachePath:String){
        // Blocks on the call; the reply type is SyncResponse<RsException> and is only logged, so
        // the caller gets no success or failure signal.
        val result = moduleServer.invokeSync(
                galoisAlgorithmUpdateAlignPromptMatrix.param.call(map,cachePath),
                SyncResponse<RsException>()
        )
        RsLog.logDefault("updateAlignPromptMatrix $result")
    }

    /**
     * 生成点云, 同步调用, 仅允许在[Dispatchers.IO]下运行
     */
    fun generatePlySync(
        deviceType: DeviceType,
        projectId: String,
        scanId: String,
        colorProcParam: String,
        voxelSize: String
    ): GeneratePlyResult {
        // Same request as generatePly, including the empty-string rule for colour processing, but
        // the call blocks and the reply is returned rather than posted.
        val request = GeneratePlyRequest(
            deviceType = deviceType,
            projectId = projectId,
            scanId = scanId,
            enableColorProc = colorProcParam.isNotEmpty(),
            colorProcParam = colorProcParam,
            voxelSize = voxelSize
        )
        ShootRecorder.instance.logCloudStart(projectId, scanId)
        return moduleServer.invokeSync(
            galoisAlgorithmGeneratePlySync.param.call(request),
            galoisAlgorithmGeneratePlySync.reply
        )
    }

    fun getAllScanMatrix(scanIdList:List<String>){
        val request = AllScanMatrixRequest(scanIdList)
        // Errors are logged only. On success the result is set with setValue, and a null result
        // alongside a null exception would throw at the !! operator.
        moduleServer.invokeAsync(
            galoisAlgorithmGetAllScanMatrix.param.call(request),
            galoisAlgorithmGetAllScanMatrix.reply.toCallback { result,e->
                when{
                    e != null -> {
                        RsLog.logDefault(e.toString())
                    }
                    else -> {
                        _getAllScanMatrixResult.setValue(result!!)
                    }
                }
            })

    }

    fun getP4AlignResult(projectModel:ProjectModel,scanId:String,floorLevel:String,referScanId:String){
        // Step one of a blocking P4 align: a Started result is posted through postWrapped before
        // the call, then exactly one further result is posted unless the reply is still Started.
        val result = IncrementalAlignResult(
            AlgorithmState.Started,
            projectModel.projectId,
            scanId,
            floorLevel,
            referScanId,
            referScanId,
            MatrixUtil.getIdentityMatrix(),
                usePcr =usePcr
        )
        postWrapped { _alignResult.postValue(result) }
        val referScanModel = projectModel.scanModels.find { it.scanId == referScanId }
        // The floor sent to the algorithm is the reference scan's floorIndex when that scan is in
        // the project, and otherwise floorLevel. For example, a reference scan on floor 2 with
        // floorLevel "1" gives referFloor "2".
        val referFloor = referScanModel?.floorIndex?.toString()?:floorLevel
        RsLog.logAlgorithm("incrementAlign  scanId = $scanId referId = $referScanId floor = $floorLevel referFloor = $referFloor")
        val request = AlignRequest(
            projectModel.projectId,
                scanId, scanId.toTime(), referFloor,
            referScanId, referScanId, true,
                isGaloisAlignCircle.getValue()?:false,usePcr)
        // Blocks for the align reply; the branches below pick what to post based on its exception
        // and state.
        val alignResult = moduleServer.invokeSync(
            galoisAlgorithmP4GetAlignResult.param.call(request),
            galoisAlgorithmP4GetAlignResult.reply)
        // On failure the error code defaults to 0 and the message to "" when absent, and the
        // result carries the identity matrix rather than the reply's matrix.
        if (alignResult.exception != null) {
            RsLog.logDefault("incrementAlign align error ${alignResult.exception}")
            ShootRecorder.instance.logJudgeEnd(projectModel.projectId, scanId, alignResult.exception?.msg ?: "")
            val failResult = IncrementalAlignResult(
                AlgorithmState.Failed,
                projectModel.projectId,
                scanId,
                floorLevel,
                referScanId,
                referScanId,
                MatrixUtil.getIdentityMatrix(),
                alignResult.plyFileType,
                RsException(alignResult.exception?.code ?: 0, alignResult.exception?.msg ?: ""),
                usePcr = this.usePcr
            )
            postWrapped { _alignResult.postValue(failResult) }
        } else {
            if (alignResult.algorithmState == AlgorithmState.Success) {
                ShootRecorder.instance.logJudgeEnd(projectModel.projectId, scanId)
                // The scan was aligned on the reference floor. If that differs from the requested
                // floor (for example "2" against "1"), it is deleted from referFloor, and
                // P4AlignDeleteCallback receives the align reply to finish the job.
                if (referFloor != floorLevel) {
                    val delScanRequest = DeleteScanRequest(
                        projectModel.projectId,
                        scanId,
                        referFloor,
                        projectModel.deviceType
                    )
                    moduleServer.invokeAsync(
                        galoisAlgorithmDeleteScan.param.call(delScanRequest),
                        galoisAlgorithmDeleteScan.reply.toCallback(
                        P4AlignDeleteCallback(
                            projectModel,
                            scanId,
                            floorLevel,
                            referScanId,
                            alignResult,this
                        )
                    ))
                } else {
                    // Same floor: the reply's own referred and nearest ids, matrix and worker flag
                    // are posted, with the requested floorLevel.
                    val algAlignResult = IncrementalAlignResult(
                        alignResult.algorithmState,
                        projectModel.projectId,
                        scanId,
                        floorLevel,
                        alignResult.referredScanId,
                        alignResult.nearestScanId,
                        alignResult.matrix,
                        alignResult.plyFileType,usePcr =this.usePcr,workerFlag = alignResult.workerFlag
                    )
                    postWrapped { _alignResult.postValue(algAlignResult) }
                }
            } else if (alignResult.algorithmState != AlgorithmState.Started) {
                val algAlignResult = IncrementalAlignResult(
                    alignResult.algorithmState,
                    projectModel.projectId,
                    scanId,
                    floorLevel,
                    referScanId,
                    referScanId,
                    alignResult.matrix,
                    alignResult.plyFileType, usePcr = this.usePcr
                )
                postWrapped { _alignResult.postValue(algAlignResult) }
            }
        }
    }

    /**
     * 指定参考点位强制对齐, 结果通过[ListenableFuture]返回
     */
    fun enforceAlign(
        projectId: String,
        scanId: String,
        floorLevel: String,
        matrix: FloatArray,
        refIds: List<String>,
        isOpt: Boolean = false
    ): ListenableFuture<ManualAlignResult> = CallbackToFutureAdapter.getFuture { completer ->
        val request = ManualAlignRequest(
            projectId,
            scanId,
            floorLevel,
            matrix,
            refIds,
            isOpt,
            isGaloisAlignCircle.getValue() ?: false,
            usePcr,
            scanId.toTime()
        )
        // Runs inside getFuture, so the request is sent as soon as the future is created.
        RsLog.logAlgorithm("enforceAlign request = $request")
        moduleServer.invokeAsync(
            galoisAlgorithmEnforceAlign.param.call(request),
            galoisAlgorithmEnforceAlign.reply.toCallback { result, e ->
                when {
                    // A transport error fails the future with that exception.
                    e != null -> {
                        RsLog.logDefault(e.toString())
                        completer.setException(e)
                    }
                    else -> {
                        // Success completes the future and Failed fails it with the reply's
                        // exception. Any other state calls neither, so the future stays pending.
                        if (result!!.algorithmState == AlgorithmState.Success) {
                            completer.set(result)
                        } else if (result.algorithmState == AlgorithmState.Failed) {
                            completer.setException(result.exception!!)
                        }
                    }
                }
            }
        )
    }

    fun enforceAlignPrepareGetBestTopRefIDs(
        projectId: String,
        scanId: String,
        floorLevel: String,
        matrix: FloatArray,
        optimize: Boolean = false
    ): ListenableFuture<EnforceAlignPrepareGetBestTopRefIDsResult> =
        CallbackToFutureAdapter.getFuture { completer ->
            val request = EnforceAlignPrepareGetBestTopRefIDsRequest(
                projectId,
                scanId,
                floorLevel,
                matrix,
                optimize
            )
            RsLog.logAlgorithm("EnforceAlignPrepareGetBestTopRefIDsRequest request = $request")
            // Completion rules match enforceAlign: an error or a Failed state fails the future,
            // Success completes it, and other states leave it pending.
            moduleServer.invokeAsync(
                galoisAlgorithmEnforceAlignPrepareGetBestTopRefIDs.param.call(request),
                galoisAlgorithmEnforceAlignPrepareGetBestTopRefIDs.reply.toCallback { result, e ->
                    when {
                        e != null -> {
                            RsLog.logDefault(e.toString())
                            completer.setException(e)
                        }
                        else -> {
                            if (result!!.algorithmState == AlgorithmState.Success) {
                                completer.set(result)
                            } else if (result.algorithmState == AlgorithmState.Failed) {
                                completer.setException(result.exception!!)
                            }
                        }
                    }
                }
            )
        }

    fun forceAlign(
        projectId: String,
        scanId: String,
        floorLevel: String,
        matrix: FloatArray,
        isOpt: Boolean = false
    ) {
        // Named arguments with refIds explicitly null, so no reference scans are named.
        val request = ManualAlignRequest(
            projectId = projectId,
            scanId = scanId,
            floorLevel = floorLevel,
            matrix = matrix,
            refIds = null,
            isOpt = isOpt,
            isLoop = isGaloisAlignCircle.getValue()?:false,
                usePcr = usePcr,
            timestamp = scanId.toTime()
        )
        RsLog.logAlgorithm("forceAlign request = $request")
        // Errors are logged only and nothing is posted. Every non-null result is posted to
        // manualAlignResult whatever its algorithm state.
        moduleServer.invokeAsync(
            galoisAlgorithmManualAlign.param.call(request),
            galoisAlgorithmManualAlign.reply.toCallback { result, e ->
                when {
                    e != null -> {
                        RsLog.logDefault(e.toString())
                    }
                    else -> {
                        _manualAlignResult.postValue(result!!)
                    }
                }
            }
        )
    }

    /**
     * 强制对齐, 结果通过[ListenableFuture]返回
     */
    fun forceAlignListenable(
        projectId: String,
        scanId: String,
        floorLevel: String,
        matrix: FloatArray,
        isOpt: Boolean
    ): ListenableFuture<ManualAlignResult> = CallbackToFutureAdapter.getFuture { completer ->
        val request = ManualAlignRequest(
            projectId,
            scanId,
            floorLevel,
            matrix,
            null,
            isOpt,
            isGaloisAlignCircle.getValue() ?: false,
            usePcr,
            scanId.toTime()
        )
        RsLog.logAlgorithm("forceAlign request = $request")
        // Same request as forceAlign, but the outcome goes to the future instead of
        // manualAlignResult. States other than Success and Failed leave the future pending.
        moduleServer.invokeAsync(
            galoisAlgorithmManualAlign.param.call(request),
            galoisAlgorithmManualAlign.reply.toCallback { result, e ->
                when {
                    e != null -> {
                        RsLog.logDefault(e.toString())
                        completer.setException(e)
                    }
                    else -> {
                        if (result!!.algorithmState == AlgorithmState.Success) {
                            completer.set(result)
                        } else if (result.algorithmState == AlgorithmState.Failed) {
                            completer.setException(result.exception!!)
                        }
                    }
                }
            }
        )
    }

    fun incrementAlign(
        projectModel: ProjectModel,
        scanId: String,
        floorLevel: String,
        referScanId: String
    ) {
        // Before sending, this records the judge start, marks the aligner idle and subscribes to
        // scan-matrix updates for the requested floor.
        ShootRecorder.instance.logJudgeStart(projectModel.projectId, scanId)
        isAlignIdle = true
        listenAlignUpdate(projectModel.projectId, floorLevel)
        // The floor sent is the reference scan's floorIndex when the reference scan is found;
        // otherwise the caller's floorLevel is used.
        var floor: String = floorLevel
        val referScanModel = projectModel.scanModels.find { it.scanId == referScanId }
        if (referScanModel != null) {
            floor = referScanModel.floorIndex.toString()
        }
        RsLog.logDefault("incrementAlign  scanId = $scanId referId = $referScanId floor = $floorLevel referFloor = $floor")
        // The Started result carries the requested floorLevel, not the reference floor chosen
        // above.
        val result = IncrementalAlignResult(
            AlgorithmState.Started,
            projectModel.projectId,
            scanId,
            floorLevel,
            referScanId,
            referScanId,
            MatrixUtil.getIdentityMatrix(),
                usePcr =usePcr
        )
        _alignResult.postValue(result)
        val request = AlignRequest(projectModel.projectId,
                scanId, scanId.toTime(), floor,
            referScanId, referScanId,
            true,
                isGaloisAlignCircle.getValue()?:false,usePcr)
        // The chosen floor goes to IncrementAlignCallback in a Ref.ObjectRef, a mutable holder
        // whose element the receiver can read or replace.
        moduleServer.invokeAsync(
            galoisAlgorithmIncrementalAlign.param.call(request),
            galoisAlgorithmIncrementalAlign.reply.toCallback(
            IncrementAlignCallback(
                projectModel,
                scanId,
                floorLevel,
                referScanId,
                this,
                    Ref.ObjectRef<String>().also { it.element = floor })
        ))
    }

    fun incrementAlignSync(
        projectId: String,
        scanId: String,
        floorLevel: String,
        referScanId: String = "",
        isOpt: Boolean = false
    ): AlignResult{
        launchInViewModel {
            com.ellario.android.viewmodel.incrementAlignSync()
        }
        // isOpt is forwarded as an extra trailing argument; the default referScanId "" fills both
        // reference id slots.
        val request = AlignRequest(projectId,scanId, scanId.toTime(), floorLevel,referScanId,referScanId,true, isGaloisAlignCircle.getValue()?:false,usePcr,isOpt)
        // Blocks for the reply and returns it; alignResult is not updated.
        return moduleServer.invokeSync(
            galoisAlgorithmIncrementalAlignSync.param.call(request),
            galoisAlgorithmIncrementalAlignSync.reply)
    }

    fun initAlign(
        projectId: String,
        floorLevel: String,
        structurePath: String,
        fisheyeMaskPath: String,
        cachePath: String,
        total: Int, panoPreviewW: Int = 4000, panoAlignW: Int = 1280, depthW: Int = 1600
    ):Boolean{
        // The three widths default to 4000 (preview), 1280 (align) and 1600 (depth) and are
        // forwarded to AlignInit unchanged; the Boolean reply is returned as it is.
        val init = AlignInit(projectId, floorLevel, structurePath, fisheyeMaskPath, cachePath, total, panoPreviewW, panoAlignW, depthW)
        return  moduleServer.invokeSync(
            galoisAlgorithmP4Init.param.call(init),
            galoisAlgorithmP4Init.reply
        )
    }

    fun insertFisheyeImage(index:Int,path:String){
       // Blocking call that passes a fisheye partition index and file path; the reply is
       // discarded.
       moduleServer.invokeSync(
            galoisAlgorithmP4InsertFisheyePartition.param.call(index,path),
            galoisAlgorithmP4InsertFisheyePartition.reply)
    }

    fun insertImu(index:Int,path:String){
        moduleServer.invokeSync(
            galoisAlgorithmP4InsertImuPartition.param.call(index,path),
            galoisAlgorithmP4InsertImuPartition.reply)
    }

    /**
     * Synchronized on this model, so concurrent insertData calls run one at a time. A type other
     * than the three handled strings does nothing beyond the two log lines.
     */
    @Synchronized
    fun insertData(type:String,index:Int,path:String){
        RsLog.logAlgorithm("伽罗化P4, InsertData调用 start , $type ," + "$index,$path")
        when(type){
            "PointCloud" -> insertPointCloud(index,path)
            "FisheyeImage" -> insertFisheyeImage(index,path)
            "Imu" -> insertImu(index,path)
        }
        RsLog.logAlgorithm("伽罗化P4, InsertData调用 end , $type ," + "$index,$path")
    }

    fun insertPointCloud(index:Int,path:String){
        // Blocking call that passes a point-cloud partition index and file path; the reply is
        // discarded.
        moduleServer.invokeSync(
            galoisAlgorithmP4InsertPointcloudPartition.param.call(index,path),
            galoisAlgorithmP4InsertPointcloudPartition.reply)
    }

    fun clearForceUpdateGroup(){
        // Resets the holder to null so observers can tell a new group update apart from a previous
        // one.
        _forceUpdateGroupMatrixResult.setValue(null)
    }

    fun checkAlignReady(): Boolean {
        // Blocking query with no parameters; the Boolean reply is returned as it is.
        return moduleServer.invokeSync(
            galoisAlgorithmIsAligning.param.toCallParam(),
            galoisAlgorithmIsAligning.reply)
    }

    fun deleteScan(
        projectId: String,
        scanId: String,
        floorLevel: String,
        deviceType: DeviceType
    ) {
        val request = DeleteScanRequest(
            projectId,
            scanId, floorLevel,
            deviceType
        )
        // Errors are logged only. A successful result is posted to deleteScanResult; a null result
        // alongside a null exception would throw at the !! operator.
        moduleServer.invokeAsync(
            galoisAlgorithmDeleteScan.param.call(request),
            galoisAlgorithmDeleteScan.reply.toCallback { result, e ->
                when {
                    e != null -> {
                        RsLog.logDefault(e.toString())
                    }
                    else -> {
                        _deleteScanResult.postValue(result!!)
                    }
                }
            }
        )
    }

    /**
     * 删除点位, 同步方法, 仅允许在[Dispatchers.IO]下运行
     */
    @WorkerThread
    fun deleteScanSync(
        projectId: String,
        scanId: String,
        floorLevel: String,
        deviceType: DeviceType
    ): DeleteScanResult {
        val request = DeleteScanRequest(projectId, scanId, floorLevel, deviceType)
        // Blocks on the synchronous delete endpoint and returns its reply; deleteScanResult is not
        // updated.
        return moduleServer.invokeSync(
            galoisAlgorithmDeleteScanSync.param.call(request),
            galoisAlgorithmDeleteScanSync.reply
        )
    }

    /**
     * Cancels the scan's auto-align: the aligner drops the scan, which stays in the project
     * unstitched. Unlike deleteScan, nothing is posted to deleteScanResult; the outcome is only
     * logged.
     */
    fun cancelAlign(
        projectId: String,
        scanId: String,
        floorLevel: String,
        deviceType: DeviceType
    ) {
        // Same request as deleteScan except isSave = false.
        val request = DeleteScanRequest(projectId, scanId, floorLevel, deviceType, isSave = false)
        moduleServer.invokeAsync(
            galoisAlgorithmDeleteScan.param.call(request),
            galoisAlgorithmDeleteScan.reply.toCallback { result, e ->
                RsLog.logDefault("cancelAlign $scanId ${result?.algorithmState} ${e ?: ""}")
            }
        )
    }

    fun onEnterFloorAlign() {
        RsLog.logDefault("shoot_log onEnterFloorAlign")
        // Clears isAlignIdle; onExitFloorAlign raises it again.
        isAlignIdle = false
    }

    fun listenAlignScanMatUpdate(function: ((Map<String, FloatArray>) -> Unit)) {
        // The caller's function is wrapped in AlignScanMatUpdateListener and registered through an
        // asynchronous call.
        moduleServer.invokeAsync(
            galoisAlgorithmListenAlignScanMatUpdate.param.toCallParam(),
            galoisAlgorithmListenAlignScanMatUpdate.reply.toCallback(AlignScanMatUpdateListener(function))
        )
    }

    /**
     * Volatile so that writes from these methods are visible to readers on other threads. The
     * private setter means only this class changes it: incrementAlign, startPipeLine and the exit
     * methods set it true, and the enter methods set it false.
     */
    @Volatile
    var isAlignIdle = false
        private set

    fun listenAlignUpdate(offlineId:String,floorLevel: String) {
        RsLog.logAlgorithm("shoot_log listenAlignUpdate $offlineId $floorLevel")
        // Each update map is copied with toMutableMap before it is handed to AlignUpdateAction.
        // The action runs inside runLoggedSafely together with this model, the project id and the
        // floor.
        listenAlignScanMatUpdate{
            runLoggedSafely(AlignUpdateAction(this, offlineId, floorLevel, it.toMutableMap()))
        }
    }

    fun onEnterManualAlign(){
        RsLog.logDefault("shoot_log onEnterManualAlign")
        // Clears isAlignIdle; onExitManualAlign raises it again.
        isAlignIdle = false
    }

    fun onExitFloorAlign(){
        RsLog.logDefault("shoot_log onExitFloorAlign")
        isAlignIdle = true
    }
    fun onExitManualAlign(){
        RsLog.logDefault("shoot_log onExitManualAlign")
        isAlignIdle = true
    }

    fun startPipeLine(
        projectModel: ProjectModel,
        scanId: String,
        index: Int,
        floorLevel: String,
        referScanId: String,
        workDir: String
    ): Boolean {
        val referScanModel = projectModel.scanModels.find { it.scanId == referScanId }
        // As in getP4AlignResult, a reference scan found in the project supplies the floor (for
        // example floor 2 gives "2"); otherwise floorLevel is used.
        val floor = referScanModel?.floorIndex?.toString()?:floorLevel
        isAlignIdle = true
        // The update subscription uses the caller's floorLevel, while the pipeline request below
        // carries the reference floor.
        listenAlignUpdate(projectModel.projectId,floorLevel)
        val request = PipeLineRequest(projectModel.projectId, scanId, floor, workDir, index)
        // Blocks for the pipeline reply and returns its Boolean result.
        return moduleServer.invokeSync(
            galoisAlgorithmP4Pipeline.param.call(request),
            galoisAlgorithmP4Pipeline.reply)
    }

}
