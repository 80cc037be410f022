/*
 * Exposes the Galois alignment operations as named module methods and routes them all to one
 * shared IncrementalAlign held in incrementalAlign. Most entry points first compare the request's
 * floor level with the aligner's identifier, and some also compare the project id; on a mismatch
 * they release the old aligner and create a new one, so only one floor's aligner is alive at a
 * time. The callback variants reply Started, run the work inside runLoggedSafely and hand the
 * final reply to postWrapped, while the Sync variants return their result directly. The galoisP4
 * methods initialise AlignerWrapper, start a pipeline on the aligner, feed it partitions and read
 * its outputs back.
 */
package com.lansaren.android.module.algorithm.galois

import androidx.annotation.Keep
import com.lansaren.android.Trace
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
import com.lansaren.android.algorithm.GeneratePlyRequest
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.algorithm.ManualAlignRequest
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.algorithm.PipeLineRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixRequest
import com.lansaren.android.algorithm.UpdateGroupMatrixResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.logMessageSecond
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.GeneralUtil
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.infrastructure.cppinterface.AlignerWrapper

@Keep
@Module(name = "GaloisAlgorithmModule")
class GaloisAlgorithmModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    /**
     * Stays null until the first request that creates an aligner. It is replaced whenever a
     * request names another floor, and in some methods another project. Read-only methods such as
     * isAligning, getAllScanMatrix and the P4 getters do nothing, or return null or false, while
     * it is null.
     */
    var incrementalAlign: IncrementalAlign? = null
    /**
     * Prefix for the log lines written by the galoisP4 init, pipeline, getAlignResult and
     * partition methods.
     */
    private val tag = "shoot_log_galois GaloisAlgorithmModule"

    /**
     * The lifecycle hooks do no work because the aligner is created lazily by the first request
     * that needs it.
     */
    override fun onCreate() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
        // Releases the current aligner's resources, if one exists. The field still refers to the
        // released instance afterwards.
        incrementalAlign?.releaseAligner()
    }

    /**
     * Blocking delete: it picks or creates the aligner for the request's project and floor, asks
     * it to delete the scan (isSave is passed through), and converts the returned exception into
     * the result state. A null exception gives Success with no exception, and anything else gives
     * Failed carrying that exception.
     */
    @Method("deleteScanSync")
    fun deleteScanSync(deleteScanRequest: DeleteScanRequest) : DeleteScanResult{
        RsLog.logTrace("deleteScanSync $deleteScanRequest")
        // Both the floor level and the project id are compared here. A request for another project
        // on the same floor gets a new aligner.
        if (incrementalAlign == null) {
            incrementalAlign = IncrementalAlign(
                deleteScanRequest.projectId,
                deleteScanRequest.floorLevel
            )
        } else {
            if (incrementalAlign!!.identifier != deleteScanRequest.floorLevel || incrementalAlign!!.projectId != deleteScanRequest.projectId) {
                incrementalAlign!!.releaseAligner()
                incrementalAlign = IncrementalAlign(
                    deleteScanRequest.projectId,
                    deleteScanRequest.floorLevel
                )
            }
        }

        // deleteScan reports failure by returning an exception instead of throwing it, which is
        // why the result is checked for null below.
        val exception = incrementalAlign!!.deleteScan(deleteScanRequest.scanId, deleteScanRequest.isSave)

        return if (exception == null) {
            DeleteScanResult(
                AlgorithmState.Success,
                deleteScanRequest.projectId,
                deleteScanRequest.scanId,
                null
            )

        } else {
            DeleteScanResult(
                AlgorithmState.Failed,
                deleteScanRequest.projectId,
                deleteScanRequest.scanId,
                exception = exception
            )
        }
    }
    /**
     * The Started reply is sent directly on the calling thread before any aligner work, so the
     * caller always receives it first. Only the final Success or Failed reply goes through
     * postWrapped.
     */
    @Method("deleteScan")
    fun deleteScan(deleteScanRequest: DeleteScanRequest, callback: ModuleCallback?) {
        callback?.onReply(null,
            DeleteScanResult(AlgorithmState.Started, deleteScanRequest.projectId, deleteScanRequest.scanId, null))

        runLoggedSafely {
            // Unlike most other callback methods, this one swaps the aligner inside the
            // runLoggedSafely block. The same project-and-floor comparison as deleteScanSync
            // decides whether to replace it.
            if (incrementalAlign == null) {
                incrementalAlign = IncrementalAlign(
                    deleteScanRequest.projectId,
                    deleteScanRequest.floorLevel
                )
            } else {
                if (incrementalAlign!!.identifier != deleteScanRequest.floorLevel || incrementalAlign!!.projectId != deleteScanRequest.projectId) {
                    incrementalAlign!!.releaseAligner()
                    incrementalAlign = IncrementalAlign(
                        deleteScanRequest.projectId,
                        deleteScanRequest.floorLevel
                    )
                }
            }

            // The outcome is computed before posting, so the posted block only chooses the reply
            // from the captured exception.
            val exception = incrementalAlign!!.deleteScan(deleteScanRequest.scanId, deleteScanRequest.isSave)

            postWrapped {
                if (exception == null) {
                    callback?.onReply(null,
                        DeleteScanResult(
                        AlgorithmState.Success,
                        deleteScanRequest.projectId,
                        deleteScanRequest.scanId,
                        null
                    )
                    )
                } else {
                    callback?.onReply(null,
                        DeleteScanResult(
                        AlgorithmState.Failed,
                        deleteScanRequest.projectId,
                        deleteScanRequest.scanId,
                        exception = exception
                    )
                    )
                }
            }
        }
    }

    /**
     * Returns null, meaning success, even when no aligner exists, because the safe call then skips
     * the update. Any Throwable becomes RsException code -10000, and a missing message becomes an
     * empty string.
     */
    @Method("updateAlignPromptMatrix")
    fun updateAlignPromptMatrix(alignScanMats: Map<String, FloatArray>, identifier: String): RsException? {
        return try {
            incrementalAlign?.updatePromptMatrix(alignScanMats, identifier)
            null
        } catch (e: Throwable) {
            RsException(-10000, e.message ?: "", e)
        }
    }

    /**
     * Replays stored matrices into the aligner floor by floor and returns an updated copy of the
     * whole group. For each scan whose pano image file exists, the matrix is applied through
     * manualAlign, or manualAlignWithFlags for the manualAlignScanId. On success the aligner's
     * transform replaces the request matrix in the copy. Scans without an image keep the request
     * matrix and are left out of the success list.
     */
    @Method("updateGroupMatrix")
    fun forceUpdateGroupMatrix(
        updateGroupMatrixRequest: UpdateGroupMatrixRequest,
        callback: ModuleCallback?
    ) {
        RsLog.logAlgorithm("forceUpdateGroupMatrix updateGroupMatrixRequest = $updateGroupMatrixRequest")

        runLoggedSafely {
            // Only this method takes the module's lock. It keeps overlapping
            // forceUpdateGroupMatrix calls from interleaving, but other entry points can still
            // replace incrementalAlign meanwhile.
            synchronized(this) {
                // Collects, in processing order, the scan ids whose replay succeeded. It is
                // returned so the caller can tell which entries of the group were actually
                // realigned.
                val alignSuccessScan = arrayListOf<String>()
                // The Started reply is posted from inside the lock and carries the unmodified
                // request group with an empty success list.
                postWrapped {
                    callback?.onReply(null,
                        UpdateGroupMatrixResult(AlgorithmState.Started,
                            updateGroupMatrixRequest.projectId,
                            updateGroupMatrixRequest.updateMatrixGroup,
                            arrayListOf<String>()))
                }
                val projectId = updateGroupMatrixRequest.projectId
                val deviceType = updateGroupMatrixRequest.deviceType
                // Per-floor mutable copies, so the request's own maps are never written. Each copy
                // starts equal to the request group and is overwritten scan by scan on success.
                val updateGroup = mutableMapOf<String, MutableMap<String, FloatArray>>()

                updateGroupMatrixRequest.updateMatrixGroup.keys.forEach { floor ->
                    val group = updateGroupMatrixRequest.updateMatrixGroup[floor]!!
                    updateGroup[floor] = group.toMutableMap()
                    if (incrementalAlign == null) {
                        RsLog.logAlgorithm("第一次拍摄，创建判别器")
                        incrementalAlign = IncrementalAlign(projectId, floor)
                    } else {
                        // Only the floor is compared here, not the project. With several floors in
                        // one request, each new floor releases the previous floor's aligner. For
                        // example, a group for floors "1" and "2" leaves only the aligner of the
                        // floor processed last.
                        if (incrementalAlign!!.identifier != floor) {
                            incrementalAlign!!.releaseAligner()
                            incrementalAlign = IncrementalAlign(projectId, floor)
                        }
                    }
                    group.keys.forEach { scanId ->
                        RsLog.logAlgorithm("forceInsert $scanId")
                        // A scan is skipped silently when getPanoImage returns null or the file
                        // does not exist. Its request matrix then stays in updateGroup and it is
                        // not added to alignSuccessScan.
                        ProjectFileManager.getPanoImage(projectId, scanId, deviceType)
                            ?.takeIf {
                                it.exists()
                            }?.let {
                                val galoisMatrix = group[scanId]
                                val manualAlignScanId = updateGroupMatrixRequest.manualAlignScanId
                                // Only the scan named by manualAlignScanId goes through
                                // manualAlignWithFlags with both flags false, and every other scan
                                // uses plain manualAlign. In both branches the FloatArray is
                                // converted by way of its string form into the matrix form the
                                // aligner takes.
                                val result3 = if (manualAlignScanId == scanId) {
                                    incrementalAlign?.manualAlignWithFlags(
                                        scanId,
                                        GeneralUtil.stringToMatrix(
                                            GeneralUtil.reformatMatrixString(
                                                GeneralUtil.matrixToString(
                                                    galoisMatrix
                                                )
                                            )
                                        ),
                                        false,
                                        false
                                    )
                                } else {
                                    incrementalAlign?.manualAlign(
                                        scanId,
                                        GeneralUtil.stringToMatrix(
                                            GeneralUtil.reformatMatrixString(
                                                GeneralUtil.matrixToString(
                                                    galoisMatrix
                                                )
                                            )
                                        )
                                    )
                                }
                                RsLog.logAlgorithm("forceInsertScan result3 = $result3")
                                // A null result3 also passes this test, because null?.error is
                                // null, so a call that returns nothing is counted as a success.
                                if (result3?.error == null) {
                                    // 获取scanID对应的翻译矩阵
                                    var trans =
                                        incrementalAlign!!.getTransform(scanId)
                                    // Falls back to the request's own matrix when the aligner has
                                    // no stored transform. The reply for a successful scan
                                    // therefore holds either the aligner's matrix or the unchanged
                                    // input.
                                    if (trans == null) {
                                        RsLog.logAlgorithm("incrementalAlign!!.getModelMatrix(scanId) result = null")
                                        trans = galoisMatrix
                                    }

                                    trans.let {
                                        updateGroup[floor]?.set(scanId, it)
                                    }
                                    RsLog.logAlgorithm("forceUpdateGroupMatrix $scanId 成功 ${trans.joinToString(",")}")
                                    alignSuccessScan.add(scanId)
                                } else {
                                    RsLog.logAlgorithm("forceUpdateGroupMatrix $scanId 失败 $result3")
                                }
                            }
                    }
                }
                // The final reply is always Success, even when individual scans failed or were
                // skipped. Callers must compare alignSuccessScan with the group's keys to find
                // scans that were not realigned.
                postWrapped {
                    val updateMatrixGroup = UpdateGroupMatrixResult(
                        AlgorithmState.Success,
                        projectId,
                        updateGroup,
                        alignSuccessScan
                    )
                    RsLog.logAlgorithm("forceUpdateGroupMatrix UpdateGroupMatrixResult = $updateMatrixGroup")
                    callback?.onReply(null, updateMatrixGroup)
                }
            }
        }
    }

    /**
     * Collects the aligner's current transform for each requested scan id. Scans with no stored
     * transform are left out, and with no aligner the map is empty. The reply is sent directly,
     * not through postWrapped, and the aligner is never created or replaced here.
     */
    @Method("getAllScanMatrix")
    fun getModelMatrix(request: AllScanMatrixRequest, callback: ModuleCallback?) {
        val map = mutableMapOf<String, FloatArray>()
        request.list.forEach { scanId ->
            incrementalAlign?.getTransform(scanId)?.let { floatArray ->
                map[scanId] = floatArray
            }
        }
        callback?.onReply(null, AllScanMatrixResult(map, null))
    }

    @Method("checkFiles")
    fun checkFiles(
        identifier: String,
        workpath: String,
        scanId: String,
        callback: ModuleCallback?
    ) {
    }

    @Method("clearFiles")
    fun clearFiles(
        identifier: String,
        workpath: String,
        scanId: String,
        callback: ModuleCallback?
    ) {
    }

    @Method("isAligning")
    fun isAligning(): Boolean {
        // Reports false when no aligner exists.
        return incrementalAlign?.isTaskBusy ?: false
    }

    /**
     * Blocking automatic alignment that compares only the floor level when deciding whether to
     * replace the aligner. Trace logs the time taken to create a new one. The result counts as
     * Success only when it has no error and a non-null matrix. Success reports the aligner's
     * bestPairScanId, nearestScanId and workflag (empty strings when null), while Failure echoes
     * the request's referScanId and nearestScanId with an identity matrix.
     */
    @Method("incrementalAlignSync")
    fun incrementalAlignSync(alignRequest: AlignRequest): AlignResult {
        logMessageSecond("进行伽罗华拼接 sync alignRequest = $alignRequest")
        if (incrementalAlign == null) {
            incrementalAlign = IncrementalAlign(alignRequest.projectId, alignRequest.floorLevel)
        } else {
            if (incrementalAlign!!.identifier != alignRequest.floorLevel) {
                Trace("创建 aligner").let {
                    logMessageSecond(it.start())
                    incrementalAlign!!.releaseAligner()
                    incrementalAlign = IncrementalAlign(alignRequest.projectId, alignRequest.floorLevel)
                    logMessageSecond(it.end())
                }
            }
        }

        if (incrementalAlign!!.identifier != alignRequest.floorLevel) {
            incrementalAlign!!.releaseAligner()
            incrementalAlign = IncrementalAlign(alignRequest.projectId, alignRequest.floorLevel)
        }

        // Trace wraps the alignment call so its start and end are logged around it.
        Trace("算法对齐").let {
            logMessageSecond(it.start())
            val scanId = alignRequest.scanId
            val result = incrementalAlign!!.incrementalAlign(
                scanId, alignRequest.alignMode,
                alignRequest.referScanId,
                alignRequest.isAuto,
                alignRequest.isForced,
                alignRequest.isPreview,
                alignRequest.isRefine
            )

            logMessageSecond(it.end())
            logMessageSecond("拼接结束 exce $result")
            // The align flag is read after the alignment and is included in both Success and
            // Failed results as plyFileType.
            val flag = incrementalAlign!!.getAlignFlag(scanId)
            logMessageSecond("------点位 $scanId 拼接结束 result = ${result?.matrix?.contentToString()}")

            // For example, a result with a null error and a null matrix fails this test and
            // produces Failed with a null exception. A null result produces the same outcome.
            if (result?.error == null && result?.matrix != null) {
                return AlignResult(
                    AlgorithmState.Success,
                    alignRequest.projectId,
                    alignRequest.scanId,
                    alignRequest.floorLevel,
                    incrementalAlign?.bestPairScanId ?: "",
                    incrementalAlign?.nearestScanId ?: "",
                    result.matrix!!,
                    plyFileType = flag,
                    isLoop = alignRequest.isForced,
                    workerFlag = incrementalAlign?.workflag ?: ""
                )
            } else {
                return AlignResult(
                    AlgorithmState.Failed,
                    alignRequest.projectId,
                    alignRequest.scanId,
                    alignRequest.floorLevel,
                    alignRequest.referScanId,
                    alignRequest.nearestScanId,
                    MatrixUtil.getIdentityMatrix(),
                    plyFileType = flag,
                    exception = result?.error
                )
            }
        }
    }

    /**
     * Replies Started with an identity matrix, then runs incrementalAlignSync inside
     * runLoggedSafely and posts its result. The aligner-swap and success rules are therefore those
     * of the blocking version.
     */
    @Method("incrementalAlign")
    fun incrementalAlign(alignRequest: AlignRequest, callback: ModuleCallback?) {
        RsLog.logDefault("进行伽罗华拼接 alignRequest = $alignRequest")
        callback?.onReply(null, AlignResult(AlgorithmState.Started,
                projectId = alignRequest.projectId,
                scanId = alignRequest.scanId,
                floorLevel = alignRequest.floorLevel,
                referredScanId = alignRequest.referScanId,
                nearestScanId = alignRequest.nearestScanId,
                matrix = MatrixUtil.getIdentityMatrix()))
        runLoggedSafely {
            val result = incrementalAlignSync(alignRequest)

            postWrapped {
                callback?.onReply(null, result)
            }
        }
    }

    /**
     * Sends Started through postWrapped, then exports a PLY through the static
     * IncrementalAlign.exportPly, which does not use the shared aligner. Only DeviceType.GALOIS
     * requests are exported; for any other device type no reply follows Started.
     */
    @Method("generatePly")
    fun generatePly(request: GeneratePlyRequest, callback: ModuleCallback?) {
        runLoggedSafely {
            postWrapped {
                callback?.onReply(null,GeneratePlyResult(AlgorithmState.Started, request.projectId, request.scanId))
            }

            if (request.deviceType == DeviceType.GALOIS) {
                val exception = IncrementalAlign.exportPly(
                    request.deviceType,
                    request.projectId,
                    request.scanId,
                    request.enableColorProc,
                    request.colorProcParam,
                    request.voxelSize
                )
                postWrapped {
                    // The Failed reply carries only the state and ids, and the exception returned
                    // by exportPly is not forwarded.
                    if (exception != null) {
                        callback?.onReply(null,GeneratePlyResult(AlgorithmState.Failed, request.projectId, request.scanId))
                    } else {
                        callback?.onReply(null,GeneratePlyResult(AlgorithmState.Success, request.projectId, request.scanId))
                    }
                }
            }
        }
    }

    /**
     * Unlike generatePly, this blocking version calls exportPly for every device type and maps a
     * null exception to Success.
     */
    @Method("generatePlySync")
    fun generatePlySync(request: GeneratePlyRequest): GeneratePlyResult {
        val exception = IncrementalAlign.exportPly(
            request.deviceType,
            request.projectId,
            request.scanId,
            request.enableColorProc,
            request.colorProcParam,
            request.voxelSize
        )
        return if (exception != null) {
            GeneratePlyResult(AlgorithmState.Failed, request.projectId, request.scanId)
        } else {
            GeneratePlyResult(AlgorithmState.Success, request.projectId, request.scanId)
        }
    }

    /**
     * Replies Started, swaps the aligner by floor level only (outside runLoggedSafely), then asks
     * it for the best reference scan ids for the request matrix. The list is returned as refIds,
     * which a following enforceAlign request can carry.
     */
    @Method("enforceAlignPrepareGetBestTopRefIDs")
    fun enforceAlignPrepareGetBestTopRefIDs(
        enforceAlignPrepareGetBestTopRefIDsRequest: EnforceAlignPrepareGetBestTopRefIDsRequest,
        callback: ModuleCallback?
    ) {
        callback?.onReply(null, EnforceAlignPrepareGetBestTopRefIDsResult(
            AlgorithmState.Started,
            enforceAlignPrepareGetBestTopRefIDsRequest.projectId,
            enforceAlignPrepareGetBestTopRefIDsRequest.scanId,
            enforceAlignPrepareGetBestTopRefIDsRequest.floorLevel,
        ))

        if (incrementalAlign == null) {
            incrementalAlign = IncrementalAlign(
                enforceAlignPrepareGetBestTopRefIDsRequest.projectId,
                enforceAlignPrepareGetBestTopRefIDsRequest.floorLevel
            )
        } else {
            if (incrementalAlign!!.identifier != enforceAlignPrepareGetBestTopRefIDsRequest.floorLevel) {
                incrementalAlign!!.releaseAligner()
                incrementalAlign = IncrementalAlign(
                    enforceAlignPrepareGetBestTopRefIDsRequest.projectId,
                    enforceAlignPrepareGetBestTopRefIDsRequest.floorLevel
                )
            }
        }

        runLoggedSafely {
            // The request matrix is converted through its string form into the aligner's matrix
            // form, and isOpt is passed unchanged.
            val list = incrementalAlign!!.getBestTop3ReferenceIds(
                enforceAlignPrepareGetBestTopRefIDsRequest.scanId,
                GeneralUtil.stringToMatrix(
                    GeneralUtil.reformatMatrixString(
                        GeneralUtil.matrixToString(
                            enforceAlignPrepareGetBestTopRefIDsRequest.matrix
                        )
                    )
                ),
                enforceAlignPrepareGetBestTopRefIDsRequest.isOpt
            )

            postWrapped {
                // Both a null list and an empty one produce Failed, with RsException code -10000
                // attached. Any non-empty list is returned as it is in refIds.
                if (list == null || list.isEmpty()) {
                    callback?.onReply(null, EnforceAlignPrepareGetBestTopRefIDsResult(
                        AlgorithmState.Failed,
                        enforceAlignPrepareGetBestTopRefIDsRequest.projectId,
                        enforceAlignPrepareGetBestTopRefIDsRequest.scanId,
                        enforceAlignPrepareGetBestTopRefIDsRequest.floorLevel,
                        exception = RsException(-10000, "getTop3ReferenceID failed", null)
                    ))
                } else {
                    callback?.onReply(null, EnforceAlignPrepareGetBestTopRefIDsResult(
                        AlgorithmState.Success,
                        enforceAlignPrepareGetBestTopRefIDsRequest.projectId,
                        enforceAlignPrepareGetBestTopRefIDsRequest.scanId,
                        enforceAlignPrepareGetBestTopRefIDsRequest.floorLevel,
                        refIds = list
                    ))
                }
            }
        }
    }

    /**
     * Forced alignment of one scan against the given refIds, with the options isOpt, isLoop,
     * usePcr and the request timestamp. Started echoes the request matrix, usePcr and refIds. The
     * aligner is swapped by floor level only, before the background work starts.
     */
    @Method("enforceAlign")
    fun enforceAlign(manualAlignRequest: ManualAlignRequest, callback: ModuleCallback?) {

        callback?.onReply(null, ManualAlignResult(AlgorithmState.Started,
            manualAlignRequest.projectId, manualAlignRequest.scanId,
            manualAlignRequest.floorLevel,
            matrix = manualAlignRequest.matrix,
            usePcr = manualAlignRequest.usePcr,
            refIds = manualAlignRequest.refIds))

        if (incrementalAlign == null) {
            incrementalAlign = IncrementalAlign(
                manualAlignRequest.projectId,
                manualAlignRequest.floorLevel
            )
        } else {
            if (incrementalAlign!!.identifier != manualAlignRequest.floorLevel) {
                incrementalAlign!!.releaseAligner()
                incrementalAlign = IncrementalAlign(
                    manualAlignRequest.projectId,
                    manualAlignRequest.floorLevel
                )
            }
        }
        // Captured in a local so the work below stays tied to this instance even if another entry
        // point replaces incrementalAlign before the block runs.
        val aligner = incrementalAlign!!
        runLoggedSafely {
            val result = aligner.enforceAlign(
                manualAlignRequest.scanId,
                manualAlignRequest.timestamp,
                GeneralUtil.stringToMatrix(
                    GeneralUtil.reformatMatrixString(
                        GeneralUtil.matrixToString(
                            manualAlignRequest.matrix
                        )
                    )
                ),
                manualAlignRequest.refIds,
                manualAlignRequest.isOpt,
                manualAlignRequest.isLoop,
                manualAlignRequest.usePcr
            )

            // The flag and the failure matrix are read before posting, from the aligner that ran
            // this alignment.
            val n = aligner.getAlignFlag(manualAlignRequest.scanId)
            // Filled only on failure. For example, when the result has an error, it holds the
            // aligner's transform for the scan, or null if none is stored; on success it is always
            // null.
            val storedMatrix: FloatArray? = if (result?.error == null && result?.matrix != null) null else aligner.getTransform(manualAlignRequest.scanId)
            postWrapped {
                if (result?.error == null && result?.matrix != null) {
                    callback?.onReply(null,
                        ManualAlignResult(AlgorithmState.Success,
                            manualAlignRequest.projectId, manualAlignRequest.scanId,
                            manualAlignRequest.floorLevel,
                            result.matrix!!, isLoop = manualAlignRequest.isLoop,
                            usePcr = manualAlignRequest.usePcr, plyFileType = n,
                            refIds = manualAlignRequest.refIds))
                } else {
                    // On failure this reply carries the aligner's stored matrix for the scan, or
                    // the request matrix when none is stored. manualAlign always echoes the request matrix.
                    val matrix: FloatArray? = storedMatrix ?: manualAlignRequest.matrix
                    callback?.onReply(null,
                        ManualAlignResult(AlgorithmState.Failed,
                        manualAlignRequest.projectId, manualAlignRequest.scanId,
                        manualAlignRequest.floorLevel,
                        matrix!!, plyFileType = n,
                        usePcr = manualAlignRequest.usePcr,
                        exception = result?.error,
                        refIds = manualAlignRequest.refIds))
                }
            }
        }
    }

    /**
     * Blocking manual alignment: the request matrix is applied through manualAlignWithFlags with
     * isOpt and isLoop. Success returns the aligner's matrix along with isLoop and usePcr. Failed
     * echoes the request matrix and the error, but leaves isLoop and usePcr unset.
     */
    @Method("manualAlignSync")
    fun manualAlignSync(manualAlignRequest: ManualAlignRequest): ManualAlignResult {
        RsLog.logAlgorithm("manualAlignSync start $manualAlignRequest incrementalAlign = $incrementalAlign incrementalAlign.incrementalAlign = ${incrementalAlign?.identifier}")
        if (incrementalAlign == null) {
            incrementalAlign = IncrementalAlign(
                manualAlignRequest.projectId,
                manualAlignRequest.floorLevel
            )
        } else {
            // Unlike most other entry points, this one also compares the project id. A request for
            // another project on the same floor level still gets a new aligner.
            if (!(incrementalAlign!!.identifier == manualAlignRequest.floorLevel && incrementalAlign!!.projectId == manualAlignRequest.projectId)) {
                // 换楼层
                incrementalAlign!!.releaseAligner()
                incrementalAlign = IncrementalAlign(
                    manualAlignRequest.projectId,
                    manualAlignRequest.floorLevel
                )
            }
        }

        RsLog.logAlgorithm("manualAlignSync 2")

        // footSize holds the request matrix after conversion through its string form into the
        // aligner's matrix form.
        val footSize = GeneralUtil.stringToMatrix(
            GeneralUtil.reformatMatrixString(
                GeneralUtil.matrixToString(
                    manualAlignRequest.matrix
                )
            )
        )

        RsLog.logAlgorithm("manualAlignSync exe")
        val result = incrementalAlign!!.manualAlignWithFlags(
            manualAlignRequest.scanId, footSize,
            manualAlignRequest.isOpt,
            manualAlignRequest.isLoop
        )
        RsLog.logAlgorithm("manualAlignSync exe result = $result")
        // A result with no error but a null matrix, or a null result, is reported as Failed with a
        // null exception.
        return if (result?.error == null && result?.matrix != null) {
            ManualAlignResult(
                AlgorithmState.Success,
                manualAlignRequest.projectId, manualAlignRequest.scanId,
                manualAlignRequest.floorLevel, result.matrix!!,
                isLoop = manualAlignRequest.isLoop,
                usePcr = manualAlignRequest.usePcr,
                refIds = manualAlignRequest.refIds
            )
        } else {
            ManualAlignResult(
                AlgorithmState.Failed,
                manualAlignRequest.projectId, manualAlignRequest.scanId,
                manualAlignRequest.floorLevel,
                matrix = manualAlignRequest.matrix,
                exception = result?.error,
                refIds = manualAlignRequest.refIds
            )
        }
    }

    /**
     * Callback version of manual alignment. It swaps the aligner by floor level only, unlike
     * manualAlignSync, which also compares the project id. The Started reply is sent on the
     * calling thread before the swap, and the block re-reads incrementalAlign instead of using a
     * captured local.
     */
    @Method("manualAlign")
    fun manualAlign(manualAlignRequest: ManualAlignRequest, callback: ModuleCallback?) {

        callback?.onReply(null, ManualAlignResult(AlgorithmState.Started,
            manualAlignRequest.projectId, manualAlignRequest.scanId,
            manualAlignRequest.floorLevel,
            matrix = manualAlignRequest.matrix,
            refIds = manualAlignRequest.refIds))

        if (incrementalAlign == null) {
            incrementalAlign = IncrementalAlign(
                manualAlignRequest.projectId,
                manualAlignRequest.floorLevel
            )
        } else {
            if (incrementalAlign!!.identifier != manualAlignRequest.floorLevel) {
                incrementalAlign!!.releaseAligner()
                incrementalAlign = IncrementalAlign(
                    manualAlignRequest.projectId,
                    manualAlignRequest.floorLevel
                )
            }
        }
        runLoggedSafely {
            val result = incrementalAlign!!.manualAlignWithFlags(
                manualAlignRequest.scanId,
                GeneralUtil.stringToMatrix(
                    GeneralUtil.reformatMatrixString(
                        GeneralUtil.matrixToString(
                            manualAlignRequest.matrix
                        )
                    )
                ),manualAlignRequest.isOpt, manualAlignRequest.isLoop
            )

            postWrapped {
                // The same success test as manualAlignSync applies: no error and a non-null
                // matrix. Failed replies echo the request matrix and carry no usePcr.
                if (result?.error == null && result?.matrix != null) {
                    callback?.onReply(null,
                        ManualAlignResult(AlgorithmState.Success,
                            manualAlignRequest.projectId, manualAlignRequest.scanId,
                            manualAlignRequest.floorLevel,
                            result.matrix!!, isLoop = manualAlignRequest.isLoop,
                            usePcr = manualAlignRequest.usePcr,
                            refIds = manualAlignRequest.refIds))
                } else {
                    callback?.onReply(null,
                        ManualAlignResult(AlgorithmState.Failed,
                        manualAlignRequest.projectId, manualAlignRequest.scanId,
                        manualAlignRequest.floorLevel,
                        matrix = manualAlignRequest.matrix,
                        refIds = manualAlignRequest.refIds,
                        exception = result?.error))
                }
            }
        }
    }

    @Method("galoisListenAlignScanMatUpdate")
    fun listenAlignScanMatUpdate(callback: ModuleCallback?) {
        // The listener is registered only on the aligner that exists now. With no aligner nothing
        // is registered, and an aligner created later by a floor change does not get this listener
        // from this call. The callback may be invoked each time the listener fires.
        incrementalAlign?.setListener {
            callback?.onReply(null, it)
        }
    }

    @Method("galoisP4Init")
    fun init(alignInit: AlignInit, callback: ModuleCallback?): Boolean {
        RsLog.logDefault("$tag galoisP4Init ${JsonUtil.toJson(alignInit)}")
        // Returns true only when AlignerWrapper.init returns 0. This call does not create or touch
        // incrementalAlign.
        return AlignerWrapper.init(alignInit.structurePath,
            alignInit.fisheyeMaskPath, alignInit.cachePath,
            alignInit.total, alignInit.panoPreviewW, alignInit.panoAlignW, alignInit.depthW) == 0
    }

    /**
     * Ensures an aligner for the request's floor (compared by floor level only, timed with Trace),
     * then starts the pipeline for the scan, timestamp and work directory. It returns
     * startPipeline's Boolean result.
     */
    @Method("galoisP4Pipeline")
    fun pipeline(pipeLineRequest: PipeLineRequest) : Boolean{
        RsLog.logDefault("$tag pipeline ${JsonUtil.toJson(pipeLineRequest)}")
        logMessageSecond("进行伽罗华p4 pipeLineRequest = $pipeLineRequest")
        if (incrementalAlign == null) {
            incrementalAlign = IncrementalAlign(pipeLineRequest.projectId, pipeLineRequest.floorLevel)
        } else {
            if (incrementalAlign!!.identifier != pipeLineRequest.floorLevel) {
                Trace("创建 aligner").let {
                    logMessageSecond(it.start())
                    incrementalAlign!!.releaseAligner()
                    incrementalAlign = IncrementalAlign(pipeLineRequest.projectId, pipeLineRequest.floorLevel)
                    logMessageSecond(it.end())
                }
            }
        }

        if (incrementalAlign!!.identifier != pipeLineRequest.floorLevel) {
            incrementalAlign!!.releaseAligner()
            incrementalAlign = IncrementalAlign(pipeLineRequest.projectId, pipeLineRequest.floorLevel)
        }

        return incrementalAlign?.startPipeline(pipeLineRequest.scanId, pipeLineRequest.timestamp, pipeLineRequest.workDir) ?: false
    }

    @Method("galoisP4getAlignResult")
    fun getAlignResult(alignRequest: AlignRequest): AlignResult {
        RsLog.logDefault("$tag getAlignResult ${JsonUtil.toJson(alignRequest)}")
        // Reads the result kept by the aligner after the pipeline ran; nothing is recomputed here.
        // With no aligner, result is null and the request is reported as Failed with a null
        // exception and a null plyFileType.
        val result = incrementalAlign?.alignResult

        val flag = incrementalAlign?.getAlignFlag(alignRequest.scanId)
        // The same success test as incrementalAlignSync applies. The stored matrix is passed
        // through convertMatrix before it is returned, and the identity matrix is used only when
        // the aligner has disappeared in between.
        return if (result?.error == null && result?.matrix != null) {
            AlignResult(
                AlgorithmState.Success,
                alignRequest.projectId,
                alignRequest.scanId,
                alignRequest.floorLevel,
                incrementalAlign?.bestPairScanId ?: "",
                incrementalAlign?.nearestScanId ?: "",
                incrementalAlign?.convertMatrix(result.matrix) ?: MatrixUtil.getIdentityMatrix(),
                plyFileType = flag,
                isLoop = alignRequest.isForced,
                workerFlag = incrementalAlign?.workflag ?: ""
            )
        } else {
            AlignResult(
                AlgorithmState.Failed,
                alignRequest.projectId,
                alignRequest.scanId,
                alignRequest.floorLevel,
                alignRequest.referScanId,
                alignRequest.nearestScanId,
                MatrixUtil.getIdentityMatrix(),
                plyFileType = flag,
                exception = result?.error
            )
        }
    }

    /**
     * The three insert methods hand a partition index and file path to the current aligner and are
     * ignored when there is none. They log the index and path first.
     */
    @Method("galoisP4insertImuPartition")
    fun insertImuPartition(i: Int, path: String) {
        RsLog.logDefault("$tag insertImuPartition $i $path")
        incrementalAlign?.addImuPartition(i, path)
    }

    @Method("galoisP4insertPointcloudPartition")
    fun insertPointcloudPartition(i: Int, path: String) {
        RsLog.logDefault("$tag insertPointcloudPartition $i $path")
        incrementalAlign?.addPointcloudPartition(i, path)
    }

    @Method("galoisP4insertFisheyePartition")
    fun insertFisheyePartition(i: Int, path: String) {
        RsLog.logDefault("$tag insertFisheyePartition $i $path")
        incrementalAlign?.addFisheyePartition(i, path)
    }

    @Method("galoisP4ReleasePipeline")
    fun releasePipeline() {
        // Deletes the aligner's pipeline but keeps the aligner itself in incrementalAlign.
        incrementalAlign?.deletePipeline()
    }

    @Method("galoisP4getCompressedDepth")
    fun getCompressedDepth(callback: ModuleCallback?) {
        // Replies directly on the calling thread and sends null when no aligner exists.
        // getPreviewImage behaves the same way.
        callback?.onReply(null, incrementalAlign?.compressedDepth)
    }

    @Method("galoisP4getPreviewImage")
    fun getPreviewImage(callback: ModuleCallback?) {
        callback?.onReply(null, incrementalAlign?.previewImage)
    }

    @Method("galoisP4getColorPointCloud")
    fun getColorPointCloud(): String? {
        // Both getters return null when no aligner exists. Otherwise they return whatever the
        // aligner currently holds.
        return incrementalAlign?.coloredPointcloud
    }

    @Method("galoisP4getTerrestrialBacktrace")
    fun getTerrestrialBacktrace(): String? {
        return incrementalAlign?.terrestrialBacktrace
    }
}
