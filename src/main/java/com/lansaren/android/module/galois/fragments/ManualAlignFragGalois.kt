/*
 * Runs a manual-alignment screen: the user drags the selected scan in the point-cloud render,
 * nudges its height with a vertical slider, then saves or discards the new pose. When its views
 * are ready, ManualAlignFragGalois puts the render into manual-align and editor mode, wires the
 * buttons, the 2D/3D switch and the LiveData observers, and enables saving once a touch-up, a
 * height change or a slider move is seen. Saving reads the scan's current matrix from the render,
 * picks an alignment path on the IO dispatcher, stores the resulting matrix, sends an analytics
 * event and leaves through a top-bar slide-out that removes the fragment by its tag. Backing out
 * asks for confirmation in a way that depends on alignEnabled, a pending floor change and whether
 * save is enabled, and onDestroyView returns the shared view models to display mode.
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
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.view.VerticalCenterPointSeekBar
import com.lansaren.android.model.DeviceType
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.models.OnPointCloudTouchEvent
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.runOnMainThread
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.launchCoroutine
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.DimensionSwitch
import com.lansaren.android.view.SectionSpinner
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.android.widget.CommonLoadingDialog
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.GaloisAlgorithmModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisShootSettingModel
import com.ellario.android.viewmodel.GaloisShootVModel
import com.ellario.android.viewmodel.GaloisVMGroup
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.ellario.android.viewmodel.SectionVModel
import com.ellario.android.viewmodel.model.ChangeFloorScanData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.math.abs

class ManualAlignFragGalois : BaseFragment() {
    // 高度滑杆上次的进度，用于计算高度增量
    private var lastProgress = 0.0

    // 数据
    private val shootVModel: ShootVModel by rsActivityViewModels()
    /**
     * All view models are delegated through rsActivityViewModels; onDestroyView writes back the
     * selected point name, edit mode, operate mode, capture flag and change-floor flag on some of
     * them when this view goes away.
     */
    private val renderViewModel: RenderViewModelForFlutter by rsActivityViewModels()
    private val projectDataModel: ProjectDataModel by rsActivityViewModels()
    private val sectionVModel: SectionVModel by rsActivityViewModels()
    private val digVModel: DigVModel by rsActivityViewModels()

    private val galoisVMGroup: GaloisVMGroup by rsActivityViewModels()
    private val commonShootVModel: CommonShootVModel by rsActivityViewModels()
    private val galoisShootVModel: GaloisShootVModel by rsActivityViewModels()
    private val galoisDeviceModel: GaloisDeviceModel by rsActivityViewModels()
    private val renderControllerVModel: RenderControllerMethodChannelVModel by rsActivityViewModels()
    private val shootSettingModel: GaloisShootSettingModel by rsActivityViewModels()

    private val algorithmModel: GaloisAlgorithmModel by rsActivityViewModels()

    /**
     * Enabled from creation, so the system back gesture always goes through the same onBack flow
     * as the cancel button; it is registered with this fragment as owner in onViewModelAvailable
     * and removed again in onDestroyView.
     */
    private val mBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBack()
            }
        }
    }
    /**
     * Null until onViewModelAvailable creates it; save() shows it, and every exit path and the
     * early return in processSave dismiss it through the safe call.
     */
    private var loadingDialog: CommonLoadingDialog? = null
    override fun layoutRes(): Int = R.layout.galois_layout_frag_manual_align

    /**
     * Order matters here: manual-align mode is entered first, with an empty name when no point is
     * selected, before any listener can send render requests or tracking events for the selected
     * scan.
     */
    override fun onViewModelAvailable(view: View) {
        renderControllerVModel.enterManualAlign(renderViewModel.getSelectedPointName() ?: "")

        // Posting defers the slide until layout has run, because slideTopBarIn starts from minus
        // the measured height of the top bar.
        postTopBarSlideIn(view)

        requireActivity().onBackPressedDispatcher.addCallback(this, mBackPressedCallback)
        findViewById<View>(R.id.tv_cancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) = onBack()
        })
        val dimensionSwitch = findViewById<DimensionSwitch>(R.id.view_dimension_switch)
        val hor = getString(R.string.galois_render_hor_mode)
        val ver = getString(R.string.galois_render_ver_mode)
        dimensionSwitch.setLabels(hor, ver)
        // This initial selection is made before setSwitchListener below, so it happens before the
        // listener in the next step is attached.
        dimensionSwitch.performDimensionClick(2)

        dimensionSwitch.setSwitchListener(object : DimensionSwitch.SwitchListener {
            override fun onDimensionSelected(dimension: Int) {
                // Any dimension other than 3 maps to mode 2, for example 2 gives mode 2 and 3
                // gives mode 1.
                val mode = if (dimension == 3) 1 else 2 // 1: 3D; 2: 2D俯视图
                // A request is posted only when the render's current request id differs, so
                // choosing the dimension already shown sends nothing.
                if (renderViewModel.getRenderRequestId() != mode) {
                    val renderRequest = RenderRequest(displayDimension = mode)
                    renderViewModel.postRenderRequest(renderRequest)
                }

                if (mode == 2) {
                    // Click codes sent to trackManualAlignClick are 2 for the top-down view and 3
                    // for 3D; onBack sends 1.
                    trackManualAlignClick(2)
                    findViewByIdNullable<VerticalCenterPointSeekBar>(R.id.heightSeekBar)?.visibility = View.GONE
                } else {
                    trackManualAlignClick(3)
                    findViewByIdNullable<VerticalCenterPointSeekBar>(R.id.heightSeekBar)?.visibility = View.VISIBLE
                }

                // Only in 3D is the scan matrix requested again; the callback is empty, so nothing
                // here uses the returned matrix.
                if (mode == 1) {
                    renderViewModel.getSelectedPointName()?.let {
                        renderViewModel.getScanMatrixAsync(it) { }
                    }
                }
            }
        })
        // 调整高度 seekBar
        lastProgress = 0.0
        // The slider starts at 0 each time the view is built, matching lastProgress, so the first
        // drag's delta is measured from the centre.
        findViewByIdNullable<VerticalCenterPointSeekBar>(R.id.heightSeekBar)?.let { seekBar ->
            seekBar.setProgress(lastProgress)
            seekBar.setOnSeekBarChangeListener { changedSeekBar, newProgress ->
                onSeekBarChanged(seekBar, changedSeekBar, newProgress)
            }
        }
        // With alignEnabled false, save starts disabled at half opacity and is turned on later by
        // a touch-up, a height change or a slider move; with alignEnabled true it is enabled from
        // the start.
        if (!shootVModel.alignEnabled) {
            findViewById<View>(R.id.tv_save).alpha = 0.5f
            findViewById<View>(R.id.tv_save).isEnabled = false
        }

        findViewById<View>(R.id.tv_save).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                save()
            }
        })
        val absorbIcon = findViewById<ImageView>(R.id.iv_shoot_setting_absorb)
        // The lambda reads the setting on every call, so invoking it after a toggle shows the new
        // state; the same setting becomes the isOpt flag in processSave.
        val updateImageBlock = {
            if (shootSettingModel.isAdsorbAlign()) {
                absorbIcon.setImageResource(R.drawable.galois_ic_manual_align_absorb_on)
            } else {
                absorbIcon.setImageResource(R.drawable.galois_ic_manual_align_absorb_off)
            }
        }
        updateImageBlock()
        absorbIcon.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The setting is flipped first, so both the icon and the toast reflect the new
                // value, for example off to on shows the on icon and the on tip.
                shootSettingModel.setAdsorbAlign(!shootSettingModel.isAdsorbAlign())
                updateImageBlock()
                if (shootSettingModel.isAdsorbAlign()) {
                    ToastUtil.showShortMessage(getString(R.string.galois_text_manual_align_adsorb_on_tip))
                } else {
                    ToastUtil.showShortMessage(getString(R.string.galois_text_manual_align_adsorb_off_tip))
                }
            }
        })

        loadingDialog = CommonLoadingDialog(requireContext())
        // Editor mode lasts while this screen is shown; onDestroyView switches back to
        // OperateMode.DISPLAY.
        renderViewModel.setOperateMode(OperateMode.EDITOR)
        initSectionVM()
        algorithmModel.onEnterManualAlign()
        // The slider follows the render's own height changes (the Dart side's onScanHeightChanged, pulsed back to null).
        // Its own drags go out through translateHeightLiveData and are not read back here.
        renderViewModel.heightTranslateLiveData.observe(this) { offset ->
            if (offset == null) return@observe
            // Converts a render height offset into slider progress, where the whole slider range
            // stands for 40 units: with absoluteMinValue -1 and absoluteMaxValue 1 the divisor is
            // 40 / 2 = 20, so an offset of 5 adds 0.25.
            findViewByIdNullable<VerticalCenterPointSeekBar>(R.id.heightSeekBar)?.let { seekBar ->
                var newProgress: Double = seekBar.getCurrentProgress() + offset / (40.0 / (seekBar.absoluteMaxValue - seekBar.absoluteMinValue))
                // The result is clamped to [-1, 1], for example 0.9 + 0.25 = 1.15 becomes 1.0;
                // lastProgress is then set so the next drag's delta in onSeekBarChanged starts
                // from this position.
                if (newProgress > 1.0) newProgress = 1.0
                if (newProgress < -1.0) newProgress = -1.0
                seekBar.setProgress(newProgress)
                lastProgress = newProgress
            }
        }
        // A touch-up on the point cloud marks the end of a drag and is taken as an edit, so save
        // becomes available.
        renderViewModel.touchEventLiveData.observe(this) { event ->
            if (event?.action == OnPointCloudTouchEvent.Action.UP) {
                findViewById<View>(R.id.tv_save).alpha = 1.0f
                findViewById<View>(R.id.tv_save).isEnabled = true
            }
        }
        // Any non-null, non-empty id counts as a height change and enables save; null or empty
        // values are ignored.
        renderViewModel.heightChangeLiveData.observe(this) { id ->
            if (!id.isNullOrEmpty()) {
                findViewById<View>(R.id.tv_save).alpha = 1.0f
                findViewById<View>(R.id.tv_save).isEnabled = true
            }
        }
        // Requests the matrix of the scan selected at entry with an empty callback, the same
        // request the 3D switch makes.
        renderViewModel.selectedPointLiveData.value?.let { id ->
            renderViewModel.getScanMatrixAsync(id) {

            }
        }
        // On a true value the screen is torn down at once: manual align is cancelled and exited,
        // the selection is cleared, and the fragment is removed by tag without the top-bar
        // animation; null or false values do nothing.
        shootVModel.showChangeBeAlignedLive.observe(this) { requestShowChange ->
            if (requestShowChange == true) {
                renderControllerVModel.cancelManualAlign()
                renderControllerVModel.exitManualAlign()
                renderViewModel.clearSelectedScan()
                loadingDialog?.dismiss2()
                // Removal only happens when the fragment was added under this exact tag; otherwise
                // currentFrag is null and nothing is removed.
                val currentFrag = requireActivity().supportFragmentManager.findFragmentByTag("ManualAlignFragGalois")
                currentFrag?.let {
                    requireActivity().supportFragmentManager.beginTransaction().remove(it).commit()
                }
            }
        }
    }

    /**
     * Picks one of four outcomes: alignEnabled with a pending floor change asks to restore the
     * floor; alignEnabled without one asks to cancel the alignment; alignEnabled false with save
     * enabled asks to drop the edits; otherwise it exits at once.
     */
    private fun onBack() {
        trackManualAlignClick(1)
        if (shootVModel.alignEnabled) {
            if (shootVModel.changeFloorScanData != null) {
                CommonConfirmDialog(requireContext())
                    .setLayoutId(R.layout.base_layout_dialog_common_confirm_black)
                    .setTitle(getString(R.string.rs_text_manual_align_cancel_dialog_title))
                    .setContent(getString(R.string.rs_text_floor_recover))
                    .setOk(getString(R.string.make_sure)) {
                        val changeFloorScanData: ChangeFloorScanData = shootVModel.changeFloorScanData!!
                        // The floor change is restored before the exit animation starts, and only
                        // when the user confirms.
                        galoisVMGroup.restoreFloorChange(changeFloorScanData)
                        animationExitFrag()
                    }
                    .setCancel(getString(R.string.rs_cancel))
                    .show2()
            } else {
                val title = getString(R.string.rs_text_manual_align_cancel_title)
                var defaultContent: String = getString(R.string.rs_text_manual_align_cancel_desc_shoot)
                // An imported scan gets its own cancel description; with no selected point an
                // empty id is checked, which leaves the text for captured scans.
                if (galoisShootVModel.isImportScan(renderViewModel.selectedPointLiveData.value ?: "")) {
                    defaultContent = getString(R.string.rs_text_manual_align_cancel_desc_import)
                }
                val content = defaultContent
                CommonConfirmDialog(requireContext())
                    .setLayoutId(R.layout.base_layout_dialog_common_confirm_black)
                    .setTitle(title)
                    .setContent(content)
                    .setOk(getString(R.string.rs_text_exit)) {
                        // The first argument is 2 for OK and 1 for cancel; the second is 1 in this
                        // alignEnabled branch and 2 in the unsaved-edits branch below.
                        trackCancelDialogClick(2, 1)
                        renderViewModel.selectedPointLiveData.value?.let {
                            // The algorithm side's alignment is cancelled only when a point is
                            // selected, using the offline project id, the scan id, the current
                            // floor as a string and the device type.
                            algorithmModel.cancelAlign(
                                projectDataModel.getProjectId2(),
                                it,
                                "${projectDataModel.getCurrentFloor()}",
                                projectDataModel.getDeviceType()
                            )
                            // The device side is told the task ended, with true as the second
                            // argument, only while the device is connected.
                            if (galoisDeviceModel.isConnected) {
                                galoisShootVModel.onAlgorithmTaskEnd(it, true)
                            }
                        }
                        animationExitFrag()
                    }
                    .setCancel(getString(R.string.rs_cancel)) {
                        trackCancelDialogClick(1, 1)
                    }
                    .show2()
            }
        } else {
            // The save button's enabled state marks unsaved edits here; when it is still disabled
            // nothing changed, so the screen closes without a dialog.
            if (findViewById<View>(R.id.tv_save).isEnabled) {
                CommonConfirmDialog(requireContext())
                    .setLayoutId(R.layout.base_layout_dialog_common_confirm_black)
                    .setTitle(getString(R.string.rs_text_manual_align_cancel_dialog_title))
                    .setContent(getString(R.string.rs_text_manual_align_cancel_dialog_content_cancel))
                    .setOk(getString(R.string.make_sure)) {
                        trackCancelDialogClick(2, 2)
                        // Cancelling is sent before the exit, which then also calls
                        // exitManualAlign and clears the selected scan through
                        // animateTopBarOutThen.
                        renderControllerVModel.cancelManualAlign()
                        animationExitFrag()
                    }
                    .setCancel(getString(R.string.rs_cancel)) {
                        trackCancelDialogClick(1, 2)
                    }
                    .show2()
            } else {
                animationExitFrag()
            }
        }
    }

    /**
     * Shows the loading dialog first, then saves right away when the device is not ready or not
     * connected; only a connected, ready device is asked through checkAlignReady on the IO
     * dispatcher, and a true answer dismisses the dialog and shows a tip instead of saving.
     */
    private fun save() {
        launchCoroutine {
            loadingDialog?.setDesc(getString(R.string.galois_text_align_processing))
            loadingDialog?.show2()
            if (!CaptureGlobal.isDeviceReady(DeviceType.GALOIS) || !galoisDeviceModel.isConnected) {
                processSave()
                return@launchCoroutine
            }
            // 设备正在对准时不允许手动对准
            val isAligning = withContext(Dispatchers.IO) {
                algorithmModel.checkAlignReady()
            }
            if (isAligning) {
                loadingDialog?.dismiss2()
                ToastUtil.showShortMessage(getString(R.string.rs_text_tip_manulalign_when_alining))
            } else {
                processSave()
            }
        }
    }

    /**
     * Without a selected scan it closes the loading dialog and returns, leaving the screen open.
     * Otherwise it reads the scan's matrix and, inside one IO block, tries in turn: plain manual
     * align, or, for enforce-align projects, best reference ids, then adsorb align, then enforced
     * align to those references, and finally manual align without adsorb. Afterwards it ends the
     * device task, reports, sets the manual-align flags and exits once the render confirms
     * success.
     */
    private suspend fun processSave() {
        var result: ManualAlignResult? = null
        val scanId = renderViewModel.selectedPointLiveData.value ?: run {
            loadingDialog?.dismiss2()
            return
        }

        withContext(Dispatchers.IO) {
            // get() blocks this IO thread until getScanTransform's main-thread callback delivers
            // the matrix.
            val matrix = getScanTransform(scanId).get()
            val projectModel = projectDataModel.getProjectModelLive().value
            // A null project model also takes this branch, because only an explicit true selects
            // the enforce-align path.
            if (projectModel?.isEnforceAlign != true) {
                RsLog.logAlgorithm("enforceAlign isEnforceAlign==true")
                result = runManualAlign(scanId, matrix, shootSettingModel.isAdsorbAlign())
                RsLog.logAlgorithm("enforceAlign isEnforceAlign result :${result?.matrix}")
                result?.let {
                    projectDataModel.updateScanMatrix(scanId, it.matrix)
                }
            } else {
                // Any exception from the request or from get() is logged and turned into null,
                // which sends the flow to plain manual align below.
                val refIds = runCatching {
                    algorithmModel.enforceAlignPrepareGetBestTopRefIDs(
                        projectDataModel.getProjectId2(), scanId, "${projectDataModel.getCurrentFloor()}", matrix
                    ).get()?.refIds
                }.onFailure {
                    RsLog.logAlgorithm("enforceAlign enforceAlignPrepareGetBestTopRefIDs failed ${it.message}")
                }.getOrNull()
                // Both a failed lookup (null) and an empty list of reference ids fall back to
                // manual align with the user's adsorb setting.
                if (refIds.isNullOrEmpty()) {
                    RsLog.logAlgorithm("enforceAlign 拿不到最优点，进行手动对准")
                    result = runManualAlign(scanId, matrix, shootSettingModel.isAdsorbAlign())
                    result?.let {
                        projectDataModel.updateScanMatrix(scanId, it.matrix)
                    }
                } else {
                    RsLog.logAlgorithm("enforceAlign 即使强制自动拼接，也先进行吸附对准 $refIds")
                    // Adsorb alignment with the user's setting is tried before the reference ids;
                    // a non-null result is stored and the reference ids are not used.
                    result = runCatching {
                        algorithmModel.forceAlignListenable(projectDataModel.getProjectId2(), scanId, "${projectDataModel.getCurrentFloor()}", matrix, shootSettingModel.isAdsorbAlign()).get()
                    }.onFailure {
                        RsLog.logAlgorithm("forceAlignListenable e ${it.message}")
                    }.getOrNull()
                    if (result != null) {
                        RsLog.logAlgorithm("enforceAlign 吸附对准成功，保存位姿")
                        projectDataModel.updateScanMatrix(scanId, result!!.matrix)
                    } else {
                        RsLog.logAlgorithm("enforceAlign $scanId 尝试与拼接点 $refIds 自动拼接")
                        // Enforced alignment against all the reference ids; a failure is logged
                        // and yields null, which leads to the last-resort branch.
                        result = runCatching {
                            algorithmModel.enforceAlign(projectDataModel.getProjectId2(), scanId, "${projectDataModel.getCurrentFloor()}", matrix, refIds.toList()).get()
                        }.onFailure {
                            RsLog.logAlgorithm("enforceAlign fail e ${it.message}")
                        }.getOrNull()
                        val enforceResult = result
                        if (enforceResult != null) {
                            RsLog.logAlgorithm("enforceAlign $scanId 尝试与拼接点 $refIds 自动拼接 成功 result==${enforceResult.matrix}")
                            // floorLevel is a string compared with the current floor as text; when
                            // it differs, for example "2" against floor 1, the render is sent the
                            // ids of every scan whose floorIndex equals the parsed value 2.
                            if (enforceResult.floorLevel != "${projectDataModel.getCurrentFloor()}") {
                                renderControllerVModel.sendUpdateScans(
                                    projectDataModel.getScans()
                                        .filter { it.floorIndex == enforceResult.floorLevel.toIntOrNull() }
                                        .map { it.scanId }
                                ) {}
                            }
                            projectDataModel.updateScanMatrix(scanId, enforceResult.matrix)
                        } else {
                            RsLog.logAlgorithm("enforceAlign 所有拼接点自动拼接都失败了")
                            // Last resort after every reference failed: manual align with adsorb
                            // forced off, whatever the user's setting is.
                            result = runManualAlign(scanId, matrix, false)
                            result?.let {
                                projectDataModel.updateScanMatrix(scanId, it.matrix)
                            }
                        }
                    }
                }
            }
        }
        // Runs after the IO block has finished, whichever path was taken and even when result is
        // null.
        if (galoisDeviceModel.isConnected) {
            galoisShootVModel.onAlgorithmTaskEnd(scanId)
        }
        // When every attempt returned null the identity matrix fills the result object; the pose
        // that is reported is read back from the stored scan in reportManualAlign.
        val matrix = result?.matrix ?: MatrixUtil.getIdentityMatrix()

        // changed is passed as true, so the reported status is always 1; beAligned selects the
        // action_source value.
        reportManualAlign(com.lansaren.android.model.ManualAlignResult(true, scanId, matrix), shootVModel.beAligned)

        // The scan and the server project are both flagged as manually aligned, even when every
        // alignment attempt failed.
        projectDataModel.updateManualAlignFlags(setOf(scanId), true)
        projectDataModel.setManualAlignFlag(projectDataModel.getServerProjectId2(), true)

        renderControllerVModel.exitManualAlign()
        // The exit animation waits for the render's success callback, so the loading dialog stays
        // up until then.
        renderControllerVModel.sendManualAlignSuccess(listOf(scanId)) {
            animationExitFrag()
        }
    }

    /**
     * Runs forceAlignListenable with isOpt and stores the returned matrix when it succeeds. If it
     * fails with isOpt true, it retries once with isOpt false and then stores the unmodified input
     * matrix; if it fails with isOpt false, nothing is stored. The first attempt's result,
     * possibly null, is returned.
     */
    private fun runManualAlign(scanId: String, matrix: FloatArray, isOpt: Boolean): ManualAlignResult? {
        var result = runCatching {
            algorithmModel.forceAlignListenable(projectDataModel.getProjectId2(), scanId, "${projectDataModel.getCurrentFloor()}", matrix, isOpt).get()
        }.onFailure {
            RsLog.logDefault("manualAlign forceAlignListenable e ${it.message}")
        }.getOrNull()
        if (result != null) {
            projectDataModel.updateScanMatrix(scanId, result!!.matrix)
        } else {
            if (isOpt) {
                runCatching {
                    algorithmModel.forceAlignListenable(projectDataModel.getProjectId2(), scanId, "${projectDataModel.getCurrentFloor()}", matrix, false).get()
                }.onFailure {
                    RsLog.logDefault("manualAlign forceAlignListenable2 e ${it.message}")
                }
                projectDataModel.updateScanMatrix(scanId, matrix)
            }
        }
        return result
    }

    /**
     * The loading dialog is dismissed before the animation, so it is closed even if the exit takes
     * the whole 300 ms.
     */
    private fun animationExitFrag() {
        loadingDialog?.dismiss2()
        // The fragment is removed by tag only in the finish callback, which runs when the top-bar
        // animation ends or is cancelled.
        animateTopBarOutThen(contentView) {
            val supportFragmentManager = requireActivity().supportFragmentManager
            val currentFrag = supportFragmentManager.findFragmentByTag("ManualAlignFragGalois")
            currentFrag?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
        }
    }

    /**
     * Puts the shared state back before super: clears the selected point, turns off edit mode and
     * capture, returns to display mode, clears the change-floor flag, drops the back callback and
     * lets the algorithm model leave manual align.
     */
    override fun onDestroyView() {
        renderViewModel.setSelectedPointName("")
        renderViewModel.postRenderRequest(RenderRequest(editMode = false))
        commonShootVModel.setCaptureEnabled(false, false)
        renderViewModel.setOperateMode(OperateMode.DISPLAY)
        shootVModel.setChangeFloor(false)
        mBackPressedCallback.remove()
        algorithmModel.onExitManualAlign()
        super.onDestroyView()
    }

    /**
     * Sends only the change since the last event to the render. With absoluteMinValue -1 and
     * absoluteMaxValue 1 the scale is 40 / 2 = 20 per unit of progress, so moving from 0.30 to
     * 0.40 sends an offset of 2.0 and stores 0.40 as lastProgress.
     */
    private fun onSeekBarChanged(
        oldSeekBar: VerticalCenterPointSeekBar,
        newSeekBar: VerticalCenterPointSeekBar,
        progress: Double
    ) {
        // A position within 0.0005 of the centre counts as the centre point and triggers a 50 ms
        // vibration on Android O and later.
        if (abs(progress) <= 0.0005) {
            val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
            }
            Thread.sleep(100)
        }
        val offset = (oldSeekBar.getCurrentProgress() - lastProgress) * (40.0 / (oldSeekBar.absoluteMaxValue - oldSeekBar.absoluteMinValue))
        // The offset comes from oldSeekBar, the slider captured when the listener was set, and is
        // sent together with the fixed index 1.
        renderViewModel.setHighlightIndex(offset.toFloat(), 1)
        lastProgress = oldSeekBar.getCurrentProgress()
        findViewById<View>(R.id.tv_save).alpha = 1f
        findViewById<View>(R.id.tv_save).isEnabled = true
    }

    /**
     * Keeps the section spinner limited to sections of the current floor: it is refreshed on every
     * section change, removal or addition, and shown or hidden as enableLiveData says, where null
     * counts as hidden.
     */
    private fun initSectionVM() {
        fun updateSection() {
            findViewById<SectionSpinner>(R.id.view_section)
                .updateData(
                    projectDataModel.getSections().filter { it.floor == projectDataModel.getCurrentFloor() }
                )
        }
        sectionVModel.enableLiveData.observe(this) { enabled ->
            val view = findViewById<SectionSpinner>(R.id.view_section)
            view.visibility = if (enabled == true) View.VISIBLE else View.GONE
        }
        sectionVModel.sectionChangedScanLiveData.observe(this) {
            updateSection()
        }
        sectionVModel.removeSectionLiveData.observe(this) {
            updateSection()
        }

        sectionVModel.addSectionLiveData.observe(this) {
            updateSection()
        }
    }

    /**
     * Turns the render's callback into a future that completes with the matrix when the callback
     * fires; the request itself is made on the main thread so that processSave can block on get()
     * from an IO thread meanwhile.
     */
    private fun getScanTransform(scanId: String): ListenableFuture<FloatArray> {
        return CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<FloatArray> ->
            runOnMainThread {
                renderViewModel.getScanMatrixAsync(scanId) { scanMatrix ->
                    completer.set(scanMatrix)
                }
            }
        }
    }

    /**
     * Slides the top bar down by animating its top margin from minus its height to 0 over 300 ms,
     * for example from -120 to 0; it does nothing when layout_top is absent.
     */
    private fun slideTopBarIn() {
        val topView = findViewByIdNullable<View>(R.id.layout_top) ?: return
        val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
        val animator = ValueAnimator.ofInt(-topView.height, 0)
        animator.duration = 300
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { anim ->
            applyTopMarginIn(layoutParams, topView, anim)
        }
        animator.start()
    }

    /**
     * Posting waits for a layout pass, so topView.height is measured rather than 0 when the
     * animation starts.
     */
    private fun postTopBarSlideIn(view: View) {
        view.post { slideTopBarIn() }
    }

    private fun applyTopMarginIn(
        layoutParams: ViewGroup.MarginLayoutParams,
        topView: View,
        anim: ValueAnimator,
    ) {
        // ofInt produces boxed Int values, read here by parsing their text.
        val margin = anim.animatedValue.toString().toInt()
        layoutParams.topMargin = margin
        topView.layoutParams = layoutParams
    }

    /**
     * The reverse of slideTopBarIn: it moves the top margin from 0 to minus the bar's height over
     * 300 ms and then calls finish.
     */
    private fun animateTopBarOut(finish: () -> Unit) {
        val topView = findViewByIdNullable<View>(R.id.layout_top) ?: return
        val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
        val animator = ValueAnimator.ofInt(0, -topView.height)
        animator.duration = 300
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { anim -> applyTopMargin(layoutParams, topView, anim) }
        // This listener calls finish when the animation ends normally.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // This listener calls finish when the animation is cancelled.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                finish()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * Manual align is exited and the selection cleared right away; only the top-bar animation and
     * the finish callback are posted to the view.
     */
    private fun animateTopBarOutThen(view: View, finish: () -> Unit) {
        renderControllerVModel.exitManualAlign()
        renderViewModel.clearSelectedScan()
        view.post { animateTopBarOut(finish) }
    }

    private fun applyTopMargin(
        layoutParams: ViewGroup.MarginLayoutParams,
        topView: View,
        anim: ValueAnimator,
    ) {
        val margin = anim.animatedValue.toString().toInt()
        layoutParams.topMargin = margin
        topView.layoutParams = layoutParams
    }

    /**
     * The event payload holds the server and offline project ids, the scan id, status 1 or 0 from
     * changed, the device type value, action_source 2 when beAlign is true and 1 otherwise,
     * action_type fixed at 1, the stored scan's matrix as a transposed string, and result.isOpt.
     */
    private fun reportManualAlign(
        result: com.lansaren.android.model.ManualAlignResult,
        beAlign: Boolean
    ) {
        val status = if (result.changed) 1 else 0
        val offlineProjectId = projectDataModel.getProjectId2()
        val projectId = projectDataModel.getServerProjectId2()
        val deviceType = projectDataModel.getDeviceType()
        val sourceType = if (beAlign) 2 else 1
        val action = 1
        val scanModel = projectDataModel.findScanById(result.scanId)
        val matrixStr = MatrixUtil.transposeMatrixString(scanModel?.matrixArray)
        val obj = JSONObject().put("project_id", projectId)
            .put("offline_id", offlineProjectId)
            .put("scanID", result.scanId)
            .put("derived_cnt", 1)
            .put("status", status) // 对准结果
            .put("device_type", deviceType.value) // 设备类型
            .put("action_source", sourceType)
            .put("action_type", action) // 1 手动对准
            .put("pose", matrixStr)
            .put("is_absorb", result.isOpt)
        val digRequest = DigRequest(
            eventName = "manualAlign", action = obj.toString(), uiCode = "manualAlign"
        )

        digVModel.dig(digRequest)
    }

    /**
     * name is the click code: 1 for back, 2 for the top-down view, 3 for 3D; scanID is empty when
     * no point is selected.
     */
    private fun trackManualAlignClick(name: Int) {
        val projectId = projectDataModel.getServerProjectId2()
        val offlineProjectId = projectDataModel.getProjectInfo().projectOfflineId
        val scanID = renderViewModel.selectedPointLiveData.value ?: ""
        val obj = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineProjectId)
            .put("scanID", scanID)
            .put("click_name", name)
        val digRequest = DigRequest(
            eventName = "onManualAlignFragClick", action = obj.toString(), uiCode = "onManualAlignFragClick"
        )
        digVModel.dig(digRequest)
    }

    /**
     * name is 2 for OK and 1 for cancel; type is 1 in the alignEnabled branch of onBack and 2 in
     * the unsaved-edits branch.
     */
    private fun trackCancelDialogClick(name: Int, type: Int) {
        val projectId = projectDataModel.getServerProjectId2()
        val offlineProjectId = projectDataModel.getProjectInfo().projectOfflineId
        val scanID = renderViewModel.selectedPointLiveData.value ?: ""
        val obj = JSONObject()
            .put("project_id", projectId)
            .put("offline_id", offlineProjectId)
            .put("scanID", scanID)
            .put("click_name", name)
            .put("action_type", type)
        val digRequest = DigRequest(
            eventName = "onManualAlignCancleDialogClick",
            action = obj.toString(),
            uiCode = "onManualAlignCancleDialogClick"
        )
        digVModel.dig(digRequest)
    }

    companion object {
        // Accessors for the outlined back, save and transform actions of this page.
        internal fun handleBackPressOf(frag: ManualAlignFragGalois) = frag.onBack()
        internal fun renderViewModelOf(frag: ManualAlignFragGalois) = frag.renderViewModel
        internal fun algorithmModelOf(frag: ManualAlignFragGalois) = frag.algorithmModel
        internal fun loadingDialogOf(frag: ManualAlignFragGalois) = frag.loadingDialog
        /**
         * exitFragmentOf skips every confirmation dialog and goes straight to the animated exit,
         * while handleBackPressOf runs the full onBack flow.
         */
        internal fun exitFragmentOf(frag: ManualAlignFragGalois) = frag.animationExitFrag()
    }
}
