/*
 * Coordinates scan alignment and floor changes for a project by tying lazily obtained child view
 * models together and forwarding their events. initVM must run first: it installs two observers,
 * one on the algorithm's incremental-alignment stream and one on the project's floor-change
 * stream. Alignment events are either passed on, or rebuilt with a substitute matrix taken from a
 * nearby floor or from the same floor, and then sent through dispatchAlignResult. Floor changes
 * post a STARTED ChangeFloorResult and then hand the work to a background replace or stitch
 * action. restoreFloorChange and guideFirstScan read the same shared project state.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.logMessageFirst
import com.lansaren.android.logMessageSecond
import com.lansaren.android.logMessageThird
import com.lansaren.android.mainThread
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.runInBackground
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.rsViewModels
import com.lansaren.android.utils.SPUtils
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.model.ChangeFloorResult
import com.ellario.android.viewmodel.model.ChangeFloorScanData

class GaloisVMGroup(scope: ModuleScope) : RsViewModel(scope) {
    /**
     * Child view models are delegated properties, so each is obtained on first access and not at
     * construction; some are bound to the module scope with storeByLazy, and the rest use the
     * default lookup.
     */
    val projectDataModel by rsViewModels<ProjectDataModel>(scope, storeByLazy())

    /**
     * Returns the same instance as projectDataModel, so both names refer to one shared model.
     */
    val projectDataOf: ProjectDataModel get() = projectDataModel

    val algorithmModel by rsViewModels<GaloisAlgorithmModel>(scope, storeByLazy())

    val algorithmModelOf: GaloisAlgorithmModel get() = algorithmModel

    val floorAlignVModel by rsViewModels<FloorAlignVModel>(scope, storeByLazy())

    val renderViewModelForFlutter by rsViewModels<RenderViewModelForFlutter>(scope, storeByLazy())

    val shootSettingModel by rsViewModels<GaloisShootSettingModel>(scope, storeByLazy())

    val renderControllerVModel by rsViewModels<RenderControllerMethodChannelVModel>()

    val flutterShootVModel by rsViewModels<FlutterShootVModel>()

    val deviceModel by rsViewModels<GaloisDeviceModel>()

    val shootVModel by rsViewModels<GaloisShootVModel>()

    /**
     * The mutable backing streams stay private; callers outside the class see them only through
     * the read-only RsLiveData properties below.
     */
    private val _alignResult by lazy {
        RsMutableLiveData<IncrementalAlignResult>()
    }

    private val _changeFloorResult by lazy {
        RsMutableLiveData<ChangeFloorResult>()
    }

    private val _firstScanAlignSuccess by lazy {
        RsMutableLiveData<IncrementalAlignResult>()
    }

    val alignResult: RsLiveData<IncrementalAlignResult> by lazy {
        _alignResult
    }

    val changeFloorResult: RsLiveData<ChangeFloorResult> by lazy {
        _changeFloorResult
    }

    /**
     * Both internal accessors hand out the same mutable _changeFloorResult, letting code in this
     * module post floor-change states directly.
     */
    internal val changeFloorResultLiveData get() = _changeFloorResult

    internal val changeFloorResultLiveDataOf get() = _changeFloorResult

    val firstScanAlignSuccessLiveData: RsLiveData<IncrementalAlignResult> by lazy {
        _firstScanAlignSuccess
    }

    /**
     * Each call adds another pair of observeForever observers, so calling it more than once makes
     * every event handled more than once.
     */
    fun initVM() {
        // 监听算法的状态变化
        algorithmModel.incrementalAlignLive.observeForever {
            when (it.algorithmState) {
                //算法开始
                AlgorithmState.Started -> {
                    // Started and Progress events are forwarded unchanged; Success is not
                    // dispatched and only registers the scan.
                    dispatchAlignResult(it)
                }

                AlgorithmState.Progress -> {
                    dispatchAlignResult(it)
                }

                AlgorithmState.Success -> {
                    flutterShootVModel.addScan(
                        projectDataModel.projectId,
                        it.scanId,
                        it.floorLevel.toInt()
                    ) {
                        // The floor switch runs only inside the addScan callback, so it happens
                        // after the scan has been added for this project.
                        projectDataModel.changeFloorTo(it.floorLevel.toInt(), true)
                    }
                }

                AlgorithmState.Failed -> {
                    // When the project holds exactly one scan and it is the failing one, the
                    // failure is re-dispatched as a field-for-field copy and nothing else is done.
                    if (projectDataModel.scanModels.size == 1) {
                        if (projectDataModel.scanModels.first().scanId == it.scanId) {
                            // 第一个点失败了
                            dispatchAlignResult(
                                IncrementalAlignResult(
                                    it.algorithmState,
                                    it.projectId,
                                    it.scanId,
                                    it.floorLevel,
                                    it.referredScanId,
                                    it.nearestScanId,
                                    it.matrix,
                                    it.plyFileType,
                                    it.exception,
                                    it.isLoop,
                                    it.usePcr,
                                    it.workerFlag
                                )
                            )
                            // Leaves the observer lambda so the floor-based recovery below never
                            // runs for the project's only scan.
                            return@observeForever
                        }
                    }
                    logMessageSecond("拼接失败")
                    // 该楼层除当前点外没有其他点位时，视为楼层第一个点
                    val isFirstScanOnFloor = projectDataModel.scanModels
                        .filter { pNode ->
                            pNode.floorIndex == it.floorLevel.toInt()
                        }.let { floors ->
                            floors.all { scanN ->
                                scanN.scanId == it.scanId
                            }
                        }.also {
                            if (it) {
                                logMessageFirst("楼层第一个点")
                            }
                        }

                    if (isFirstScanOnFloor) {
                        // The nearest floor below that has scans is tried first, and the nearest
                        // floor above only if none exists. For example, with floorLevel 2 and
                        // floors 0 (3 scans), 1 (0 scans) and 3 (2 scans), floor 1 is skipped and
                        // floor 0 is chosen.
                        val floorLevel = it.floorLevel.toInt()

                        // 拿到下方最近的有点位的楼层
                        val targetDownfloor = projectDataModel.getFloors().filter {
                            it.floor < floorLevel
                        }.sortedByDescending {
                            it.floor
                        }.filter {
                            it.scanSize > 0
                        }.firstOrNull().also {
                            if (it == null) {
                                logMessageFirst("下方无楼层")
                            }
                        }
                            ?:
                            // 拿到最近向上的楼层
                            projectDataModel.getFloors().filter {
                                it.floor > floorLevel
                            }.sortedBy {
                                it.floor
                            }.filter {
                                it.scanSize > 0
                            }.firstOrNull().also {
                                if (it == null) {
                                    logMessageFirst("上方也无楼层")
                                }
                            }

                        // 距离当前楼层的最近的楼层，与要添加的点位之间的偏差
                        if (targetDownfloor != null) {
                            val downfloorScan = projectDataModel.getScansOnFloor(
                                targetDownfloor.floor
                            ).let { scans ->
                                scans.last()
                            }
                            // Cloning means the edits to elements 12 and 13 leave the reference
                            // scan's own matrixArray unchanged.
                            val downFloorMatrix = downfloorScan.matrixArray
                                .clone()

                            downFloorMatrix[12] += 1.0f

                            // 高度由目标楼层高度与楼层间距推算
                            val modifyY = projectDataModel.computeFloorHeightFromScans(
                                targetDownfloor.floor
                            ) + -projectDataModel.computeFloorDistance(
                                floorLevel,
                                targetDownfloor.floor
                            ) * 3.0f

                            downFloorMatrix[13] = modifyY

                            // The scan is added first, and the rebuilt failure result carrying the
                            // substitute matrix is dispatched only from the addScan callback.
                            flutterShootVModel.addScan(
                                projectDataModel.projectId,
                                it.scanId,
                                floorLevel
                            ) {
                                // 使用推算后的矩阵
                                dispatchAlignResult(
                                    IncrementalAlignResult(
                                        it.algorithmState,
                                        it.projectId,
                                        it.scanId,
                                        it.floorLevel,
                                        it.referredScanId,
                                        it.nearestScanId,
                                        downFloorMatrix,
                                        it.plyFileType,
                                        it.exception,
                                        it.isLoop,
                                        it.usePcr,
                                        it.workerFlag,
                                        true
                                    )
                                )
                            }
                        } else {
                            // When no floor above or below has scans, the failed scan is deleted
                            // on the main thread and no result is dispatched.
                            mainThread {
                                logMessageFirst("上下都无楼层")
                                logMessageFirst("第一个点")
                                flutterShootVModel.deleteScan(
                                    projectDataModel.projectId,
                                    it.scanId
                                ) {}
                            }
                        }
                    } else if (!shootSettingModel.isProfessionalMode()) {
                        // Outside professional mode, a failure that is not the first on its floor
                        // is passed on as a copy with the algorithm's own matrix.
                        logMessageSecond("非专业模式")
                        dispatchAlignResult(
                            IncrementalAlignResult(
                                it.algorithmState,
                                it.projectId,
                                it.scanId,
                                it.floorLevel,
                                it.referredScanId,
                                it.nearestScanId,
                                it.matrix,
                                it.plyFileType,
                                it.exception,
                                it.isLoop,
                                it.usePcr,
                                it.workerFlag
                            )
                        )
                    } else {
                        logMessageSecond("专业模式")
                        // 非楼层第一个点的拼接失败，不更换楼层，以同楼层其他点位的矩阵为基础重新计算
                        logMessageSecond("非楼层第一个点")

                        // Reaching this branch means isFirstScanOnFloor was false, so scanModels
                        // held another scan with this floorIndex; the failing scan itself is
                        // excluded here.
                        val filteredScanModels = projectDataModel.getScansOnFloor(
                            it.floorLevel.toInt()
                        ).filter { scan ->
                            scan.scanId != it.scanId
                        }

                        // 最后一个
                        val floorScansLastScan = filteredScanModels.last()

                        // Starts from a copy of the last other scan's matrix on the same floor.
                        // Element 12 is shifted by 1.0 and element 13 is replaced with the floor
                        // height, so the scan stays on its floor.
                        val floorScans = floorScansLastScan.matrixArray.clone()

                        floorScans[12] += 1.0f

                        // 高度取楼层高度
                        floorScans[13] =
                            projectDataModel.computeFloorHeightFromScans(it.floorLevel.toInt())

                        logMessageSecond("高度更改为楼层高度")

                        dispatchAlignResult(
                            IncrementalAlignResult(
                                algorithmState = it.algorithmState,
                                projectId = it.projectId,
                                scanId = it.scanId,
                                floorLevel = it.floorLevel,
                                referredScanId = it.referredScanId,
                                nearestScanId = it.nearestScanId,
                                matrix = floorScans,
                                plyFileType = it.plyFileType,
                                exception = it.exception,
                                isLoop = it.isLoop,
                                usePcr = it.usePcr,
                                workerFlag = it.workerFlag
                            )
                        )
                    }
                }

                else -> Unit
            }
        }

        // The event is a nullable pair: first is the moved scan, which may be null and is then
        // ignored, and second is the floor it came from.
        projectDataModel.floorChangedScan.observeForever {
            if (it != null) {
                it.first?.also { ppi ->
                    logMessageSecond(
                        "楼层更换 拍摄模式 ${
                            shootSettingModel.getCaptureMode().value
                        }"
                    )

                    val old_floor = it.second

                    // Lists the scans already on the target floor, excluding the moved scan
                    // itself, to decide whether there is anything to align against.
                    val nodesToScans = projectDataModel.getScansOnFloor(ppi.floorIndex)
                        .filter { pNode ->
                            pNode.scanId != ppi.scanId
                        }

                    // STARTED is posted before either background action is launched, so observers
                    // see the change begin even if the action fails later.
                    _changeFloorResult.postValue(
                        ChangeFloorResult(
                            ChangeFloorResult.State.STARTED,
                            ppi.scanId,
                            ppi.floorIndex,
                            old_floor
                        )
                    )

                    // An empty target floor uses ReplaceScanAction, which keeps the pose, while an
                    // occupied floor uses StitchScanAction; both receive this group and the old
                    // floor.
                    if (nodesToScans.isEmpty()) {
                        logMessageSecond("目标楼层为空,变更楼层，位姿不变")
                        runLoggedSafely {
                            runInBackground(ReplaceScanAction(this@GaloisVMGroup, ppi, old_floor))
                        }
                    } else {
                        logMessageSecond("目标楼层不为空，进行拼接")
                        runLoggedSafely {
                            runInBackground(StitchScanAction(this@GaloisVMGroup, ppi, old_floor))
                        }
                    }
                }
            }
        }
    }

    // 仅更改楼层时不进行增量拼接
    fun startAlignment(
        projectModel: ProjectModel,
        scanId: String,
        floorLevel: String,
        referScanId: String,
        only_change_floor: Boolean
    ) {
        // When only_change_floor is true the call does nothing, because the floor change itself is
        // made elsewhere.
        if (!only_change_floor) {
            algorithmModel.incrementAlign(
                projectModel,
                scanId,
                floorLevel,
                referScanId
            )
        }
    }

    fun setScanFloor(scanId: String, floor: Int) {
        // Only delegates; the resulting floor-change event reaches the floorChangedScan observer
        // installed by initVM.
        projectDataModel.changeScanFloor(scanId, floor)
    }

    /**
     * Every alignment result goes to exactly one consumer: shootVModel when deviceModel.p4Enabled
     * is true, otherwise alignResult. Observers of alignResult therefore receive nothing while
     * that flag is set.
     */
    fun dispatchAlignResult(iaResult: IncrementalAlignResult) {
        if (deviceModel.p4Enabled) {
            shootVModel.postAlignResult(iaResult)
        } else {
            _alignResult.postValue(iaResult)
        }
    }

    fun restoreFloorChange(
        changeFloorScanData: ChangeFloorScanData
    ) {
        logMessageThird("恢复楼层更改")
        // The algorithm path needs the pre-change snapshot in changeFloorTemps; without one it
        // logs and returns without doing anything.
        if (changeFloorScanData.needAlgorithmWhenRecover) {
            logMessageThird("需要经过算法")
            val temp = projectDataModel.changeFloorTemps[changeFloorScanData.scanId] ?: return kotlin.run {
                logMessageThird("获取点位之前的信息失败")
            }
            // Requires the scan to still exist and its stored matrix to be non-null, because both
            // values are unwrapped with !! and a null throws.
            val changing = projectDataModel.findScanById(changeFloorScanData.scanId)!!.floorIndex
            // Moves the scan from its current floor back to the snapshot's originFloor, passing
            // the saved matrix as the pose.
            algorithmModel.forceChangeFloor(
                projectDataModel.projectModel,
                changeFloorScanData.scanId,
                changing.toString(),
                temp.originFloor.toString(),
                temp.matrix!!
            )
        } else {
            // Order matters here: revert the scan's floor, reload the project into the renderer,
            // then switch the displayed floor to originFloor.
            projectDataModel.revertScanFloor(changeFloorScanData.scanId)
            renderViewModelForFlutter.loadProject(
                projectDataModel.deviceType,
                projectDataModel.projectModel
            )
            projectDataModel.changeFloorTo(changeFloorScanData.originFloor)
        }
    }

    fun guideFirstScan(iaResult: IncrementalAlignResult) {
        val key = "GaloisGuideProjectCount"
        // Reads the guide counter from the project_file_data store, defaulting to 0; nothing in
        // this method increments it.
        val count = SPUtils.get(key, 0, "project_file_data") as Int
        RsLog.d("galois引导, count: $count, scans: ${projectDataModel.scanModels.size}, 当前的scanId: ${iaResult.scanId}")
        // The first-scan guide is posted only while the counter is below 3 and the project's
        // single scan is the one in iaResult; for example, with a count of 3 nothing is posted.
        if (count < 3) {
            if (projectDataModel.scanModels.size == 1 && projectDataModel.scanModels.first().scanId == iaResult.scanId) {
                _firstScanAlignSuccess.postValue(iaResult)
            }
        }
    }
}
