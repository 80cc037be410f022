package com.lansaren.android.module.pan.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.PanShootSetting
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.views.BatteryInfoDialog
import com.lansaren.android.module.pan.views.BatteryView
import com.lansaren.android.module.pan.vm.CyclopsShootViewModel
import com.lansaren.android.postWrapped
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.runOnBackground
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.ConfirmDialogLand
import com.lansaren.module_device_manage.PanRunningStatus
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SnackBarVModel
import com.ellario.android.viewmodel.model.AlignPanoramaAction
import com.ellario.android.viewmodel.model.ShootProcessResult
import org.json.JSONObject
import java.util.Timer

/**
 * Shoot controller shared by the device shoot pages (Pan): the shoot, project and algorithm view
 * models of the activity, the device running status (damaged / suspected damaged), the
 * alignment of a new scan after its depth estimation, the 10M depth check when a project opens,
 * and the shoot setting dialog.
 */
abstract class BaseShootFrag : BaseFragment() {
    abstract val deviceType: DeviceType

    val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class, BaseShootFragCommonStoreProducer(this), BaseShootFragCommonFactoryProducer(this)
    )
    val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class, BaseShootFragProjectStoreProducer(this), BaseShootFragProjectFactoryProducer(this)
    )
    val baseAlgorithmModel: BaseAlgorithmModel by ViewModelLazy(
        BaseAlgorithmModel::class, BaseShootFragAlgorithmStoreProducer(this), BaseShootFragAlgorithmFactoryProducer(this)
    )
    val captureBaseVModel: CaptureBaseVModel by ViewModelLazy(
        CaptureBaseVModel::class, BaseShootFragCommonStoreProducer(this), BaseShootFragCommonFactoryProducer(this)
    )
    val cyclopsShootViewModel: CyclopsShootViewModel by ViewModelLazy(
        CyclopsShootViewModel::class, BaseShootFragCommonStoreProducer(this), BaseShootFragCommonFactoryProducer(this)
    )
    val digVModel: DigVModel by ViewModelLazy(
        DigVModel::class, BaseShootFragProjectStoreProducer(this), BaseShootFragProjectFactoryProducer(this)
    )
    val renderViewModel: RenderViewModel by ViewModelLazy(
        RenderViewModel::class, BaseShootFragAlgorithmStoreProducer(this), BaseShootFragAlgorithmFactoryProducer(this)
    )
    private val snackBarVModel: SnackBarVModel by ViewModelLazy(
        SnackBarVModel::class, BaseShootFragAlgorithmStoreProducer(this), BaseShootFragAlgorithmFactoryProducer(this)
    )

    /**
     * Loading dialog of a running shoot step; null when none is shown.
     */
    var commonLoadingDialog: CommonLoadingDialog? = null

    private val loadingDialog10M by lazy { CommonLoadingDialog(requireContext()) }

    /**
     * Last running status applied per device id, so a status is handled once per change.
     */
    private val deviceStates = mutableMapOf<String, String>()
    private var depthModelsChecked = false
    private var batteryTimer: Timer? = null

    override fun onViewModelAvailable(contentView: View) {
        commonShootVModel.updateDeviceType(deviceType)
        cyclopsShootViewModel.initCaptureSettings(deviceType)
        commonShootVModel.shootProcessResult.observe(this) { onShootProcessResult(it) }
        commonShootVModel.alignPanoramaAction.observe(this) { onAlignPanoramaAction(it) }
        baseAlgorithmModel.alignPanoramaResult.observe(this) { onAlignPanoramaResult(it) }
        captureBaseVModel.noticeLiveData.observe(this) { notice ->
            notice?.let { showNotice(it) }
        }
        commonShootVModel.connectResult.observe(this) { result ->
            result?.deviceInfo?.scanResultModel?.let { fetchDeviceConfig(it) }
        }
        projectDataModel.projectModelLive.observe(this) { project ->
            if (project != null && !depthModelsChecked) {
                ShootInitDeviceSettingsAction(this).invoke()
                checkDepthModels()
            }
        }
        commonShootVModel.battery.observe(this) { findViewById<BatteryView>(R.id.iv_power).progress = it }
        findViewById<View>(R.id.iv_power).setOnClickListener { showBatteryInfo(it) }
        findViewById<View>(R.id.tv_finish).setOnClickListener { onDone() }
    }

    /**
     * The done button opens the naming page that fits the project: the bind page when the user may bind it by
     * code, the order page when the device binds projects to orders, else the create page (each makes the server
     * project and generates the VR).
     */
    private fun onDone() {
        captureBaseVModel.setProjectModel(projectDataModel.projectModel)
        runOnBackground {
            when {
                captureBaseVModel.canBindProject() -> BaseShootFragDoneWithProjectBind(this)
                CaptureGlobal.getBindParam(deviceType) != null -> BaseShootFragDoneWithProjectOrder(this)
                else -> BaseShootFragDoneWithProjectCreate(this)
            }.invoke()
        }
    }

    /**
     * The head's battery level, shown below its battery view for 3 s.
     */
    private fun showBatteryInfo(batteryView: View) {
        val dialog = BatteryInfoDialog(requireContext()).setBatteryLevel(commonShootVModel.battery.value ?: -1)
        dialog.show(requireActivity().findViewById<ViewGroup>(R.id.content_container), batteryView.left.toFloat(), batteryView.bottom.toFloat())
        val timer = batteryTimer ?: Timer(true).also { batteryTimer = it }
        timer.schedule(BaseShootFragBatteryTimerTask(dialog), 3000L)
    }

    override fun onDestroy() {
        batteryTimer?.cancel()
        batteryTimer = null
        super.onDestroy()
    }

    //-------------------------------------device state-------------------------------------
    private fun fetchDeviceConfig(scanResultModel: ScanResultModel) {
        if (deviceType != DeviceType.PAN || scanResultModel.deviceId.isEmpty()) return
        runOnBackground(BaseShootFragFetchConfigTask(scanResultModel, this))
    }

    /**
     * Records the running status the server reports for the device, then shows it.
     */
    fun updateDeviceState(deviceId: String, runningStatus: String) {
        commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.let {
            if (it.deviceId == deviceId) it.runningStatus = runningStatus
        }
        handleRunningStatus(deviceId, runningStatus)
    }

    /**
     * A damaged device gets a dialog, a suspected damaged one a snack bar; a status already
     * shown for the device is not shown again.
     */
    fun handleRunningStatus(deviceId: String, runningStatus: String) {
        if (deviceStates[deviceId] == runningStatus) return
        if (context == null) return
        deviceStates[deviceId] = runningStatus
        when (runningStatus) {
            PanRunningStatus.DAMAGED.value -> {
                ConfirmDialogLand(requireContext())
                    .setTitle(getString(R.string.pan_text_device_damaged_title))
                    .setMessage(getString(R.string.pan_text_device_damaged_desc))
                    .setCenterText(getString(R.string.ok))
                    .setShowCenterButton(true)
                    .setAction(DeviceDamagedReportAction(deviceId, this))
                    .setCallback(DeviceDamagedConfirmCallback(deviceId, this))
                    .show2()
            }
            PanRunningStatus.SUSPECTED_DAMAGED.value -> {
                digVModel.dig(
                    DigRequest(
                        "onDeviceSuspectedDamagedSnackBarShow",
                        JSONObject().put("device_id", deviceId)
                            .put("project_id", projectDataModel.projectId)
                            .put("offline_id", projectDataModel.projectModel.projectOfflineId).toString(),
                        "onDeviceSuspectedDamagedSnackBarShow"
                    )
                )
                snackBarVModel.showSnackBar(
                    SnackBarVModel.SnackBarStateModel(
                        type = "onDeviceSuspectedDamaged",
                        title = getString(R.string.pan_text_device_suspected_damaged_title),
                        desc = getString(R.string.pan_text_device_suspected_damaged_desc),
                        btn = getString(R.string.pan_text_device_report),
                        btnClickBlock = SuspectedDamagedReportAction(deviceId, this)
                    )
                )
            }
        }
    }

    //-------------------------------------shoot / align-------------------------------------
    private fun onShootProcessResult(result: ShootProcessResult) {
        if (result.state == ShootProcessResult.State.FAILED) {
            postWrapped(BaseShootFragShootFailedTask(result, this))
        }
    }

    /**
     * A new scan's panorama is aligned once its depth is estimated.
     */
    private fun onAlignPanoramaAction(action: AlignPanoramaAction) {
        if (!action.trigger || action.scanId.isEmpty()) return
        baseAlgorithmModel.depthEstimation(
            deviceType, projectDataModel.projectId, action.scanId,
            BaseShootFragDepthResult(action.scanId, this, action)
        )
    }

    private fun onAlignPanoramaResult(result: PanoramaAlignResult) {
        when (result.algorithmState) {
            AlgorithmState.Success -> {
                commonLoadingDialog?.dismiss2()
                BaseShootFragAlignSuccessSound(this).invoke()
                cyclopsShootViewModel.checkScanDistance(result)
            }
            AlgorithmState.Failed -> onAlgorithmFailed(result)
            else -> Unit
        }
    }

    /**
     * A failed alignment offers to delete the scan or align it by hand; either way the device's
     * running status is fetched again afterwards (the failure may come from a damaged device).
     */
    private fun onAlgorithmFailed(result: PanoramaAlignResult) {
        commonLoadingDialog?.dismiss2()
        if (context == null) return
        val scanResultModel = commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel
        RsUiCommon2ButtonBottomDialog(requireContext())
            .setCanceledOnTouchOutside(false)
            .setDesc(getString(R.string.pan_text_align_failed_desc))
            .setCancelButton(getString(R.string.pan_text_align_failed_delete)) { dialog ->
                dialog.dismiss3()
                projectDataModel.removeScan(result.scanId)
                scanResultModel?.let { runOnBackground(OnAlgorithmFailedFetchAction(it, AlgorithmFailedDeleteAction(this))) }
            }
            .setConfirmButton(getString(R.string.pan_text_align_failed_manual)) { dialog ->
                dialog.dismiss3()
                commonShootVModel.selectScanId(result.scanId)
                commonShootVModel.setManualAlignMode(true)
                scanResultModel?.let {
                    runOnBackground(OnAlgorithmFailedFetchAction(it, AlgorithmFailedManualAlignAction(this, result)))
                }
            }
            .show3()
        scanResultModel?.let { runOnBackground(OnAlgorithmFailedFetchAction(it, AlgorithmFailedCloseAction(this))) }
    }

    /**
     * Estimates the depth models a project's scans still miss (projects shot before the local
     * depth model existed), then shows the project.
     */
    private fun checkDepthModels() {
        val project = projectDataModel.projectModelLive.value ?: return
        depthModelsChecked = true
        runOnBackground(BaseShootFragDlmCheckTask(project, mutableMapOf(), this, loadingDialog10M))
    }

    //-------------------------------------notice / setting-------------------------------------
    /**
     * A notice shows as a snack bar; its help text, when there is one, opens the help page.
     */
    private fun showNotice(notice: CaptureBaseVModel.NoticeModel) {
        snackBarVModel.showSnackBar(
            SnackBarVModel.SnackBarStateModel(
                type = "notice",
                title = notice.noticeString,
                desc = notice.extraInfo ?: "",
                richText = notice.helpString ?: "",
                richTextClickBlock = if (notice.helpString.isNullOrEmpty()) null else BaseShootFragNoticeClickTask(this, notice)
            )
        )
    }

    /**
     * Opens the Pan shoot setting dialog, filled from the current capture state.
     */
    fun showShootSetting() {
        val setting = commonShootVModel.panShootSetting.value ?: PanShootSetting()
        runOnBackground(FillPanShootSettingAction(setting, this))
    }

    //-------------------------------------layout-------------------------------------
    /**
     * Shows or hides the loading dialog of the running shoot step.
     */
    fun updateProgressVisibility(visible: Boolean) {
        if (visible) {
            val dialog = commonLoadingDialog ?: CommonLoadingDialog(requireContext()).also { commonLoadingDialog = it }
            dialog.setDesc(getString(R.string.rs_text_data_loading)).show2()
        } else {
            commonLoadingDialog?.dismiss2()
        }
    }

    /**
     * Shows a one-line hint of the shoot step; an empty text hides it.
     */
    fun showHint(hint: String) {
        RsLog.logShoot("shoot hint: $hint")
        view?.findViewById<TextView>(R.id.tv_shoot_tip)?.apply {
            text = hint
            visibility = if (hint.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Item states of the shoot tool box: index → checked.
     */
    fun setItemState(index: Int, checked: Boolean) {
        commonShootVModel.postBaseShootToolBoxClick(index to checked)
    }

    /**
     * Re-reads the project into the render view.
     */
    fun refreshView() {
        val project = projectDataModel.projectModelLive.value ?: return
        renderViewModel.setDisplayType(project.deviceType, project)
    }

    /**
     * Rebuilds the layout for the current shoot step; subclasses place their views.
     */
    open fun refreshLayout() {
        view?.requestLayout()
    }
}
