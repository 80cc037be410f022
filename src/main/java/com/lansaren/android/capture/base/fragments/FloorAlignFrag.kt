/*
 * Runs the floor alignment screen, where the scans of one floor are moved in height against a base
 * floor in the point cloud renderer and the result is written back as new scan matrices. When the
 * view is created, it records the renderer's display state, enters group alignment, picks the
 * floor to align and loads stored floor heights. It then binds observers and click listeners and
 * slides the top bar in. Picking a floor points the renderer at that floor and its base floor.
 * Dragging the vertical bar or dragging in the renderer moves the floor, and floorOffsets keeps
 * the bar position for each floor so that both inputs stay in step. Confirm asks the renderer to
 * finish, and the matrices arrive through groupAlignResult; cancel or back may ask before
 * discarding, and onDestroyView restores the saved display state.
 */
package com.lansaren.android.capture.base.fragments

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.base.view.DimensionSwitch
import com.lansaren.android.capture.base.view.VerticalCenterPointSeekBar
import com.lansaren.android.logMessageThird
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.setViewGone
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.ui.model.FloorCardModel
import com.lansaren.android.ui.view.FloorViewCyclops
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.StatusBarUtils
import com.lansaren.android.utils.dpToPxInt
import com.lansaren.android.widget.CommonConfirmDialog
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.PanDeviceVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SnackBarVModel
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue
import org.json.JSONObject

/**
 * 楼层对齐界面
 */
internal class FloorAlignFrag : BaseFragment() {

    /**
     * Holds the alignment state this screen reads and writes: the floor being aligned, per-floor
     * bar offsets and heights, the align mode flag and the scan id in failedAndFloorFirstScan.
     */
    private val floorAlignVModel by rsActivityViewModels<FloorAlignVModel>()

    private val renderViewModel by rsActivityViewModels<RenderViewModel>()

    private val commonShootVModel by rsActivityViewModels<CommonShootVModel>()

    private val projectDataModel by rsActivityViewModels<ProjectDataModel>()

    private val snackBarVModel by rsActivityViewModels<SnackBarVModel>()

    private val digVModel by rsActivityViewModels<DigVModel>()

    private val panDeviceVModel by rsActivityViewModels<PanDeviceVModel>()

    private val baseAlgorithmModel by rsActivityViewModels<BaseAlgorithmModel>()

    override fun layoutRes(): Int = R.layout.cbase_layout_fragment_floor_align

    // Used by the outlined click listeners of the two-step flow
    fun cancelAlign() = handleCancel()
    /**
     * Exposes the shared view models to the outlined click listeners, which receive this fragment.
     */
    fun projectDataModelOf(): ProjectDataModel = projectDataModel
    fun floorViewModelOf(): FloorAlignVModel = floorAlignVModel
    fun renderViewModelOf(): RenderViewModel = renderViewModel


    /**
     * The callback is enabled from the start, so every back press goes to handleCancel instead of
     * default navigation; while floorAlignMode is not true, that handler does nothing. The
     * callback is removed in onDestroyView.
     */
    private val onBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleCancel()
            }
        }
    }


    private fun onFloorIndexChanged(index: Int?) {
        // The index only gates the update; the floor actually shown comes from alignedValue, and
        // if either is null the refresh is skipped.
        index ?: return
        val mainBeAlignedFloor = floorAlignVModel.alignedValue ?: return
        
        // The render set starts with the floor under alignment and adds the base floor when
        // getBeAlignedFloor finds one. Without a base floor, baseFloor falls back to the aligned
        // floor, so the base scan ids below come from that same floor.
        val floors = mutableListOf(mainBeAlignedFloor)
        val baseFloor = floorAlignVModel.getBeAlignedFloor(projectDataModel.getFloors())?.let {
            floors.add(it.floor)
            it.floor
        } ?: mainBeAlignedFloor
        // changeFloor receives the stored height of the aligned floor, or 0 when none is stored,
        // together with the floor numbers to show.
        val floorHeight = projectDataModel.getFloorHeightFromDb(mainBeAlignedFloor) ?: 0f
        renderViewModel.changeFloor(
            floorHeight, floors.toIntArray(),
            projectDataModel.floorNameMap
        )
        // Requests a redraw through postValue, so the flag is delivered on the main thread.
        renderViewModel.requestRender.postValue(true)

        // Three scan sets go to the renderer: the group to move from getToAlignedGroup, the fixed
        // scans on the base floor, and every scan whose floorIndex equals the aligned floor,
        // passed as a set.
        val needAlignScanIds = floorAlignVModel.getToAlignedGroup(projectDataModel.scanModels2, mainBeAlignedFloor)
        val baseScanIds = floorAlignVModel.getScanIdsOnFloor(projectDataModel.scanModels2, baseFloor)
        val triedScanIds = projectDataModel.scanModels2.filter { it.floorIndex == mainBeAlignedFloor }.map { it.scanId }
        renderViewModel.setGroupAlign(needAlignScanIds, baseScanIds, triedScanIds.toSet())

        // In dimension 1, where the height bar is shown, the all-floor highlight is applied again
        // after the floor change.
        val switchDimension = findViewByIdNullable(R.id.view_dimension_switch) as DimensionSwitch?
        if (switchDimension?.currentDimension == 1) {
            renderViewModel.setHighLightAllFloors()
        }
    }


    private fun onAlignResultChanged(it: Pair<Boolean, Any?>?) {
        // Only a non-null second element, the matrices keyed by String, is applied. A result with
        // null matrices changes nothing here, while its first element is read by handleCancel.
        if(it == null) return
        if (it.second != null) {
            // Marks the project as manually aligned before the matrices are written.
            projectDataModel.setManualAlignFlag(projectDataModel.projectId,true) /*手动对齐后，将标志位置为true*/
            // groupAlignMatrices splits the matrices by floor using scanModels2, and each floor's
            // set is written with forceUpdateMatrix. The last flag is true only while
            // failedAndFloorFirstScan is non-empty.
            floorAlignVModel.groupAlignMatrices(projectDataModel.scanModels2, it.second as Map<String, FloatArray>).forEach { (floor, matrices) ->
                baseAlgorithmModel.forceUpdateMatrix(projectDataModel.deviceType, projectDataModel.projectPath, floor, matrices.toMutableMap(),true,floorAlignVModel.failedAndFloorFirstScan.isNotEmpty())
            }
        }
    }

    private fun onHeightOffsetChanged(offset: Float) {
        // Height drags from the renderer are applied only while the display dimension is 2. The
        // bar is hidden in that dimension, but its progress is still kept in step.
        if (renderViewModel.displayDimension != 2) return
        val seekBar = findViewByIdNullable(R.id.heightSeekBar) as VerticalCenterPointSeekBar? ?: return
        val range = floorAlignVModel.run { maxOffset - minOffset }
        run {
            // Dividing the reported offset by the offset range per bar unit converts it to bar
            // units. Example: maxOffset - minOffset = 4 and a bar span of 2 give 2 per unit, so an
            // offset of 0.5 adds 0.25; a progress of 0.9 then becomes 1.15 and is clamped to 1.0.
            val next = seekBar.currentProgress + (offset / (range / (seekBar.absoluteMaxValue - seekBar.absoluteMinValue)))
            val current = when {
                next > 1.0 -> 1.0
                next < -1.0 -> -1.0
                else -> next
            }
            seekBar.setProgress(current)
            // The clamped progress is stored for the aligned floor, under key 0 when none is set.
            // onSeekBarProgressChanged measures later drags from it, and re-selecting the floor
            // restores it.
            floorAlignVModel.floorOffsets[floorAlignVModel.floorAligned.value ?: 0] = current.toFloat()
        }
    }

    private fun onSeekBarProgressChanged(
        seekBar: VerticalCenterPointSeekBar,
        thumb: VerticalCenterPointSeekBar,
        current: Double
    ) {
        // Within 0.0005 of the centre, the device gives a 50 ms haptic tick on API 26 and up, and
        // the calling thread then pauses for 100 ms. Below API 26, only the pause happens.
        if (current.absoluteValue <= 0.0005) {
            val vibrator = this.context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        50,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            }
            Thread.sleep(100)
        }

        // Only the change since the stored progress is sent, not the absolute position. Example: a
        // range of 4, a bar span of 2, a stored 0.1 and a current 0.35 give a half offset of 0.25
        // and a height change of 0.5.
        val halfOffset = current - (floorAlignVModel.floorOffsets[floorAlignVModel.floorAligned.value ?: 0] ?: 0f)
        val offset =
            ((floorAlignVModel.maxOffset - floorAlignVModel.minOffset) / (seekBar.absoluteMaxValue - seekBar.absoluteMinValue) * halfOffset).toFloat()
        // Storing the new progress makes it the baseline for the next callback; without it, each
        // move would resend the whole distance from the old baseline.
        floorAlignVModel.floorOffsets[floorAlignVModel.floorAligned.value ?: 0] = current.toFloat()
        renderViewModel.setTranslateGroupAlignHeight(offset, 1)
    }

    /**
     * 执行从屏幕上方滑入顶部布局的动画
     */
    private fun animateTopLayoutIn() {
        viewByIdNullable(R.id.layout_top)?.let { topView ->
            val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
            // Slides the top margin from minus the view's height to 0, so the bar moves from fully
            // above its slot into place over 300 ms.
            val slideAnimator = ValueAnimator.ofInt(-topView.height, 0)
            slideAnimator.duration = 300
            slideAnimator.interpolator = AccelerateDecelerateInterpolator()
            slideAnimator.addUpdateListener { animator ->
                updateTopMargin(layoutParams, topView, animator)
            }
            slideAnimator.start()
        }
    }

    private fun updateTopMargin(
        layoutParams: ViewGroup.MarginLayoutParams,
        topView: View,
        animator: ValueAnimator
    ) {
        // animatedValue is the boxed Int from ofInt. Reassigning layoutParams makes the view lay
        // out again with the new margin.
        layoutParams.topMargin = animator.animatedValue.toString().toInt()
        topView.layoutParams = layoutParams
    }

    /**
     * 绑定各类观察者，监听ViewModel中数据的变化
     */
    private fun bindObservers() {
        // Observed with the fragment as lifecycle owner, so delivery stops while it is stopped and
        // ends when it is destroyed. Null height drags are ignored.
        floorAlignVModel.floorAligned.observe(this) { onFloorIndexChanged(it) }
        renderViewModel.groupAlignResult.observe(this) { onAlignResultChanged(it) }
        renderViewModel.onPointCloudHeightTranslateY.observe(this) { if (it != null) onHeightOffsetChanged(it) }
    }

    private fun isTouchInside(target: View, event: MotionEvent): Boolean {
        // Compares the raw touch point with the part of target that is visible, in global
        // coordinates.
        Rect().also { rect ->
            target.getGlobalVisibleRect(rect)
            if (rect.contains(event.rawX.toInt(), event.rawY.toInt()))
                return true
        }
        return false
    }

    /**
     * 楼层对齐取消点击
     */
    private fun handleCancel() {
        // Does nothing unless floorAlignMode is true.
        if (floorAlignVModel.floorAlignMode.value == true) {
            logMessageThird("楼层对齐点击取消")
            // 执行取消对齐的逻辑
            val shouldDeleteScan =
                floorAlignVModel.failedAndFloorFirstScan.isNotEmpty()
            if (shouldDeleteScan) {
                CommonConfirmDialog(requireContext())
                    .setTitle(getString(R.string.pan_shot_no_save_tip))
                    .setContent(getString(R.string.rs_text_return_and_delete))
                    .setOk(getString(R.string.pan_shot_exit)) {
                        logMessageThird("确认删除")
                        // The scan is removed only if it can still be found; otherwise the exit
                        // goes ahead after logging.
                        val previousScan =
                            projectDataModel.findScanById(floorAlignVModel.failedAndFloorFirstScan)
                        if (previousScan != null) {
                            projectDataModel.removeScan(floorAlignVModel.failedAndFloorFirstScan)
                        } else {
                            logMessageThird("点位找不到")
                        }
                        // Teardown order: leave align mode, drop the renderer's group, selection
                        // and edit mode, then show only the current floor and clear the per-floor
                        // heights and offsets.
                        floorAlignVModel.applyAlignment(false)
                        renderViewModel.cancelGroupAlign()
                        renderViewModel.clearSelectedPoint()
                        renderViewModel.setOperateMode(OperateMode.DISPLAY)
                        renderViewModel.changeFloor(
                            projectDataModel.getFloorHeightFromDb(projectDataModel.currentFloor)
                                ?: 0f,
                            intArrayOf(projectDataModel.currentFloor),
                            projectDataModel.floorNameMap
                        )

                        floorAlignVModel.floorHeights.clear()
                        floorAlignVModel.floorOffsets.clear()
                    }.setCancel(getString(R.string.rs_cancel))
                    .show()
            } else {
                // Without a pending scan, the dialog appears only when the last group align
                // result's first flag is true; a missing result counts as false.
                val value = renderViewModel.groupAlignResult.value
                val hasAlignResult = value?.first ?: false
                if (hasAlignResult) {
                    CommonConfirmDialog(requireContext())
                        .setTitle(getString(R.string.pan_shot_no_save_tip))
                        .setContent(getString(R.string.pan_shot_no_save_content))
                        .setOk(getString(R.string.pan_shot_exit)) {
                            floorAlignVModel.applyAlignment(false)
                            renderViewModel.cancelGroupAlign()
                            renderViewModel.clearSelectedPoint()
                            renderViewModel.setOperateMode(OperateMode.DISPLAY)
                            renderViewModel.changeFloor(
                                projectDataModel.getFloorHeightFromDb(projectDataModel.currentFloor)
                                    ?: 0f,
                                intArrayOf(projectDataModel.currentFloor),
                                projectDataModel.floorNameMap
                            )
                            floorAlignVModel.floorHeights.clear()
                            floorAlignVModel.floorOffsets.clear()
                        }.setCancel(getString(R.string.rs_cancel))
                        .show()
                } else {
                    // With nothing to lose, the exit is immediate. The floor view and stored
                    // offsets are not touched here; resetAlignState resets them when the view is
                    // destroyed.
                    floorAlignVModel.applyAlignment(false)
                    renderViewModel.cancelGroupAlign()
                    renderViewModel.clearSelectedPoint()
                    renderViewModel.setOperateMode(OperateMode.DISPLAY)
                }
            }
        }
    }

    /**
     * Called from onDestroyView: shows only the current floor, drops per-floor heights and
     * offsets, and puts back the align status saved by setupAlignMode(true) before restoreDisplay.
     */
    private fun resetAlignState() {
        //复位参与楼层对齐的数据状态
        renderViewModel.changeFloor(
            projectDataModel.getFloorHeightFromDb(projectDataModel.currentFloor) ?: 0f,
            intArrayOf(projectDataModel.currentFloor)
        )
        floorAlignVModel.floorHeights.clear()
        floorAlignVModel.floorOffsets.clear()

        //复位渲染状态
        renderViewModel.alignStatus.postValue(floorAlignVModel.aligning)
        renderViewModel.restoreDisplay()
    }

    @SuppressLint("MissingPermission")
    private fun setupAlignMode(isAlignMode: Boolean) {
        if (isAlignMode) {
            // Saves the display dimension and align status in effect before alignment;
            // setupAlignMode(false) and resetAlignState restore them.
            floorAlignVModel.alignMode = renderViewModel.displayDimension
            floorAlignVModel.aligning = renderViewModel.alignStatus.value ?: false

            (findViewByIdNullable(R.id.heightSeekBar) as VerticalCenterPointSeekBar?)
                ?.apply {
                    // Each progress change reaches onSeekBarProgressChanged, which uses this bar's
                    // min and max for the unit conversion.
                    setOnSeekBarChangeListener { seekBar, current ->
                        onSeekBarProgressChanged(this, seekBar, current)
                    }
                }

            (findViewByIdNullable(R.id.view_dimension_switch) as DimensionSwitch?)
                ?.apply {
                    switchListener = (object : DimensionSwitch.SwitchListener {
                        override fun onDimensionChanged(newDimension: Int) {
                            // Dimension 3 requests a parallel projection with the fixed values
                            // shown; any other dimension sends a request with the dimension alone.
                            when (newDimension) {
                                3 -> {
                                    renderViewModel.notifyRequest(
                                        RenderRequest(
                                            newDimension,
                                            90f,
                                            -0.1f,
                                            RenderRequest.Projection.PARALLEL
                                        )
                                    )
                                } else -> {
                                    renderViewModel.notifyRequest(RenderRequest(newDimension))
                                }
                            }

                            // Only dimensions 1 and 2 change the height bar and highlight.
                            // Dimension 1 shows the bar and highlights all floors; dimension 2
                            // hides it and turns the highlight flag off, both with 0.6f.
                            when (newDimension) {
                                1 -> {
                                    (findViewByIdNullable(R.id.heightSeekBar) as VerticalCenterPointSeekBar?)
                                        ?.apply {
                                            visibility = View.VISIBLE
                                        }

                                    renderViewModel.setHighLightAllFloors(Pair(true, 0.6f))
                                }
                                2 -> {
                                    (findViewByIdNullable(R.id.heightSeekBar) as VerticalCenterPointSeekBar?)
                                        ?.apply {
                                            visibility = View.GONE
                                        }

                                    renderViewModel.setHighLightAllFloors(Pair(false, 0.6f))
                                }

                            }
                        }

                    })

                    // These three calls sit inside the switch's apply block, so they run only when
                    // the dimension switch exists. The view then starts in dimension 2 and
                    // alignStatus is reset to false.
                    clickDimensionLater(2)
                    renderViewModel.alignStatus.postValue(false)
                    renderViewModel.setHighLightAllFloors()
                }

        } else {
            // Leaving align mode returns the renderer to the dimension and status recorded when
            // alignment began.
            renderViewModel.notifyRequest(RenderRequest(floorAlignVModel.alignMode))
            renderViewModel.alignStatus.postValue(floorAlignVModel.aligning)
        }
    }

    private fun postAnimateTopLayout(layoutView: View) {
        // Deferred with post so that the slide reads topView.height after the view is laid out,
        // not during setup, when it can still be 0.
        layoutView.post {
            animateTopLayoutIn()
        }
    }

    private fun setupFloorSelector() {
        // Only floors with at least one scan are offered, sorted by floor number. When there is no
        // project model, the selector is left untouched.
        val floors = projectDataModel.projectModelLive.value?.floors?.filter { it.scanSize > 0 } ?: return
        (findViewByIdNullable(R.id.view_floor_select) as FloorViewCyclops?)?.let {
            it.setFloors(floors.map {
                FloorCardModel().apply {
                    floorTotal = it.floor
                    label = it.floorName
                    isSelected = it.selected
                }
            }.sortedWith(compareBy<FloorCardModel> { it.floorTotal }))
        }

        //只有一个楼层的时候，不显示楼层选择
        if (floors.size == 1) {
            (findViewByIdNullable(R.id.view_floor_select) as FloorViewCyclops?)?.setViewGone()
        }
    }



    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val ev = ev ?: return super.dispatchTouchEvent(ev)
        // Touches inside the floor selector are sent straight to contentView and consumed,
        // bypassing super. All other touches, and every touch when the selector is missing, take
        // the normal path.
        val floors =
            findViewByIdNullable(R.id.view_floor_select) as FloorViewCyclops? ?: return super.dispatchTouchEvent(
                ev
            )

        if (isTouchInside(floors, ev)) {
            contentView.dispatchTouchEvent(ev)
            return true
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }

    override fun onDestroyView() {
        // Restores floors and display state first, then drops the back callback so that back
        // presses no longer reach handleCancel.
        resetAlignState()
        onBackPressedCallback.remove()
        super.onDestroyView()
    }

    override fun onViewModelAvailable(view: View) {
        val topLayoutView: View = findViewById(R.id.layout_top)
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(context)
        val dp = 44.dpToPxInt()
        // The top bar is sized to the status bar height plus 44 dp. For example, a 24 px status
        // bar at 3x density gives 24 + 132 = 156 px.
        val size = statusBarHeight + dp
        topLayoutView.apply {
            val layoutParams = this.layoutParams
            layoutParams.height = size
            this.layoutParams = layoutParams
        }

        // Registered with the fragment as owner, so it would also detach when the fragment is
        // destroyed; onDestroyView removes it earlier.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Observers attach after initFloorAlign; a LiveData observer still receives the value that
        // is current when it attaches.
        initFloorAlign()
        bindObservers()
        setupClickListeners()
        postAnimateTopLayout(findViewById(R.id.layout_top))
    }

    private fun setupClickListeners() {
        val infoButton: View? = findViewByIdNullable(R.id.iv_info_button_floorAlign)
        infoButton?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Device id for the analytics event: pan devices use panUid, phones use the device
                // model, and other devices use the connected scanner's display name, which may be
                // null.
                val deviceID = when (projectDataModel.deviceType) {
                    DeviceType.PAN -> {
                        panDeviceVModel.panUid
                    }

                    DeviceType.PHONE -> {
                        Build.MODEL
                    }

                    else -> {
                        commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.displayName
                    }
                }
                // For phones, the block's last expression, Build.MODEL, is the value; other device
                // types reuse deviceID.
                val deviceID2 = if(projectDataModel.deviceType == DeviceType.PHONE){
                    Build.VERSION.SDK_INT.toString()
                    Build.MODEL
                }else{
                    deviceID
                }
                // scanID is the first scan's id, or an empty string when the project has no scans.
                digVModel.dig(
                    digRequest = DigRequest(
                        eventName = "onHelpGuideClick",
                        action = JSONObject()
                            .put("project_id", projectDataModel.projectId)
                            .put("offline_id", projectDataModel.projectModel.projectOfflineId)
                            .put("device_id",deviceID2)
                            .put("device_type",projectDataModel.deviceType.value)
                            .put("click_name",7)
                            .put("scanID",projectDataModel.scanModels2.firstOrNull()?.scanId?:"")
                            .toString(),
                        uiCode = "onHelpGuideClick"
                    )
                )

                // The help page URL is CaptureGlobal's string value for
                // phonesdk_floor_adjustment_help, falling back to the bundled resource when that
                // value is null.
                CaptureGlobal.instance.startDownload(
                    requireActivity(),
                    0,
                    url = CaptureGlobal.instance.getStringValue("phonesdk_floor_adjustment_help")
                        ?: getString(R.string.rs_url_help_floor_align)
                )
            }
        })
        val cancelTextView: View? = findViewByIdNullable(R.id.tv_floorAlign_cancel)
        cancelTextView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                handleCancel()
            }
        })

        (findViewByIdNullable(R.id.view_floor_select) as FloorViewCyclops?)
            ?.chooseCallback = (object : FloorViewCyclops.FloorChooseCallback {
                override fun onFloorSelected(floorTot: Int) {
                    // Re-selecting the floor that is already being aligned is ignored.
                    if (floorAlignVModel.floorAligned.value != null && floorTot == floorAlignVModel.floorAligned.value) return
                    floorAlignVModel.setAlignedValue(floorTot)
                    //更新seekBar进度
                    val seekBar = findViewByIdNullable(R.id.heightSeekBar) as VerticalCenterPointSeekBar?
                    val offset =
                        floorAlignVModel.floorOffsets[floorAlignVModel.floorAligned.value ?: 0]
                            ?: 0f
                    // The bar jumps to the offset saved for that floor, or 0 for a floor that has
                    // not been moved, so the next drag's delta starts from there.
                    seekBar?.setProgress(offset.toDouble())
                }
            })

        val okTextView: View = viewById(R.id.tv_floorAlign_ok)
        okTextView.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Confirm asks the renderer to commit only while floorAlignMode is true; the
                // selection and DISPLAY mode are reset either way.
                if (floorAlignVModel.floorAlignMode.value == true) {
                    renderViewModel.confirmGroupAlign()
                }
                renderViewModel.clearSelectedPoint()
                renderViewModel.setOperateMode(OperateMode.DISPLAY)
            }
        })

        // With a pending scan and a set floor, the screen becomes a two-step flow. This block must
        // follow the listeners above, because setOnClickListener replaces the earlier cancel and
        // confirm handlers.
        if(floorAlignVModel.failedAndFloorFirstScan.isNotEmpty()){
            floorAlignVModel.floorAligned.value?.let { index ->
                (findViewByIdNullable(R.id.tv_title) as TextView?)?.apply {
                    text = String.format(getString(R.string.rs_text_floor_align_height_tip),projectDataModel.getFloorNameByFloor(index))
                }
                (findViewByIdNullable(R.id.iv_info_button_floorAlign) as View?)?.apply {
                    visibility = View.INVISIBLE
                }

                // Both outlined listeners receive the same IntRef instance and the floor index, so
                // a value written by one is visible to the other.
                val isSave = Ref.IntRef()
                (findViewByIdNullable(R.id.tv_floorAlign_cancel) as TextView?)?.apply {
                    setOnClickListener(FloorAlignNextClickListener(isSave,this@FloorAlignFrag,index))
                }

                (findViewByIdNullable(R.id.tv_floorAlign_ok) as TextView?)?.apply {
                    text = getString(R.string.ts_text_next)
                    setOnClickListener(FloorAlignSaveClickListener(isSave,this@FloorAlignFrag,index))
                }

                (findViewById(R.id.view_dimension_switch) as DimensionSwitch).apply {
                    setViewGone()
                    selectDimension(1)
                }
            }
        }
    }

    private fun initFloorAlign() {
        //初始化配置
        setupAlignMode(true)
        renderViewModel.enterGroupAlign()

        projectDataModel.currentFloor.let {
            // A currentFloor of 1000 selects the highest floor that has scans instead. This needs
            // at least one such floor, because first() throws on an empty list.
            if (it == 1000) {
                floorAlignVModel.setAlignedValue(
                    projectDataModel.getFloors().filter { it.scanSize > 0 }.sortedByDescending { it.floor }.first().floor)
            } else {
                floorAlignVModel.setAlignedValue(it)
            }
        }

        setupFloorSelector()
        if (BuildConfig.IS_CAPTURE_SDK) {
            (findViewByIdNullable(R.id.iv_info_button_floorAlign) as View?)
                ?.apply { visibility = View.INVISIBLE }
        }

        (findViewById(R.id.tv_title) as TextView).text =
            getString(R.string.rs_text_floor_adjust)

        // Heights are loaded for every floor, scanned or not, with 0 where none is stored.
        projectDataModel.getFloors().forEach {
            floorAlignVModel.floorHeights[it.floor] =
                projectDataModel.getFloorHeightFromDb(it.floor) ?: 0f
        }

        //重置进度条
        (findViewByIdNullable(R.id.heightSeekBar) as VerticalCenterPointSeekBar?)?.setProgress(0.0)

        // Closes any snackbar that is still showing.
        snackBarVModel.dismissForce()
    }


}
