/*
 * Drives a floor alignment screen: it lists the floors that have scans, lets the user pick the
 * floor to align and move its height with a vertical seek bar, and passes those edits to the
 * render view model. The renderer's group-align result becomes per-floor correction matrices plus
 * a scan-to-matrix map, which is sent to the algorithm model. When that model reports success, the
 * scan matrices and floor heights are written into the project, the project is saved, and the page
 * closes. Setup in onViewModelAvailable is undone in onDestroyView. The seek bar listener and the
 * renderer height observer share previousProgress, so height changes are sent as differences
 * between steps.
 */
package com.lansaren.android.module.galois.fragments

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.capture.base.view.VerticalCenterPointSeekBar
import com.lansaren.android.gone
import com.lansaren.android.log.RsLog
import com.lansaren.android.logDebug
import com.lansaren.android.logInfo
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.setSafeClickListener
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.launchCoroutine
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.ui.model.FloorCardModel
import com.lansaren.android.ui.view.FloorView
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.view.DimensionSwitch
import com.lansaren.android.view.FloorSpinner5
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.android.widget.CommonLoadingDialog
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.GaloisAlgorithmModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisShootVModel
import com.ellario.android.viewmodel.GaloisVMGroup
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import org.json.JSONObject
import kotlin.math.abs

class FloorAlignFragGalois : BaseFragment() {

    private val shootVModel by rsActivityViewModels<ShootVModel>()

    private val floorAlignVModel by rsActivityViewModels<FloorAlignVModel>()

    private val projectDataModel by rsActivityViewModels<ProjectDataModel>()

    private val renderControllerVModel by rsActivityViewModels<RenderControllerMethodChannelVModel>()

    private val renderViewModel by rsActivityViewModels<RenderViewModelForFlutter>()

    private val digVModel by rsActivityViewModels<DigVModel>()

    private val groupVModel by rsActivityViewModels<GaloisVMGroup>()

    private val galoisShootVModel by rsActivityViewModels<GaloisShootVModel>()

    private val primaryDeviceModel by rsActivityViewModels<GaloisDeviceModel>()

    private val algorithmModel by rsActivityViewModels<GaloisAlgorithmModel>()

    private val secondaryDeviceModel by rsActivityViewModels<GaloisDeviceModel>()

    /**
     * Created lazily and enabled from the start. Its handler is empty, so while it is registered
     * every back press is swallowed. It is added only in full-screen mode and removed in
     * onDestroyView.
     */
    private val mBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 拦截返回事件
            }
        }
    }

    override fun layoutRes(): Int = R.layout.galois_layout_frag_floor_align

    /**
     * Reverses the entry steps of onViewModelAvailable: it leaves floor-align mode in the render
     * controller and the algorithm model, and puts the renderer back into DISPLAY mode. It clears
     * the show flag, detaches the back callback, and drops any pending forced group update, all
     * before the base class tears down the view.
     */
    override fun onDestroyView() {
        renderControllerVModel.exitFloorAlign()
        algorithmModel.onExitFloorAlign()

        renderViewModel.setOperateMode(OperateMode.DISPLAY)
        shootVModel.postShowFloorAlign(false)

        mBackPressedCallback.remove()
        algorithmModel.clearForceUpdateGroup()
        super.onDestroyView()
    }

    override fun showStatusBarMargin(): Boolean = false

    /**
     * Wires the whole page once its view models are ready. It enters floor-align mode, fills the
     * floor selectors, and hooks up the seek bar, the dimension switch and the cancel and save
     * buttons. It then registers observers for the aligned floor, renderer height changes,
     * group-align results, algorithm results and page closing. The order matters: the floor height
     * limits are copied to RenderViewModel before any seek bar change can be converted, and the
     * selectors exist before the floorAligned observer calls their callbacks.
     */
    override fun onViewModelAvailable(view: View) {
        renderControllerVModel.enterFloorAlign()
        // 显示头部 topbar
        postSlideTopBarIn(view)

        // 加载dialog
        val loadingDialog = CommonLoadingDialog(requireContext())

        // Back presses are blocked only in full-screen mode. Otherwise the normal back handling
        // stays in place.
        if (ScreenUtils.isFullScreen()) {
            requireActivity().onBackPressedDispatcher.addCallback(this@FloorAlignFragGalois, mBackPressedCallback)
        }
        // These limits are stored on RenderViewModel itself, not on the renderViewModel instance,
        // so they are shared by everything that reads them.
        RenderViewModel.maxFloorHeightDu = floorAlignVModel.maxOffset
        RenderViewModel.minFloorHeightDu = floorAlignVModel.minOffset

        // 算法模块初始化
        algorithmModel.onEnterFloorAlign()

        renderViewModel.postRenderRequest(RenderRequest(null, null, null, null, 50f, null, null, null, false))

        // 填充楼层信息
        projectDataModel.projectLiveData().value?.let { project ->
            for (floor in project.floors) {
                // Marks as selected only the floor that matches the current floorAligned value. If
                // that value is null, no floor is selected, and selectFloor below is skipped.
                floor.selected = floorAlignVModel.floorAligned.value == floor.floor
            }
            project.floors.find { it.selected }?.let { selectedFloor ->
                projectDataModel.selectFloor(selectedFloor.floor)
            }

            // Floors without scans are left out of both selectors. For example, floors 1, 2 and 3
            // with scans produce cards ordered 3, 2, 1.
            val finalFloors = project.floors.filter { it.scanSize > 0 }

            findViewByIdNullable<FloorSpinner5>(R.id.spinnner_floor_select)?.updateData(finalFloors)
            findViewByIdNullable<FloorView>(R.id.view_floor_select)?.let {
                it.setFloors(finalFloors.map { floorModel ->
                    FloorCardModel().apply {
                        floorIndex = floorModel.floor
                        label = floorModel.floorName
                        isSelected = floorModel.selected
                    }
                }.sortedByDescending { card -> card.floorIndex } // 重新排序的逻辑
                )
            }
            // With only one floor that has scans there is nothing to choose, so both selectors are
            // hidden.
            if (finalFloors.size == 1) {
                findViewByIdNullable<FloorSpinner5>(R.id.spinnner_floor_select)?.visibility = View.GONE
                findViewByIdNullable<FloorView>(R.id.view_floor_select)?.run { gone() }
            }
        }

        // 上下选择楼层
        findViewByIdNullable<FloorSpinner5>(R.id.spinnner_floor_select)?.chooseCallback = object : FloorSpinner5.FloorChooseCallback {
            override fun onFloorChosen(floor: Int) {
                // Changing floors resets the seek bar to its centre and sets previousProgress to
                // zero. The next drag then measures its change from the new floor's starting point
                // and not from the old floor's offset.
                floorAlignVModel.setAlignedValue(floor)
                val heightSeekBar = findViewByIdNullable<VerticalCenterPointSeekBar>(R.id.heightSeekBar)
                previousProgress = 0.0
                heightSeekBar?.setProgress(0.0)
            }
        }

        // 左右选择楼层
        findViewByIdNullable<FloorView>(R.id.view_floor_select)?.apply {
            this.chooseCallback = object : FloorView.FloorChooseCallback {
                override fun onFloorSelected(floor: Int) {
                    floorAlignVModel.setAlignedValue(floor)
                    val heightSeekBar = findViewByIdNullable<VerticalCenterPointSeekBar>(R.id.heightSeekBar)
                    previousProgress = 0.0
                    heightSeekBar?.setProgress(0.0)
                }
            }
        }

        //滑动条
        val heightSeekBar = findViewByIdNullable<VerticalCenterPointSeekBar>(R.id.heightSeekBar)
        previousProgress = 0.0
        heightSeekBar?.setProgress(0.0)
        if (heightSeekBar != null) {
            heightSeekBar.setOnSeekBarChangeListener { _, progress ->
                if (abs(progress) <= 0.0005) {
                    // When the thumb is within 0.0005 of the centre, the device vibrates for 50 ms
                    // on API 26 and above. The calling thread then pauses for 100 ms.
                    val vibratorService = context?.getSystemService(Context.VIBRATOR_SERVICE)
                    val vibrator = vibratorService as Vibrator
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                    }
                    Thread.sleep(100)
                }
                // 滑动进度换算为楼层高度变化
                val max = floorAlignVModel.maxOffset
                val min = floorAlignVModel.minOffset
                val absoluteMax = heightSeekBar.absoluteMaxValue
                val absoluteMin = heightSeekBar.absoluteMinValue
                // Converts the progress change since the last event into a height change by
                // scaling with the ratio of the offset range to the seek bar range. For example,
                // with offsets from -2 to 2 and a bar from -1 to 1 the factor is 2, so a move from
                // 0.1 to 0.3 sends 0.4.
                val heightCh = ((heightSeekBar.currentProgress - previousProgress)) * ((max - min) / (absoluteMax - absoluteMin))
                renderViewModel.setHighlightIndex(heightCh.toFloat(), 1)
                // Storing the current progress makes the next event send only its own increment,
                // not the total distance from the centre.
                previousProgress = heightSeekBar.currentProgress
            }
        }

        // 顶部切换
        val tvCancel = R.id.tv_cancel
        val tvSave = R.id.tv_save
        // Starts at 2 so that a switch event reporting 2 before any other value does not request a
        // second render.
        var lastDimension = 2
        findViewById<DimensionSwitch>(R.id.view_dimension_switch).let {
            it.setLabels(getString(R.string.galois_text_floor_height_adjust), getString(R.string.galois_text_floor_align_title))
            it.setSwitchListener { dimension ->
                if (lastDimension != dimension) {
                    lastDimension = dimension
                    if (dimension == 2) renderViewModel.requestRender()
                }
            }
            // Opens the switch on the dimension that is one above the view model's alignMode.
            it.performDimensionClick(floorAlignVModel.alignMode + 1)
        }
        renderViewModel.requestRender()

        // 点击取消按钮的回调
        val onCancel = {
            if (floorAlignVModel.floorAlignMode.value == true) {
                logInfo("楼层对齐点击取消")
                // The checks run in a fixed order. A pending floor-change scan, then a non-empty
                // failed first scan, then a true first value in groupAlignResultLiveData each
                // bring up a confirm dialog with its own message. Only when none applies does the
                // page exit at once. Every exit path calls backToShoot with canceled set to true.
                if (floorAlignVModel.changeFloorScanData != null) {
                    CommonConfirmDialog(requireContext())
                        .setLayoutId(R.layout.base_layout_dialog_common_confirm_black)
                        .setTitle(getString(R.string.pan_shot_no_save_tip))
                        .setContent(getString(R.string.rs_text_floor_recover))
                        .setOk(getString(R.string.pan_shot_exit)) { backToShoot(true) }
                        .setCancel(getString(R.string.rs_cancel))
                        .show2()
                } else if (floorAlignVModel.failedAndFloorFirstScan.isNotEmpty()) {
                    CommonConfirmDialog(requireContext())
                        .setLayoutId(R.layout.base_layout_dialog_common_confirm_black)
                        .setTitle(getString(R.string.pan_shot_no_save_tip))
                        .setContent(getString(R.string.rs_text_return_and_delete))
                        .setOk(getString(R.string.pan_shot_exit)) { backToShoot(true) }
                        .setCancel(getString(R.string.rs_cancel))
                        .show2()
                } else {
                    // 是否修改过位姿
                    val pair = renderViewModel.groupAlignResultLiveData.value
                    if (pair?.first == true) {
                        CommonConfirmDialog(requireContext())
                            .setLayoutId(R.layout.base_layout_dialog_common_confirm_black)
                            .setTitle(getString(R.string.pan_shot_no_save_tip))
                            .setContent(getString(R.string.pan_shot_no_save_content))
                            .setOk(getString(R.string.pan_shot_exit)) { backToShoot(true) }
                            .setCancel(getString(R.string.rs_cancel))
                            .show2()
                    } else {
                        backToShoot(true)
                    }
                }
            }
        }
        viewById(tvCancel).setOnClickListener {
            onCancel()
        }
        //保存点击
        val onSave = {
            if (floorAlignVModel.floorAlignMode.value == true) {
                // The loading dialog is shown before SaveAlignAction runs inside the coroutine.
                // SaveAlignAction receives the dialog, and the algorithm Failed or Success
                // branches below dismiss it.
                launchCoroutine {
                    loadingDialog.setDesc(getString(R.string.pan_shot_floor_align_loading)).show2()
                    SaveAlignAction(this@FloorAlignFragGalois, loadingDialog)()
                }
            }
        }
        //保存按钮
        viewById(tvSave).setSafeClickListener { onSave() }

        // When a failed first scan is pending, the page becomes a two-step flow on the same
        // buttons. The save button shows the next-step text. At step 0 it moves to step 1, and at
        // step 1 it saves. Cancel at step 0 runs the normal cancel, and at step 1 it goes back to
        // step 0. These setOnClickListener calls replace the listeners attached above.
        if (this.floorAlignVModel.failedAndFloorFirstScan.isNotEmpty()) {
            floorAlignVModel.floorAligned.value?.also { modifyFloor ->
                // 提示
                findViewByIdNullable<TextView>(R.id.tv_title)?.text =
                    getString(R.string.rs_text_floor_align_height_tip)
                        .format(projectDataModel.floorName(modifyFloor))

                var step = 0

                // 退出
                findViewByIdNullable<TextView>(tvCancel)?.setOnClickListener {
                    if (step == 0) {
                        onCancel()
                    } else {
                        step = 0
                        // Setting the aligned value to the same floor again fires the floorAligned
                        // observer. That observer redoes the highlight and the group-align setup
                        // for modifyFloor.
                        floorAlignVModel.setAlignedValue(modifyFloor)
                    }
                }

                // 下一步
                findViewByIdNullable<TextView>(tvSave)?.let { tv ->
                    tv.text = getString(R.string.ts_text_next)
                    tv.setOnClickListener {
                        if (step == 0) {
                            step = 1
                            floorAlignVModel.setAlignedValue(modifyFloor)
                        } else {
                            onSave()
                        }
                    }
                }

                // In this flow the dimension switch is hidden and forced to dimension 2, which
                // also requests a render through its listener.
                findViewById<DimensionSwitch>(R.id.view_dimension_switch).also { dimensionSwitch ->
                    dimensionSwitch.gone()
                    dimensionSwitch.performDimensionClick(2)
                }
            }
        }

        // 渲染侧的高度变化同步到滑动条
        renderViewModel.translateHeightLiveData.observe(this@FloorAlignFragGalois) { delta ->
            if (renderViewModel.highlightIndex == 2) {

                findViewByIdNullable<VerticalCenterPointSeekBar>(R.id.heightSeekBar)?.apply {
                    // 高度变化换算为进度变化
                    val shadowCh = delta.toDouble() / ((floorAlignVModel.maxOffset - floorAlignVModel.minOffset) / (this.absoluteMaxValue - this.absoluteMinValue))

                    // The result is clamped to the range -1 to 1. For example, a progress of 0.9
                    // plus a change of 0.3 gives 1.0.
                    val progress = (this.currentProgress + shadowCh).let {
                        when {
                            it > 1.0 -> 1.0
                            it < -1.0 -> -1.0
                            else -> it
                        }
                    }
                    // previousProgress is updated before setProgress. If setProgress triggers the
                    // seek bar listener, the difference it computes is zero, so the renderer does
                    // not get the same change back.
                    previousProgress = progress
                    setProgress(progress)
                }

            }

        }

        // 跳转到某个楼层
        floorAlignVModel.floorAligned.observe(this@FloorAlignFragGalois) { floorEvent ->
            if (floorEvent == null) return@observe
            // The value 1000 is handled as a request to pick the highest floor that has scans. The
            // floor is passed through both selector callbacks, so it goes through the same
            // setAlignedValue and seek bar reset as a user choice.
            if (floorEvent == 1000) {
                // 选中有点位的最高楼层
                val project = projectDataModel.projectLiveData().value ?: return@observe
                val topFloor = project.floors
                    .sortedByDescending { it.floor }
                    .firstOrNull { it.scanSize > 0 } ?: return@observe
                val floor = topFloor.floor
                findViewByIdNullable<FloorSpinner5>(R.id.spinnner_floor_select)?.chooseCallback?.onFloorChosen(floor)
                findViewByIdNullable<FloorView>(R.id.view_floor_select)?.chooseCallback?.onFloorSelected(floor)
                return@observe
            }
            // Highlights the floor being aligned together with its reference floor. If there is no
            // reference floor, the current floor is used as the other floor for groupAlign, and
            // only that one floor is highlighted.
            val currentFloor = floorAlignVModel.alignedValue ?: return@observe
            val floors = mutableListOf(currentFloor)
            val referenceFloor = floorAlignVModel.getBeAlignedFloor(projectDataModel.allFloors())
            val otherFloor = if (referenceFloor == null) {
                currentFloor
            } else {
                floors.add(referenceFloor.floor)
                referenceFloor.floor
            }
            renderViewModel.setHighLightAllFloors(Pair(false, 1f))
            // The stored floor height is the fallback. If the floor has a scan, element 13 of the
            // first scan's matrix from the renderer is used instead. If that matrix is missing,
            // the height becomes 0.
            var height = projectDataModel.floorHeightOrNull(currentFloor) ?: 0f
            val firstScan = projectDataModel.scansOfFloor(currentFloor).firstOrNull()
            if (firstScan != null) {
                height = renderViewModel.getScanMatrix(firstScan.scanId)?.get(13) ?: 0f
            }
            renderViewModel.setFloorAndRanges(height, floors.toIntArray(), projectDataModel.getFloorNameMap())
            // groupAlign receives three things: the group to move on the current floor, the scan
            // ids of the other floor, and the set of all scan ids whose floorIndex equals the
            // current floor.
            renderViewModel.groupAlign(
                floorAlignVModel.getToAlignedGroup(projectDataModel.allScans(), currentFloor),
                floorAlignVModel.getScanIdsOnFloor(projectDataModel.allScans(), otherFloor),
                projectDataModel.allScans()
                    .filter { it.floorIndex == currentFloor }
                    .map { it.scanId }
                    .toSet()
            )
            // A render is requested here only when the switch is on dimension 2.
            if (findViewById<DimensionSwitch>(R.id.view_dimension_switch).getCurrentDimension() == 2) {
                renderViewModel.requestRender()
            }
        }

        // 发生了修改
        renderViewModel.groupAlignResultLiveData.observe(this@FloorAlignFragGalois) { data ->
            if (data == null) return@observe
            if (data.second == null) return@observe
            val needModifyScanMaps = data.second!!.toMutableMap()
            // Builds one correction per floor from the first scan found on that floor that has a
            // stored matrix. It combines the new matrix with the inverse of the stored one. A
            // floor whose stored matrix cannot be inverted gets no entry, and scans that findScan
            // cannot resolve are skipped.
            val correctMatrix = buildMap {
                for (id in needModifyScanMaps.keys) {
                    // 对每个扫描index
                    val scan = projectDataModel.findScan(id) ?: continue
                    val floorIndex = scan.floorIndex
                    if (contains(floorIndex)) continue
                    val beforeMatrix = scan.matrixArray
                    val inverseMatrix = FloatArray(16)   // 原始矩阵的逆矩阵
                    val targetArray = FloatArray(16) // 补偿后的矩阵
                    val result = MatrixUtil.getInverseMatrix(beforeMatrix, inverseMatrix)
                    if (result) {
                        MatrixUtil.multiplyMatrix(targetArray, needModifyScanMaps[id]!!, inverseMatrix)
                        put(floorIndex, targetArray)
                    }
                }
            }
            renderViewModel.postGroupAlignDiff(correctMatrix)
            // The scan that changed floor, and the first scan of a failed attempt, must be part of
            // the update even if they were not moved. Their current renderer matrices are added
            // when the map does not already contain them.
            val cso = floorAlignVModel.changeFloorScanData
            if (cso != null && !needModifyScanMaps.keys.contains(cso.scanId)) {
                logInfo("没有更改位姿信息进行保存")
                val firstScan = cso.scanId
                val mat = renderViewModel.getScanMatrix(cso.scanId)!!
                needModifyScanMaps[firstScan] = mat
            }

            if (floorAlignVModel.failedAndFloorFirstScan.isNotEmpty()
                && !needModifyScanMaps.keys.contains(floorAlignVModel.failedAndFloorFirstScan)) {
                logInfo("没有更改位姿信息进行保存1")
                val firstScan = floorAlignVModel.failedAndFloorFirstScan
                val mat = renderViewModel.getScanMatrix(floorAlignVModel.failedAndFloorFirstScan)!!
                needModifyScanMaps[firstScan] = mat
            }
            // 更新位置
            val position = floorAlignVModel.changeFloorScanData?.scanId
                ?: floorAlignVModel.failedAndFloorFirstScan
            logInfo("需要进行手动对齐的点位 $position")
            algorithmModel.forceUpdateGroupMatrix(
                projectDataModel.getDeviceType(),
                projectDataModel.projectId,
                floorAlignVModel.groupAlignMatrices(
                    projectDataModel.allScans(),
                    needModifyScanMaps,
                ),
                position,
            )
        }

        // 算法对齐结果
        algorithmModel.forceUpdateGroupMatrixResult.observe(this@FloorAlignFragGalois) { result ->
            if (result == null) return@observe
            // Started shows the loading dialog. Failed only logs and dismisses it, so the page
            // stays open. Any other state is ignored.
            when (result.state) {
                AlgorithmState.Started -> {   //开始算法处理
                    loadingDialog.setDesc(getString(R.string.pan_shot_floor_align_loading)).show2()
                }
                AlgorithmState.Success -> {   //算法处理成功
                    // 现在保存数据
                    val matrices = result.updateMatrixGroup

                    // 计算每层 matrix 中 delta
                    // Each floor's height is read before updateScanMatrix moves its scans: a floor
                    // with no stored height takes its first scan's height, which would already
                    // carry the delta once the scan is updated.
                    val originFloorHeights = mutableMapOf<Int, Float>()
                    // Result keys are floor numbers stored as strings. For every scan, the floor's
                    // delta entry is overwritten, so each floor ends up with the difference in
                    // element 13 from the last scan processed. Each scan's new matrix is saved
                    // right after its difference is read.
                    val delta = buildMap {
                        for (floor in result.updateMatrixGroup.keys) {
                            val scanMatrices = matrices[floor] ?: continue
                            // 计算算法得到的位姿
                            for ((scanId, mt) in scanMatrices) {
                                originFloorHeights.getOrPut(Integer.parseInt(floor)) {
                                    projectDataModel.computeFloorHeightFromScans(Integer.parseInt(floor))
                                }
                                val floorHeight = mt[13]
                                val originHeight = projectDataModel
                                    .findScan(scanId)!!
                                    .matrixArray[13]
                                set(
                                    Integer.parseInt(floor),
                                    floorHeight - originHeight
                                )
                                projectDataModel.updateScanMatrix(scanId, mt)
                            }
                        }
                    }

                    // The loop covers only the floors present in delta. Floors with no scans in
                    // the result keep their height.
                    for (floor in delta.keys) {
                        val single = delta[floor]!!
                        logDebug("楼层 $floor 高度变化 $single")
                        // The delta is added to the floor's height from before the update, so a
                        // floor at 3.0 with a delta of 0.2 becomes 3.2. Floors with no scan in the
                        // result keep their height.
                        val newFloorHeight = originFloorHeights.getValue(floor) + single
                        projectDataModel.setFloorHeight(floor, newFloorHeight, false)
                    }

                    // The project is saved only after every scan matrix and floor height has been
                    // updated, so one save holds the whole alignment.
                    projectDataModel.saveProject("楼层对齐更新位姿")

                    RsLog.info("forceUpdateGroupMatrixResult sucess successID = ${result.successScans}")
                    // The page closes only after the render controller calls back. The dialog is
                    // dismissed there, and backToShoot runs with canceled set to false.
                    renderControllerVModel.sendFloorAlignSuccess(result.successScans!!) {
                        loadingDialog.dismiss2()
                        backToShoot(canceled = false)
                    }
                }
                AlgorithmState.Failed -> {   //算法处理失败
                    RsLog.info("forceUpdateGroupMatrixResult failed successID = ${result.successScans} ${result.rsException?.message}")
                    loadingDialog.dismiss2()
                }
                else -> return@observe
            }
        }

        // A true value from closePage exits without the slide-out animation.
        galoisShootVModel.closePage.observe(this@FloorAlignFragGalois) {
            if (it == true) backToShoot(canceled = false, finish = false)
        }
    }

    /**
     * The last seek bar progress whose height change has already been sent or taken from the
     * renderer. The floor selectors reset it to zero, and the height observer sets it to the
     * clamped progress.
     */
    private var previousProgress = 0.0

    // Accessors for the outlined step, finish and restore actions of this page.
    internal fun projectDataModelOf() = projectDataModel
    internal fun floorAlignVModelOf() = floorAlignVModel
    internal fun groupVModelOf() = groupVModel
    internal fun primaryDeviceModelOf() = primaryDeviceModel
    internal fun renderViewModelOf() = renderViewModel
    internal fun algorithmModelOf() = algorithmModel

    /**
     * The slide-in is posted so that it runs after layout, when the top bar's height is known and
     * can be used as the starting offset.
     */
    private fun postSlideTopBarIn(view: View) {
        view.post {
            slideTopBarIn()
        }
    }
    private fun postSlideTopBarOut(view: View, event: () -> Unit) {
        view.post {
            slideTopBarOut(event)
        }
    }
    /**
     * Animates the top bar's top margin from minus its height to zero over 300 ms, moving it down
     * into view. If the view is missing, nothing happens.
     */
    private fun slideTopBarIn() {
        val topView = viewByIdNullable(R.id.layout_top) ?: return
        val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
        // 创建一个动画，时间为 300ms
        ValueAnimator.ofInt(-topView.height, 0).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                layoutParams.topMargin = animation.animatedValue.toString().toInt()
                topView.layoutParams = layoutParams
            }
            start()
        }
    }

    /**
     * Animates the top margin from zero to minus the bar's height, moving the bar up out of view.
     * finish is called from the end and cancel listeners. If the top view is missing, the method
     * returns without calling finish.
     */
    private fun slideTopBarOut(finish: () -> Unit) {
        val topView = viewByIdNullable(R.id.layout_top) ?: return
        val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
        // 创建一个动画，时间为 300ms
        ValueAnimator.ofInt(0, -topView.height).apply {
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                layoutParams.topMargin = animation.animatedValue.toString().toInt()
                topView.layoutParams = layoutParams
            }
            // 动画结束后回调
            addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {

                    }

                    override fun onAnimationEnd(animator: Animator) {
                        finish()

                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                }

            )

            // 动画取消后回调
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                    finish.invoke()
                }

                override fun onAnimationRepeat(animator: Animator) {

                }

            })


            start()
        }
    }

    /**
     * Shared exit path. It tells the shoot view model that the failed-scan task has ended, but
     * only if there is a failed first scan and the primary device is connected. It then resets
     * group align, turns off the alignment state and clears the selected scan. Last, it removes
     * the fragment tagged FloorAlignFragPort, either after the top bar slides out when finish is
     * true or at once when it is false.
     */
    fun backToShoot(canceled: Boolean, finish: Boolean = true) {
        RsLog.warn("floorAlign backToShoot canceled = $canceled algorithmFailedAndFloorFirstScan = ${floorAlignVModel.failedAndFloorFirstScan}")
        if (floorAlignVModel.failedAndFloorFirstScan.isNotEmpty() && primaryDeviceModel.isConnected)
            galoisShootVModel.onAlgorithmTaskEnd(floorAlignVModel.failedAndFloorFirstScan, canceled)
        renderViewModel.resetGroupAlign()

        //清空数据
        floorAlignVModel.applyAlignment(false)
        renderViewModel.clearSelectedScan()
        if (finish) {
            postSlideTopBarOut(contentView) {
                requireActivity().supportFragmentManager
                    .apply {
                        findFragmentByTag("FloorAlignFragPort")?.let {
                            beginTransaction().remove(it).commit()
                        }
                    }
            }

        } else {
            requireActivity().supportFragmentManager
                .apply {
                    findFragmentByTag("FloorAlignFragPort")?.let {
                        beginTransaction().remove(it).commit()
                    }
                }
        }
    }

    /**
     * Sends a dig event holding the project id, the offline project id and the numeric click name,
     * encoded as a JSON string. The event name is passed both as the first and the last argument.
     */
    private fun reportFloorAlignClick(clickName: Int) {
        digVModel.dig(
            DigRequest(
                "onFloorAlignFragClick", JSONObject()
                    .put(
                        "project_id", projectDataModel.projectId
                    ).put(
                        "offline_id", projectDataModel.projectInfo().projectOfflineId
                    ).put(
                        "click_name", clickName
                    ).toString(),
                "onFloorAlignFragClick"
            )
        )
    }

}
