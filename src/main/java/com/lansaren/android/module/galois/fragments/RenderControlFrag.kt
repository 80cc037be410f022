/*
 * Drives the control overlay of a render screen. It wires buttons, spinners and a dimension switch
 * to view models, and keeps each control's visibility and enabled state in step with those models.
 * onViewModelAvailable binds the click handlers first and then registers LiveData observers. The
 * observers carry view-model changes to the views, while the handlers push render requests,
 * operate modes and scan edits back into the models. The selected point, operate mode, shooting
 * state and floor alignment are read in several places, and updateFloorSpinnerEnabled,
 * updateSectionSpinnerEnabled, updateDimensionSwitch and updateButtonStates recompute controls
 * from them, so any new state that should gate a control must be checked there.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.activity.PanoramaLabelActivity
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.ellario.android.viewmodel.model.FloorNameChangeData
import com.lansaren.android.model.ScanModel
import com.lansaren.android.model.SectionModel
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.PointOperateIntruWindow
import com.lansaren.android.module.galois.views.SectionGuideDialog
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.PanoramaPreviewDialog
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.MatrixUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.DimensionSwitch
import com.lansaren.android.view.FloorSpinner2
import com.lansaren.android.view.SectionSpinner
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.FloorChangeDialog
import com.lansaren.android.widget.FloorManageDialog
import com.lansaren.android.widget.SectionChangeDialog
import com.lansaren.android.widget.SectionManageDialog
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.GaloisAlgorithmModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisShootGuideVModel
import com.ellario.android.viewmodel.GaloisShootSettingModel
import com.ellario.android.viewmodel.GaloisVMGroup
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.ellario.android.viewmodel.SectionVModel
import java.io.File

/**
 * Every field except sectionGuideDialog is a view model obtained through rsActivityViewModels. The
 * fragment reads state from these models and writes user actions back, so the guide popup is the
 * only state it holds itself.
 */
internal class RenderControlFrag: BaseFragment()  {

    /**
     * Null until the section guide is first shown. The reference is kept so a popup already on
     * screen can be dismissed before a new one replaces it, and so the start of a shoot can close
     * it.
     */
    private var sectionGuideDialog: SectionGuideDialog? = null

    private val renderViewModel by rsActivityViewModels<RenderViewModelForFlutter>()
    private val projectDataModel by rsActivityViewModels<ProjectDataModel>()
    private val algorithmModel by rsActivityViewModels<GaloisAlgorithmModel>()
    private val sectionVModel by rsActivityViewModels<SectionVModel>()
    private val shootSettingModel by rsActivityViewModels<GaloisShootSettingModel>()
    private val shootVModel by rsActivityViewModels<ShootVModel>()
    private val deviceModel by rsActivityViewModels<GaloisDeviceModel>()
    private val shootGuideVModel by rsActivityViewModels<GaloisShootGuideVModel>()
    /**
     * Unlike the other view models this one is not private. Its isAligned flag gates the floor
     * spinner, the shoot count text and the dimension switch throughout this class.
     */
    val floorAlignVModel by rsActivityViewModels<FloorAlignVModel>()
    private val captureBaseVModel by rsActivityViewModels<CaptureBaseVModel>()
    private val vmGroup by rsActivityViewModels<GaloisVMGroup>()

    override fun layoutRes(): Int = R.layout.galois_layout_frag_render_control

    /**
     * The views for DISPLAY are laid out in the operateModeLiveData observer, not here. This
     * method only sets the mode.
     */
    private fun enterDisplayMode() {
        renderViewModel.setOperateMode(OperateMode.DISPLAY)
    }

    /**
     * After switching mode, the selected point name is passed to updateSectionHighlight, or an
     * empty string when nothing is selected, so the highlight follows the point being edited.
     */
    private fun enterEditorMode() {
        renderViewModel.setOperateMode(OperateMode.EDITOR)
        shootVModel.updateSectionHighlight(renderViewModel.selectedPointLiveData.value ?: "")
    }

    /**
     * Called from the btn_select_beAlign handler after the capture surface request is posted. The
     * observer's SELECT_BE_ALiGN branch then shows the be-align prompt and its OK and cancel row.
     */
    private fun enterSelectBeAlignMode() {
        renderViewModel.setOperateMode(OperateMode.SELECT_BE_ALiGN)
    }

    /**
     * Null when selectedPointLiveData holds no value. Callers using ?. or ?: return stop only on
     * null, while the spinner update methods also treat an empty string as no selection.
     */
    private val selectedScanValue: String?
        get() = renderViewModel.selectedPointLiveData.value




    /**
     * Reads a PageConfig parcelable from the host activity's intent under the key pageConfig. When
     * it is absent, the label button keeps whatever visibility the layout gives it.
     */
    private fun initPageConfig() {
        val pageConfig = activity?.intent?.getParcelableExtra<PageConfig>("pageConfig")
        if (pageConfig != null) {
            findViewById<View>(R.id.btn_open_label_activity).setVisibleOrGoneByFlag(pageConfig.showPanoramaLabelButton)
        }
    }


    /**
     * Setup order is handlers, the dimension switch, the adsorb toggle, forcing DISPLAY mode, then
     * observers. Every observer uses the fragment as its lifecycle owner, so a LiveData that
     * already holds a value is delivered once the fragment is active.
     */
    override fun onViewModelAvailable(view: View) {
        // 1. Initialize configuration and event handlers
        initPageConfig()
        bindClickListeners()
        
        // Initialize UI components
        val floorSpinner = findViewById<FloorSpinner2>(R.id.floor_spinner)
        // Both spinners are looked up once here and captured by the observers and callbacks below.
        val sectionSpinner = findViewById<SectionSpinner>(R.id.section_spinner)
        
        // Initialize shared components
        val loading = CommonLoadingDialog(requireContext())
        
        // 4. Set up view event listeners
        findViewById<DimensionSwitch>(R.id.view_dimension_switch)
            .setSwitchListener(object : DimensionSwitch.SwitchListener {
                // Choosing 3 clears the selected point name before the request is posted, so
                // leaving 2D drops any selection, while 1 and 2 keep it. The request then reaches
                // the renderRequestLiveData observer.
                override fun onDimensionSelected(dimension: Int) {
                    if (dimension == 3) {
                        renderViewModel.setSelectedPointName("")
                    }
                    renderViewModel.postRenderRequest(RenderRequest(displayDimension = dimension))
                }
            })
        // 5. adsorb align
        val layoutAbsAlign = findViewById<View>(R.id.layout_abs_align)
        // The flag is flipped first and then read back to choose the toast, so the toast reports
        // the new state. updateAbsAlignView then redraws the button from that same flag.
        layoutAbsAlign.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                shootSettingModel.setAdsorbAlign(!shootSettingModel.isAdsorbAlign())
                if (!shootSettingModel.isAdsorbAlign()) {
                    ToastUtil.showShortMessage(getString(R.string.galois_text_manual_align_adsorb_off_tip))
                } else {
                    ToastUtil.showShortMessage(getString(R.string.galois_text_manual_align_adsorb_on_tip))
                }
                updateAbsAlignView(layoutAbsAlign)
            }
        })
        // Run once at setup so the button shows the stored adsorb setting before any click.
        updateAbsAlignView(layoutAbsAlign)
        //初始化状态为普通模式
        renderViewModel.setOperateMode(OperateMode.DISPLAY)

        // 根据功能开关控制索引选择器及调整索引按钮的显示
        sectionVModel.enableLiveData.observe(this) { visible ->
            val visibility = if (visible) View.VISIBLE else View.GONE
            // This observer changes visibility only. updateSectionSpinnerEnabled leaves the
            // spinner alone while the section feature is off.
            sectionSpinner.visibility = visibility
            findViewById<View>(R.id.btn_select_part).visibility = visibility
        }
        
        // 6. Observe LiveData
        renderViewModel.renderRequestLiveData.observe(this) { request ->
            request.displayDimension?.let { dimension ->
                updateDimensionSwitch()
                // Dimension 1 hides the floor spinner and shoot count. Any other dimension shows
                // them again only while floor alignment is off: dimension 2 with isAligned false
                // shows both, and dimension 2 with isAligned true leaves them as they were.
                if (dimension == 1) {
                    findViewById<View>(R.id.tv_shoot_count).visibility = View.GONE
                    findViewById<View>(R.id.floor_spinner).visibility = View.GONE
                } else if (!floorAlignVModel.isAligned) {
                    findViewById<View>(R.id.floor_spinner).visibility = View.VISIBLE
                    findViewById<View>(R.id.tv_shoot_count).visibility = View.VISIBLE
                }
                // Mirrors the request onto the switch. A value of 2 selects the 2D option, and
                // every other value, 1 included, selects 3D.
                if (dimension == 2) {
                    findViewByIdNullable<DimensionSwitch>(R.id.view_dimension_switch)?.performDimensionClick(2)
                } else {
                    findViewByIdNullable<DimensionSwitch>(R.id.view_dimension_switch)?.performDimensionClick(3)
                }
            }
        }

        // This LiveData is selectPointLiveData, separate from the selectedPointLiveData observed
        // further down. An empty name shows the floor spinner and shoot count, and any other name
        // hides them.
        renderViewModel.selectPointLiveData.observe(this) { pointName ->
            if (pointName.isEmpty()) {
                findViewById<View>(R.id.tv_shoot_count).visibility = View.VISIBLE
                findViewById<View>(R.id.floor_spinner).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.tv_shoot_count).visibility = View.GONE
                findViewById<View>(R.id.floor_spinner).visibility = View.GONE
            }
        }

        // The feature value itself is unused. A change re-runs the switch check and requests the
        // floor spinner be enabled; updateFloorSpinnerEnabled turns that into a disable while a
        // feature is still selected.
        renderViewModel.selectedFeatureLiveData.observe(this) { feature: BaseFeature? ->
            updateDimensionSwitch()
            updateFloorSpinnerEnabled(true)
        }
        
        // 7. Setup floor spinner callback
        floorSpinner.chooseCallback = object : FloorSpinner2.FloorChooseCallback {
            override fun onFloorSelected(floor: Int) {
                projectDataModel.changeFloorTo(floor)
            }
            
            // Only delegates to the default implementation.
            override fun onDismiss() {
                super.onDismiss()
            }

            override fun onManageClick() {
                showFloorManageDialog()
            }
        }
        sectionSpinner.chooseCallback = object : SectionSpinner.SectionChooseCallback {
            override fun onSectionSelected(sectionId: Int) {
                sectionVModel.selectSection(sectionId)
            }

            override fun onPopupDismissed() {
                super.onPopupDismissed()
            }

            override fun onManageClicked() {
                showSectionManageDialog()
            }

            override fun onPopupShown() {
                super.onPopupShown()
                // 弹窗显示时隐藏索引引导
                shootGuideVModel.dismissSectionGuide()
            }
        }
        
        // 观察索引引导显示/隐藏，动态弹出/关闭独立引导弹窗
        shootGuideVModel.sectionGuideData.observe(this) { show ->
            if (show) {
                // A popup still on screen is dismissed before the new one takes its place, so a
                // repeated show does not leave the earlier popup behind with no reference to it.
                sectionGuideDialog?.let { if (it.showing) it.dismiss() }
                sectionGuideDialog = SectionGuideDialog(requireContext())
                // 锚点使用 FloorSpinner2
                sectionGuideDialog?.showAsDropDown(floorSpinner, -resources.getDimension(R.dimen.pd120).toInt(), 0)
            } else {
                // Only the most recently created popup can be dismissed, since each show replaces
                // the reference.
                sectionGuideDialog?.dismiss()
            }
        }

        // A null or empty id asks to enable both spinners, subject to the checks inside the update
        // methods, and hides the operate tools. A non-empty id disables both spinners and shows
        // the tools, which also refreshes the button states.
        renderViewModel.selectedPointLiveData.observe(this) { id: String? ->
            if (id == null || id.isEmpty()) {
                updateFloorSpinnerEnabled(true)
                updateSectionSpinnerEnabled(true)
                hideOperateTools()
            } else {
                updateFloorSpinnerEnabled(false)
                updateSectionSpinnerEnabled(false)
                showOperateTools()
            }
        }


        // Each listed branch starts from hideAllOperateViews and then shows only its own views, so
        // the visible set depends on the latest mode alone. Modes not listed leave the views
        // unchanged.
        renderViewModel.operateModeLiveData.observe(this) { mode ->
            when(mode) {
                OperateMode.EDITOR -> {
                    // 隐藏所有操作视图
                    hideAllOperateViews()
                    // 显示编辑模式视图
                    findViewById<View>(R.id.ll_align_mode).visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_align_manual).visibility = View.VISIBLE
                    findViewById<View>(R.id.layout_abs_align).visibility = View.VISIBLE
                    floorSpinner.visibility = View.GONE
                    // Cancel is shown or hidden by alignEnabled as it stood before this entry, and
                    // the flag is set to true afterwards. So the first EDITOR entry with the flag
                    // false hides cancel, and later entries show it unless something clears the
                    // flag.
                    findViewById<View>(R.id.btn_align_cancel).visibility =
                    if (shootVModel.alignEnabled) View.VISIBLE else View.GONE
                    shootVModel.alignEnabled = true
                    // check only changes the radio button's checked state. The 2D request is
                    // posted by the tv_mode_hor click handler, not by this call.
                    findViewById<RadioGroup>(R.id.ll_align_mode).check(R.id.tv_mode_hor)
                }

                // Shows the same views as EDITOR, but leaves the cancel button and alignEnabled
                // untouched and checks the vertical option.
                OperateMode.EDITOR_Vertical -> {
                    // 隐藏所有操作视图
                    hideAllOperateViews()
                    // 只显示编辑模式视图
                    findViewById<View>(R.id.ll_align_mode).visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_align_manual).visibility = View.VISIBLE
                    findViewById<View>(R.id.layout_abs_align).visibility = View.VISIBLE
                    floorSpinner.visibility = View.GONE
                    findViewById<RadioGroup>(R.id.ll_align_mode).check(R.id.tv_mode_ver)
                }

                OperateMode.SELECT_BE_ALiGN -> {
                    hideAllOperateViews()
                    findViewById<View>(R.id.tv_select_beAlign_point).visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_beAlign).visibility = View.VISIBLE
                    // rememberCurrentSection runs, and the spinner is forced on, only while the
                    // section feature is enabled.
                    if (sectionVModel.isEnabled()) {
                        sectionVModel.rememberCurrentSection()
                        
                        // 确保Section Spinner保持正常可用状态，覆盖updateSectionSpinnerEnabled可能的禁用
                        findViewById<SectionSpinner>(R.id.section_spinner).apply {
                            isEnabled = true
                            alpha = 1.0f
                        }
                    }
                }

                // This is the only branch that shows the floor spinner and the dimension switch
                // directly. updateDimensionSwitch can set the switch back to INVISIBLE when its
                // other conditions fail.
                OperateMode.DISPLAY -> {
                    // 隐藏所有操作视图
                    hideAllOperateViews()
                    floorSpinner.visibility = View.VISIBLE
                    findViewById<View>(R.id.view_dimension_switch).visibility = View.VISIBLE
                }

                else -> { }
            }
        }

        // 8. Setup algorithm observers
        
        // Setup delete scan observer
        algorithmModel.deleteScanResult.observe(this) { event ->
            when (event.algorithmState) {
                // A single loading dialog, created during setup, is reused for every delete.
                // Started shows it, Success removes the scan from project data before closing it,
                // and Failed closes it and shows a toast. Any other state leaves the dialog as it
                // is.
                AlgorithmState.Started -> {
                    // 显示删除中弹窗
                    loading.setDesc(getString(R.string.rs_text_deleting_scan))
                    loading.show2();
                }
                AlgorithmState.Success -> {
                    // 删除成功，隐藏弹窗并通知 ProjectDataModel 移除 Scan
                    projectDataModel.removeScan(event.scanId)
                    loading.dismiss2()
                }
                AlgorithmState.Failed -> {
                    loading.dismiss2()
                    ToastUtil.showResToast(R.string.galois_delete_scan_failed)
                }
                else -> {}
            }
        }
        
        // 9. Observe project data changes
        projectDataModel.projectModelLive.observe(this) { projectModel: ProjectModel ->
            updateShootCountText(projectModel)
            // The section spinner lists only sections whose floor equals the current floor. The
            // same filter is repeated in each observer below that refreshes it.
            floorSpinner.updateData(projectModel.floors)
            sectionSpinner.updateData(projectModel.sections.filter { it.floor == projectDataModel.currentFloor })
        }

        projectDataModel.deleteScanLive.observe(this) { scanId: String? ->
            val projectModel: ProjectModel = projectDataModel.requireProjectModel()
            // The scan id is ignored. Counts and lists come from requireProjectModel after the
            // removal.
            updateShootCountText(projectModel)
            floorSpinner.updateData(projectModel.floors)
            sectionSpinner.updateData(projectModel.sections.filter {
                it.floor == projectDataModel.currentFloor
            })
        }

        projectDataModel.floorNameChange.observe(this) { floorName: FloorNameChangeData? ->
            val projectModel: ProjectModel = projectDataModel.requireProjectModel()
            // The change data is ignored, and the floor and section lists are reloaded in full.
            updateShootCountText(projectModel)
            floorSpinner.updateData(projectModel.floors)
            sectionSpinner.updateData(projectModel.sections.filter {
                it.floor == projectDataModel.currentFloor
            })
        }
        
        projectDataModel.addFloorsLive.observe(this) {
            // The lists are read from projectDataModel directly. The shoot count text is not
            // updated here.
            floorSpinner.updateData(projectDataModel.getFloors())
            sectionSpinner.updateData(projectDataModel.sections.filter {
                it.floor == projectDataModel.currentFloor
            })
        }

        projectDataModel.removeFloorsLive.observe(this) {
            // After a removal only the floor list is refreshed. The section spinner keeps its
            // items until another observer refreshes it.
            floorSpinner.updateData(projectDataModel.getFloors())
        }

        sectionVModel.currentSectionLiveData.observe(this) {
            // Blending is turned off in only one case: section 1000 while the floor is not 1000.
            // For example, section 1000 on floor 2 gives false, while section 1000 on floor 1000,
            // or section 3 on floor 2, gives true.
            if (it.section == 1000 && projectDataModel.currentFloor != 1000) {
                renderViewModel.setRenderBlend(false)
            } else {
                renderViewModel.setRenderBlend(true)
            }
            
            sectionSpinner.updateData(projectDataModel.sections.filter {
                it.floor == projectDataModel.currentFloor
            })
            // 更新按钮状态
            updateButtonStates()
        }
        
        // The FloorModel argument is ignored; the section filter uses
        // projectDataModel.currentFloor.
        projectDataModel.currentFloorLive.observe(this) { floor: FloorModel? ->
            // 当楼层变化时，更新FloorSpinner的显示
            floorSpinner.updateData(projectDataModel.getFloors())
            sectionSpinner.updateData(projectDataModel.sections.filter {
                it.floor == projectDataModel.currentFloor
            })
            // 楼层变化时，同步SectionSpinner并更新按钮状态
            updateButtonStates()
        }


        
        sectionVModel.addSectionLiveData.observe(this) {
            sectionSpinner.updateData(projectDataModel.sections.filter {
                it.floor == projectDataModel.currentFloor
            })
        }

        sectionVModel.removeSectionLiveData.observe(this) {
            sectionSpinner.updateData(projectDataModel.sections.filter {
                it.floor == projectDataModel.currentFloor
            })
        }
        
        // 监听拍摄流程：开始/完成/失败时控制楼层Spinner
        deviceModel.shootResultLive.observe(this) { result ->
            if (result.stage == ShootResult.Stage.STARTED) {
                // At STARTED the guide popup closes, both spinners are disabled, blending is
                // switched off and the buttons are re-evaluated. FAILED, DONE and CANCELED undo
                // this, and other stages change nothing.
                sectionGuideDialog?.dismiss()
                updateFloorSpinnerEnabled(false)
                updateSectionSpinnerEnabled(false)
                renderViewModel.setRenderBlend(false)
                updateButtonStates()
            } else if (result.stage == ShootResult.Stage.FAILED || result.stage == ShootResult.Stage.DONE || result.stage == ShootResult.Stage.CANCELED) {
                // Re-enabling goes through the update methods, which still return early while
                // isShootingInProgress is true. The result therefore depends on that flag already
                // being cleared when this stage arrives.
                updateFloorSpinnerEnabled(true)
                updateSectionSpinnerEnabled(true)
                renderViewModel.setRenderBlend(true)
                updateButtonStates()
            }
        }
        
        // The local floorSpinner shadows the one captured above; both refer to R.id.floor_spinner.
        // Both modes reset group align, and the aligned state also disables the spinner and
        // rechecks the dimension switch.
        floorAlignVModel.floorAlignMode.observe(this) { isAligned ->
            val floorSpinner = findViewById<View>(R.id.floor_spinner)
            val textShootCount = findViewById<View>(R.id.tv_shoot_count)
            floorSpinner.visibility = if (isAligned) View.GONE else View.VISIBLE
            textShootCount.visibility = if (isAligned) View.GONE else View.VISIBLE
            updateFloorSpinnerEnabled(!isAligned)
            updateDimensionSwitch()
            renderViewModel.resetGroupAlign()
            if (isAligned) {
                findViewById<View>(R.id.layout_root_container).visibility = View.VISIBLE
                // FloorAlignFragGalois is added under the tag FloorAlignFragPort, the same tag the
                // else branch uses to find and remove it. The current floor is then handed to
                // floorAlignVModel.
                childFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.theme_dialog_enter_alpha, R.anim.theme_dialog_exit_alpha, R.anim.theme_dialog_enter_alpha, R.anim.theme_dialog_exit_alpha)
                    .replace(R.id.layout_root_container, FloorAlignFragGalois(), "FloorAlignFragPort")
                    .commit()
                floorAlignVModel.setAlignedValue(projectDataModel.currentFloor)
            } else {
                findViewById<View>(R.id.layout_root_container).visibility = View.GONE
                // With no fragment under the tag, nothing is removed. commitAllowingStateLoss lets
                // the removal proceed even after the fragment state has been saved.
                childFragmentManager.findFragmentByTag("FloorAlignFragPort")?.let {
                    childFragmentManager.beginTransaction()
                        .remove(it)
                        .commitAllowingStateLoss()
                }
                // Resets the render to the current floor alone, using its stored height from the
                // database, or 0f when none is returned.
                renderViewModel.setFloorAndRanges(projectDataModel.getFloorHeightFromDb(projectDataModel.currentFloor) ?: 0f, intArrayOf(projectDataModel.currentFloor))
            }
        }

    }


    /**
     * 隐藏所有操作视图
     */
    private fun hideAllOperateViews() {
        // The dimension switch is set INVISIBLE so it keeps its layout space, while the other
        // groups are set GONE.
        findViewById<View>(R.id.view_dimension_switch).visibility = View.INVISIBLE
        findViewById<View>(R.id.ll_operate_tools).visibility = View.GONE
        findViewById<View>(R.id.ll_align_mode).visibility = View.GONE
        findViewById<View>(R.id.ll_align_manual).visibility = View.GONE
        findViewById<View>(R.id.layout_abs_align).visibility = View.GONE
        findViewById<View>(R.id.tv_select_beAlign_point).visibility = View.GONE
        findViewById<View>(R.id.ll_beAlign).visibility = View.GONE
    }

    /**
     * 隐藏选择调整按钮
     */
    private fun hideOperateTools() {
        findViewById<View>(R.id.ll_operate_tools).visibility = View.GONE
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        // Horizontal mode posts a 2D request and needs no selected point.
        findViewById<View>(R.id.tv_mode_hor).setOnClickListener {
            renderViewModel.postRenderRequest(RenderRequest(displayDimension = 2))
        }

        findViewById<View>(R.id.tv_mode_ver).setOnClickListener {
            // Vertical mode needs a selected point. Without one, a toast is shown and no request
            // is posted; otherwise the point is filtered with a null second argument before the 1D
            // request.
            val selectedPoint = renderViewModel.getSelectedPoint()
            if (selectedPoint == null) {
                ToastUtil.showShortToast(getString(R.string.galois_text_please_choose_point))
            } else {
                renderViewModel.filterPoint(selectedPoint, null)
                renderViewModel.postRenderRequest(RenderRequest(displayDimension = 1))
            }
        }

        findViewById<View>(R.id.btn_align_cancel).setOnClickListener {
            // Cancel and OK differ only in the align result action, 0 versus 1. Both return to
            // DISPLAY in 2D and clear the selected point name.
            renderViewModel.setAlignResultAction(0)
            enterDisplayMode()
            renderViewModel.postRenderRequest(RenderRequest(displayDimension = 2))
            renderViewModel.setSelectedPointName("")
        }

        findViewById<View>(R.id.btn_align_ok).setOnClickListener {
            renderViewModel.setAlignResultAction(1)
            enterDisplayMode()
            renderViewModel.postRenderRequest(RenderRequest(displayDimension = 2))
            renderViewModel.setSelectedPointName("")
        }

        // Be-align cancel and OK differ only in the flag passed to setAlignEnabled. Both return to
        // DISPLAY, clear the selected scan and reset the referred scan info.
        findViewById<View>(R.id.btn_beAlign_cancel).setOnClickListener {
            renderViewModel.setAlignEnabled(false)
            enterDisplayMode()
            renderViewModel.clearSelectedScan()
            shootVModel.showReferredScanInfoNone()
        }

        findViewById<View>(R.id.btn_beAlign_ok).setOnClickListener {
            renderViewModel.setAlignEnabled(true)
            enterDisplayMode()
            renderViewModel.clearSelectedScan()
            shootVModel.showReferredScanInfoNone()
        }

        // Enters EDITOR, whose observer branch shows the align views and the adsorb toggle.
        findViewById<View>(R.id.btn_align_manual).setOnClickListener {
            enterEditorMode()
        }
        
        findViewById<View>(R.id.btn_open_label_activity).setOnClickListener {
            val intent = Intent(context, PanoramaLabelActivity::class.java)
            // The intent is built first, but the scan id, the project id and the pano file must
            // all be present or the click does nothing. projectModel.projectId locates the file,
            // while projectId2 is what the activity receives.
            val scanId: String = selectedScanValue ?: return@setOnClickListener
            val projectModel: ProjectModel? = projectDataModel.projectModelLive.value
            val projectDir: String? = projectModel?.projectId
            if (projectDir == null) {
                return@setOnClickListener
            }
            val path: File = ProjectFileManager.getPanoImage(
                projectDir,
                scanId, DeviceType.GALOIS
            ) ?: return@setOnClickListener
            intent.putExtra("projectId", projectDataModel.projectId2)
            intent.putExtra("scanId", scanId)
            intent.putExtra("panoramaPath", path.absolutePath)
            startActivity(intent)
        }
        // Set up panorama button
        findViewById<View>(R.id.btn_show_panorama).setOnClickListener {
            // showPanoramaDialog does its own null check on the scan id.
            showPanoramaDialog(selectedScanValue)
        }
        
        findViewById<View>(R.id.btn_select_beAlign).setOnClickListener {
            if (sectionVModel.isEnabled()) {
                findViewById<SectionSpinner>(R.id.section_spinner).apply {
                    // 确保Section Spinner保持正常可用状态，覆盖updateSectionSpinnerEnabled可能的禁用
                    isEnabled = true
                    alpha = 1.0f
                }
            }
            // The spinner is forced on before this check, so that happens even when no point is
            // selected.
            val scanId = selectedScanValue ?: return@setOnClickListener
            val scanFilePath = projectDataModel.getScanFilePath(scanId)
            // When getScanFilePath returns null or empty, the value from getPreviousScanId(scanId)
            // is posted instead; otherwise the path itself is posted. postCaptureSurface can
            // therefore receive either kind of value.
            val scanId2 = if (TextUtils.isEmpty(scanFilePath)) projectDataModel.getPreviousScanId(scanId) else scanFilePath
            renderViewModel.postCaptureSurface(scanId2)
            enterSelectBeAlignMode()
            // Uses the originally selected id, not the value posted to postCaptureSurface.
            shootVModel.showReferredScanInfoFor(scanId)
        }
        
        findViewById<View>(R.id.btn_delete_scan).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Does nothing with no selection. The floor is sent as a string, and progress is
                // shown by the deleteScanResult observer above.
                selectedScanValue?.let { scanId ->
                    algorithmModel.deleteScan(
                        projectDataModel.projectId2,
                        scanId,
                        projectDataModel.currentFloor.toString(),
                        projectDataModel.deviceType
                    )
                }
            }
        })
        
        findViewById<View>(R.id.btn_reset_scan).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                selectedScanValue?.let { scanId ->
                    val scanModel = projectDataModel.findScanById(scanId)
                    // Only elements 12, 13 and 14 of the stored matrix reach translationMatrix, so
                    // the new matrix is built from those three values alone; an array shorter than
                    // 15 throws. The return exits onSafeClick when the scan or its matrix is
                    // missing.
                    val array = scanModel?.matrixArray ?: return
                    algorithmModel.forceAlign(
                        projectDataModel.projectId2,
                        scanId,
                        projectDataModel.currentFloor.toString(),
                        MatrixUtil.translationMatrix(array[12], array[13], array[14])
                    )
                    // The same matrix is sent to the algorithm and written to project data. The
                    // scan is then read again so the render gets the updated model; the !! assumes
                    // the scan still exists after the update.
                    projectDataModel.updateScanMatrix(
                        scanId,
                        MatrixUtil.translationMatrix(array[12], array[13], array[14])
                    )
                    // The loading flag passed to the render is true while the download state
                    // ordinal is at or below Progress. With no entry for this scan, Success is
                    // assumed, which gives false as long as Success is declared after Progress.
                    val downloadResult = deviceModel.tarDownloadResultMapLive.value
                        ?.get(scanId)
                    val updatedScan = projectDataModel.findScanById(scanId)!!
                    renderViewModel.updateOrAddScan(
                        DeviceType.GALOIS,
                        projectDataModel.serverProjectId2,
                        projectDataModel.projectId2, 
                        updatedScan,
                        updatedScan.matrixArray,
                        (downloadResult?.state?.ordinal
                            ?: DownloadResult.State.Success.ordinal) <= DownloadResult.State.Progress.ordinal,
                        downloadResult?.isManualRedownload ?: false
                    )
                }
            }
        })
        
        findViewById<View>(R.id.btn_change_floor).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The floor changes only through the dialog callback. The selected scan is cleared
                // right after, whether or not a scan was found.
                selectedScanValue?.let { scanId ->
                    val scanModel = projectDataModel.findScanById(scanId)
                    if (scanModel != null) {
                        FloorChangeDialog(requireContext())
                            .setCallback(object : FloorChangeDialog.FloorChangeCallback {
                                override fun onFloorChanged(scanModel: ScanModel) {
                                    projectDataModel.changeFloorTo(scanModel.floorIndex)
                                }
                            })
                            .bindFloors(scanModel, projectDataModel.getFloors())
                            .show2()
                    }
                }
                renderViewModel.clearSelectedScan()
            }
        })
        
        findViewById<View>(R.id.btn_select_part).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Follows the same pattern as the floor change, but offers only sections of the
                // current floor and selects the chosen scan's section index.
                selectedScanValue?.let { scanId ->
                    val scanModel =projectDataModel.findScanById(scanId)
                    if (scanModel != null) {
                        SectionChangeDialog(requireContext())
                            .setFloorChangeCallback(object : SectionChangeDialog.FloorChangeCallback {
                                override fun onFloorChanged(scanModel: ScanModel) {
                                    sectionVModel.selectSection(scanModel.sectionIndex)
                                }
                            })
                            .setData(scanModel, projectDataModel.sections.filter {
                                it.floor == projectDataModel.currentFloor
                            })
                            .show2()
                    }
                }
                renderViewModel.clearSelectedScan()
            }
            
        })

        findViewById<View>(R.id.ll_operate_tools_detail).setOnClickListener(object:
        SafeClickListener() {
        // The popup is offset horizontally by minus half of pd402 and vertically by minus pd6,
        // relative to the tapped view.
        override fun onSafeClick(v: View) {
            val context = requireContext()
            val window = PointOperateIntruWindow(context)
            window.showAboveCentered(v,
                -resources.getDimension(R.dimen.pd402).div(2).toInt(),
                -resources.getDimension(R.dimen.pd6).toInt())
        }
    })
        
    }

    /**
     * 显示操作工具
     */
    private fun showOperateTools() {
        // Showing the tools also refreshes the button states, so they match the current floor,
        // section and shooting state.
        findViewById<View>(R.id.ll_operate_tools)
            .visibility = View.VISIBLE
        updateButtonStates()
    }


    /**
     * 显示全景图对话框
     */
    private fun showPanoramaDialog(scanId: String?) {
        // Returns without any message when the scan id, the project model or the pano file is
        // missing.
        if (scanId == null) return
        
        val projectModel = projectDataModel.projectModelLive.value
        
        val projectId = projectModel?.projectId ?: return
        val panoramaFile = ProjectFileManager.getPanoImage(projectId, scanId, DeviceType.GALOIS)
        
        panoramaFile?.let { file ->
            PanoramaPreviewDialog(requireContext())
                .setPath(file.absolutePath)
                .show2()
        }
    }
    
    /**
     * 显示楼层管理对话框
     */
    private fun showFloorManageDialog() {
        val floors = projectDataModel.getFloors()
        // The negative-floor option comes from shootVModel. Added floors go to setFloors, and
        // removed floors are passed as their floor numbers.
        FloorManageDialog(requireContext(), shootVModel.showNegativeFloor)
            .setFloors(floors)
            .setFloorManageCallback(object : FloorManageDialog.FloorManageCallback {
                override fun onFloorsAdded(floors: List<FloorModel>) {
                    projectDataModel.setFloors(floors)
                }

                override fun onFloorsRemoved(floors: List<FloorModel>) {
                    projectDataModel.removeFloors(floors.map { it.floor })
                }
            })
            .show2();
    }

    /**
     * 显示索引管理对话框
     */
    private fun showSectionManageDialog() {
        SectionManageDialog(requireContext())
            .setFloorModels(projectDataModel.sections.filter {
                it.floor == projectDataModel.currentFloor
            })
            .setFloorManageCallback(object : SectionManageDialog.FloorManageCallback {
                // Both callbacks map section models to their section numbers. An empty delete list
                // is ignored, while an empty add list is still forwarded.
                override fun onFloorsAdded(floors: List<SectionModel>) {
                    sectionVModel.addSections(floors.map { it.section })
                }

                override fun onFloorsDeleted(floors: List<SectionModel>) {
                    if (floors.isEmpty()) return
                    sectionVModel.removeSections(floors.map { it.section })
                }
            })
            .show2();
    }

    /**
     * 更新楼层选择器的可用状态
     */
    private fun updateFloorSpinnerEnabled(enabled: Boolean) {

        // Only enable requests are checked. Shooting or a selected point returns without touching
        // the spinner, leaving its previous state, while a selected tool or active alignment turns
        // the request into a disable. For example, enabled true with a tool selected ends disabled
        // at alpha 0.3.
        var enabled = enabled
        // 只有在不是拍摄中且当前没有选中点且没有选中工具时，才允许使用楼层Spinner
        if (enabled) {
            // 检查拍摄状态
            val isShooting = deviceModel.isShootingInProgress

            if (isShooting) {
                return // 拍摄中不允许使用楼层Spinner
            }
            
            // 检查是否有选中的点
            val hasSelectedPoint: Boolean = selectedScanValue?.isNotEmpty() ?: false
            if (hasSelectedPoint) {
                return // 有选中点时不允许使用楼层Spinner
            }
            
            // 检查是否有选中的工具
            val hasSelectedTool: Boolean = (renderViewModel.selectedFeatureLiveData.value != null)
            if (hasSelectedTool) {
                enabled = false // 有选中工具时设置为false
            }
            
            // 检查楼层对齐状态
            val isAligned = floorAlignVModel.isAligned
            
            if (isAligned) {
                enabled = false // 楼层对齐时设置为false
            }
        }
        
        // 统一设置楼层Spinner的enabled
        val floorSpinner = findViewById<FloorSpinner2>(R.id.floor_spinner)
        if (enabled) {
            floorSpinner.isEnabled = enabled
            floorSpinner.alpha = 1.0f
        } else {
            floorSpinner.isEnabled = enabled
            floorSpinner.alpha = 0.3f
        }

    }

    /**
     * 更新索引选择器的可用状态
     */
    private fun updateSectionSpinnerEnabled(enabled: Boolean) {
        // While the section feature is off, the call does nothing, even for a disable. Enable
        // requests return unchanged while shooting or with a selected point; unlike the floor
        // spinner, there is no tool or alignment check.
        if (!sectionVModel.isEnabled()) {
            return
        }
        var enabled = enabled
        // 只有在不是拍摄中且当前没有选中点时，才允许使用索引Spinner
        if (enabled) {
            // 检查拍摄状态
            val isShooting = deviceModel.isShootingInProgress

            if (isShooting) {
                return // 拍摄中不允许使用索引Spinner
            }

            // 检查是否有选中的点
            val hasSelectedPoint: Boolean = selectedScanValue?.isNotEmpty() ?: false
            if (hasSelectedPoint) {
                return // 有选中点时不允许使用索引Spinner
            }

        }

        // 统一设置索引Spinner的enabled
        val sectionSpinner = findViewById<SectionSpinner>(R.id.section_spinner)
        if (enabled) {
            sectionSpinner.isEnabled = enabled
            sectionSpinner.alpha = 1.0f
        } else {
            sectionSpinner.isEnabled = enabled
            sectionSpinner.alpha = 0.3f
        }

    }

    /**
     * Icon, background and label colour all follow the adsorb flag, so this must run after each
     * toggle and once at setup.
     */
    private fun updateAbsAlignView(view: View) {
        if (shootSettingModel.isAdsorbAlign()) {
            view.findViewById<ImageView>(R.id.iv_abs_align).setImageResource(R.drawable.galois_icon_abs_align_on)
            view.setBackgroundResource(R.drawable.galois_bg_abs_align_on)
            view.findViewById<TextView>(R.id.tv_abs_algin).setTextColor(Color.parseColor("#3D6EFF"))
        } else {
            view.findViewById<ImageView>(R.id.iv_abs_align).setImageResource(R.drawable.galois_icon_abs_align_off)
            view.setBackgroundResource(R.drawable.galois_bg_abs_align_off)
            view.findViewById<TextView>(R.id.tv_abs_algin).setTextColor(Color.parseColor("#8A8E99"))
        }
    }

    private fun updateDimensionSwitch() {
        // The switch is visible only when the render request id is not 1, no feature is selected,
        // the mode is DISPLAY and floor alignment is off. A null operate mode counts as not
        // DISPLAY, and in every other case the switch becomes INVISIBLE.
        var check = renderViewModel.getRenderRequestId() != 1;
        check = check && renderViewModel.selectedFeatureLiveData.value == null && renderViewModel.operateModeLiveData.value == OperateMode.DISPLAY
        check = check && !floorAlignVModel.isAligned //是否对齐

        if (check) {
            findViewById<View>(R.id.view_dimension_switch).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_dimension_switch).visibility = View.INVISIBLE
        }
    }

    /**
     * 更新按钮状态，根据当前状态设置启用/禁用状态和透明度
     */
    private fun updateButtonStates() {
        // A null floor or section counts as not 1000, so a missing value does not block the
        // actions below.
        val currentFloor = projectDataModel.currentFloorLive.value
        val currentSection = sectionVModel.currentSectionLiveData.value
        
        // 当前楼层为1000时不可添加索引
        val canAddSection = !(currentFloor != null && currentFloor.floor == 1000)
        
        // 当前索引为1000时不可操作点位
        var canOperateScans = canAddSection &&
                            !(currentSection != null && currentSection.section == 1000)

        // 拍摄流程中不可操作点位，删除只受拍摄状态限制
        val isShooting = deviceModel.isShootingInProgress
        // Shooting blocks every scan action except delete, which depends on shooting alone.
        if (isShooting) {
            canOperateScans = false
        }
        val canDeleteScan = !isShooting

        val canChangeFloor = canOperateScans
        val canChangePart = canOperateScans
        val canResetScan = canOperateScans

        // 当前楼层点位多于1个且楼层多于1个时才可对齐
        var canAlignParty = projectDataModel.getScansOnFloor(projectDataModel.currentFloor).size > 1 && canOperateScans
        // Selecting a be-align scan needs more than one scan on the current floor, more than one
        // floor, and canOperateScans. For example, three scans in a single-floor project leave the
        // button disabled.
        canAlignParty = projectDataModel.getFloors().size > 1 && canAlignParty

        // The section spinner is disabled when canAddSection is false; otherwise
        // updateSectionSpinnerEnabled decides its state.
        if (canAddSection) {
            updateSectionSpinnerEnabled(true)
        } else {
            // setViewEnabled here bypasses the section feature check inside
            // updateSectionSpinnerEnabled.
            setViewEnabled(findViewById<View>(R.id.section_spinner), false)
        }

        setViewEnabled(findViewById<View>(R.id.btn_align_manual), canOperateScans)
        setViewEnabled(findViewById<View>(R.id.btn_select_beAlign), canAlignParty)

        setViewEnabled(findViewById<View>(R.id.btn_change_floor), canChangeFloor)
        setViewEnabled(findViewById<View>(R.id.btn_select_part), canChangePart)

        setViewEnabled(findViewById<View>(R.id.btn_delete_scan), canDeleteScan)
        setViewEnabled(findViewById<View>(R.id.btn_reset_scan), canResetScan)
    }

    /**
     * 设置视图的启用/禁用状态和透明度
     * @param view 目标视图
     * @param enabled 是否启用
     */
    private fun setViewEnabled(view: View, enabled: Boolean) {
        // Alpha 0.3 matches the dimmed value used by the spinner update methods.
        if (enabled) {
            view.alpha = 1.0f
            view.isEnabled = true
        } else {
            view.alpha = 0.3f
            view.isEnabled = false
        }
    }

    /**
     * Shows the total number of scans in the project through the galois_shoot_count_tip format. A
     * null model leaves the text unchanged.
     */
    private fun updateShootCountText(projectModel: ProjectModel?) {
        if (projectModel != null) {
            val textShootCount = findViewById<TextView>(R.id.tv_shoot_count)
            textShootCount.text = String.format(requireContext().getString(R.string.galois_shoot_count_tip), projectModel.scanModels.size)
        }
    }

    /**
     * Exposes the private sectionVModel to code that holds an instance of this fragment.
     */
    companion object {
        // Accessor for the outlined section-change callback of this page.
        internal fun sectionVModelOf(fragment: RenderControlFrag) = fragment.sectionVModel
    }
}
