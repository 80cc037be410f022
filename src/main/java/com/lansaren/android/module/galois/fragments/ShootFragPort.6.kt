package com.lansaren.android.module.galois.fragments

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.view.FloorChangeDialog
import com.lansaren.android.capture.base.view.NoticeView
import com.lansaren.android.capture.base.view.SnackBarView
import com.lansaren.android.device.CmosResult
import com.lansaren.android.dpToPx
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.BatteryInfoDialog
import com.lansaren.android.module.galois.dialogs.ManualBottomDialog
import com.lansaren.android.module.galois.dialogs.ToolsDialog
import com.lansaren.android.module.galois.views.GaloisShootLottie
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.module.galois.vm.TarTransferTipVModel
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.showActivityConfirmDialog
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.observeInFragment
import com.lansaren.android.utils.RSTimer
import com.lansaren.android.view.DimensionSwitch
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.CommonLoadingDialog2
import com.lansaren.android.widget.CommonNoticeDialog1
import com.lansaren.android.widget.RsDialog
import com.lansaren.module_device_manage.DeviceVModel
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ExtUtilsVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.FlutterShootVModel
import com.ellario.android.viewmodel.GaloisAlgorithmModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisDigVModel
import com.ellario.android.viewmodel.GaloisShootGuideVModel
import com.ellario.android.viewmodel.GaloisShootSettingModel
import com.ellario.android.viewmodel.GaloisShootVModel
import com.ellario.android.viewmodel.GaloisStatusHelper
import com.ellario.android.viewmodel.GaloisVMGroup
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.ellario.android.viewmodel.SectionVModel
import com.ellario.android.viewmodel.SnackBarVModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShootFragPort : BaseFragment() {

    val pendingProjectId: String? = null
    var lastTimestamp: Long = 0L
    var batteryInfoDialog: BatteryInfoDialog? = null
    var noticeDialog: CommonNoticeDialog1? = null
    var isInitialized = false

    var toolsDialog: ToolsDialog? = null
    var manualDialog: ManualBottomDialog? = null

    val galoisDeviceModel: GaloisDeviceModel by lazyViewModel {
        GaloisDeviceModel(GaloisApiProvider.get())
    }
    val sectionVModel: SectionVModel by rsLazy {
        obtain(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application),
            SectionVModel::class.java
        )
    }
    val renderViewModelForFlutter: RenderViewModelForFlutter by rsLazy {
        obtain(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application),
            RenderViewModelForFlutter::class.java
        )
    }
    val projectDataModel: ProjectDataModel by rsLazy { obtain(requireActivity(), ProjectDataModel::class.java) }
    val digVModel: DigVModel by rsLazy { obtain(requireActivity(), DigVModel::class.java) }
    val snackBarVModel: SnackBarVModel by rsLazy { obtain(requireActivity(), SnackBarVModel::class.java) }
    val extUtilsVModel: ExtUtilsVModel by rsLazy { obtain(requireActivity(), ExtUtilsVModel::class.java) }
    val shootVModel: ShootVModel by lazyViewModel {
        ShootVModel(GaloisApiProvider.get(), GaloisApiProvider.get().deviceApi)
    }
    val galoisShootGuideVModel: GaloisShootGuideVModel by lazyViewModel {
        GaloisShootGuideVModel(GaloisApiProvider.get(), GaloisApiProvider.get().deviceApi)
    }
    val commonShootVModel: CommonShootVModel by lazyViewModel { CommonShootVModel() }
    val floorAlignVModel: FloorAlignVModel by lazyViewModel {
        FloorAlignVModel(GaloisApiProvider.get(), GaloisApiProvider.get().floorMergeApi)
    }
    val galoisShootVModel: GaloisShootVModel by lazyViewModel {
        GaloisShootVModel(
            GaloisApiProvider.get(),
            GaloisApiProvider.get().liveShootApi,
            GaloisApiProvider.get().deviceApi
        )
    }
    val galoisVMGroup: GaloisVMGroup by lazyViewModel {
        GaloisVMGroup(
            GaloisApiProvider.get(),
            GaloisApiProvider.get().liveShootApi,
            false
        )
    }
    val galoisDigVModel: GaloisDigVModel by lazyViewModel { GaloisDigVModel() }
    val galoisAlgorithmModel: GaloisAlgorithmModel by lazyViewModel {
        GaloisAlgorithmModel(GaloisApiProvider.get(), GaloisApiProvider.get().dataFlowApi)
    }
    val galoisShootSettingModel: GaloisShootSettingModel by lazyViewModel {
        GaloisShootSettingModel(GaloisApiProvider.get())
    }
    val flutterShootVModel: FlutterShootVModel by lazyViewModel { FlutterShootVModel() }
    val baseAlgorithmModel: BaseAlgorithmModel by lazyViewModel { BaseAlgorithmModel() }
    val captureBaseVModel: CaptureBaseVModel by rsLazy {
        obtain(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application),
            CaptureBaseVModel::class.java
        )
    }
    val tarTransferTipVModel: TarTransferTipVModel by lazyViewModel { TarTransferTipVModel() }
    var scanPath = ""

    val backPressedCallback: OnBackPressedCallback by rsLazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A null blend state counts as off, so the back press goes to the confirm dialog.
                val state = renderViewModelForFlutter.getBlendState().value ?: false
                val isCapturing = galoisDeviceModel.getCapturingState().value ?: false

                // The callback is always enabled, so back is consumed in both branches. While
                // blending during capture it only turns blending off, and only for a GALOIS render
                // device. Otherwise nothing happens and no dialog is shown.
                if (state && isCapturing) {
                    if (renderViewModelForFlutter.getRenderDeviceType().value == DeviceType.GALOIS) {
                        renderViewModelForFlutter.setRenderBlend(false)
                    }
                } else {
                    CommonConfirmDialog(requireContext())
                        .setTitle(value = getString(R.string.galois_text_wifi_recover_title))
                        .setContent(value = getString(R.string.galois_text_wifi_recover_tips))
                        .setSure(button = null, listener = {
                            if (ActivityCompat.checkSelfPermission(
                                    requireContext(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                ) != 0
                            ) {
                                PermissionHelper(requireActivity()).checkLocation(R.string.base_permission_tips_crop)
                            } else {
                                val result = galoisVMGroup.checkBeforeReplay(isSync = true, it is RsDialog)
                                // The floor change starts only when the pre-replay check succeeds.
                                // A failed check leaves the dialog flow with no further action.
                                if (result.isSuccess) {
                                    launchFloorChange(renderViewModelForFlutter.getCurrentFloorIndex())
                                }
                            }
                        })
                        .setBottomCancel(
                            button = getString(R.string.base_cancel),
                            listener = { it.dismiss() })
                        .setVertical(vertical = true)
                        .show(false)
                }
            }
        }
    }

    val mCloseupRenderList by rsLazy { Any() }

    /**
     * Updates the shoot tip text and returns its state: 0 while the panorama is still pending,
     * 2 when ready and no scan is selected or running, 1 otherwise.
     */
    fun shootTipState(): Int {
        // With P4 enabled this returns 0 without touching the tip text.
        if (galoisDeviceModel.isP4Enabled()) {
            return 0
        }
        val requestId = renderViewModelForFlutter.getSelectedScanId().value ?: ""
        val isScanStarted = commonShootVModel.getScanStarted().value ?: false
        var needWait = false
        // needWait stays false when either the project id or the shoot id is missing, so the
        // result then depends only on the selection and the scan flag.
        projectDataModel.getProjectModelLive().value?.projectId?.let { projectId ->
            galoisDeviceModel.getShootResultLive().value?.shootId?.let { shootId ->
                val pano = ProjectFileManager.getPanoImage(projectId, shootId, DeviceType.GALOIS)
                // Waiting continues until both the panorama and the depth file exist. A null file
                // is treated as missing.
                needWait = pano?.exists() != true ||
                        ProjectFileManager.getDepthFile(projectId, shootId, DeviceType.GALOIS)?.exists() != true
            }
        }

        return when {
            needWait -> {
                findViewById<TextView>(R.id.tv_process_shoot_tip).text =
                    getString(R.string.rs_text_galois_shoot_tip_getting_pano)
                0
            }

            // A null selection has already been mapped to "", so "nothing selected and no scan
            // running" yields 2.
            requestId == "" && !isScanStarted -> {
                findViewById<TextView>(R.id.tv_process_shoot_tip).text =
                    getString(R.string.rs_text_galois_shoot_tip_ready_to_show)
                2
            }

            else -> {
                findViewById<TextView>(R.id.tv_process_shoot_tip).text =
                    getString(R.string.rs_text_galois_shoot_tip_ready_to_show2)
                1
            }
        }
    }

    fun updateGenerateVrButton(isProcessing: Boolean) {
        if (isProcessing) {
            viewById(R.id.btn_generateVR).alpha = 0.2f
            viewById(R.id.btn_generateVR).isEnabled = false
        } else {
            // Precondition: when not processing, the project model must already be loaded, or this
            // throws.
            val hasScannedData = projectDataModel.getProjectModelLive().value
                ?: throw NullPointerException()
            if (hasScannedData.scanModels.isNotEmpty()) {
                viewById(R.id.btn_generateVR).alpha = 1f
                viewById(R.id.btn_generateVR).isEnabled = true
            } else {
                viewById(R.id.btn_generateVR).alpha = 0.2f
                viewById(R.id.btn_generateVR).isEnabled = false
            }
        }
    }

    fun isAlignStarted(): Boolean {
        var isStart = galoisDeviceModel.isAligning()
        if (!isStart) {
            // Alignment counts as started if the device reports it, or else if the last
            // incremental align result is Started.
            isStart = galoisVMGroup.getIncrementalAlignResult().value?.state == AlgorithmState.Started
        }
        return isStart
    }

    fun checkGaloisRange(
        showAlign: Boolean,
        scanRequest: Triple<Int, Int, Float>?
    ) {
        // Without a range config for GALOIS the check is skipped silently.
        val checkRangeConfig = CaptureGlobal.getCaptureRange(DeviceType.GALOIS)
        val checkConfig = checkRangeConfig?.second
            ?: return
        val isShow: Boolean?
        if (checkRangeConfig.first) {
            isShow =
                galoisShootSettingModel.getScanCheckRangeLive().value
        } else {
            isShow = true
        }
        if (isShow != true) {
            RsLog.logDefault(
                "checkGaloisRange 没有权限或者配置为空 isShow:" + checkRangeConfig.first + " config:" + galoisShootSettingModel.getScanCheckRangeLive().value
            )
            return
        }
        // This runs on the main thread in the fragment's lifecycle scope, so it is cancelled when
        // the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            val triple = scanRequest ?: return@launch
            val scanModels = this@ShootFragPort.projectDataModel.getProjectModelLive().value?.scanModels ?: return@launch
            // It picks the newest scan, then the newest record inside it. Null timestamps sort as
            // 0.
            val latestRecord = scanModels
                .maxByOrNull { it.timeStamp ?: 0L }
                ?.recordList
                ?.maxByOrNull { it.timeStamp ?: 0L }
                ?: return@launch
            val latestTimeStamp = latestRecord.timeStamp ?: return@launch
            val recordCount = latestRecord.recordList.size
            // Only requests not older than the latest record are examined. For example, a request
            // at 5000 against a record at 4200 gives diffMs 800.
            if (triple.second - latestTimeStamp >= 0) {
                val messages = ArrayList<String>()
                if (triple.second.toLong() != latestTimeStamp) {
                    val diffMs = triple.second - latestTimeStamp
                    messages.add("距离上次对齐更新$diffMs ms")
                }
                if (triple.third - recordCount == 0.0f) {
                    val diff = triple.third - recordCount
                    messages.add("检测到在最后一句话后$diff 条姿态")
                }
                // The dialog appears unless disableAlignScanTip is explicitly true. A null value
                // leaves the tip enabled.
                if (messages.isNotEmpty() && checkConfig.disableAlignScanTip != true) {
                    this@ShootFragPort.showActivityConfirmDialog(
                        "关键数据缺失，请针对缺失数据进行补充扫描。"
                    )
                }
            }
        }
    }

    fun checkPerformanceTips() {
        CoroutineScope(Dispatchers.Main).launch {
            // 频繁扫描
            if (projectDataModel.isExceedingScannedRecordNum()) {
                CoroutineScope(Dispatchers.Main).launch {
                    this@ShootFragPort.showActivityConfirmDialog("您已扫描了多个扫描图，建议保存项目防止崩溃数据丢失，保存后可继续修改项目。")
                }
            } else if (projectDataModel.isExcessivePointCloud()) {
                withContext(Dispatchers.Main) {
                    this@ShootFragPort.showActivityConfirmDialog(
                        "您已扫描多块区域，建议断点续扫防止崩溃数据丢失，先保存项目再开启新工程，即可加载上次结果并继续扫描。"
                    )
                }
            }
        }
    }

    fun hideNextShootTip() {
        (findViewByIdNullable<ViewGroup>(R.id.layout_next_shoot_tip))?.visibility = View.GONE
    }

    fun enterChangeFloorByUser() {
        val renderId = renderViewModelForFlutter.getSelectedScanId().value
        // The floor dialog opens only when the selected id resolves to a scan in the project.
        if (renderId != null) {
            projectDataModel.findScanById(renderId)?.let { scanModel ->
                FloorChangeDialog(requireContext())
                    .setCallback(enterChangeFloorCallback(this))
                    .bindFloors(scanModel, projectDataModel.getFloors())
                    .show()
            }
        }
        // The selection is cleared in every case, including when no dialog was opened.
        renderViewModelForFlutter.clearSelectedScan()
    }

    fun resetShootState() {
        // Alignment is disabled before the state refresh, so the refresh sees it off.
        shootVModel.setAlignEnabled(false)
        shootVModel.refreshShootState(true, false, source = 1)
    }

    fun alignFloorsToLatest() {
        val floorHeight = projectDataModel.getCurrentFloor()
        // When the current floor equals 1000, the highest floor index among the scans is selected
        // instead. Null indices are ignored, and max() throws if no scan has a floor index.
        if (floorHeight == 1000) {
            val maxFloorIndex = projectDataModel.getScanModels()
                .groupBy { it.floorIndex }
                .keys
                .filterNotNull()
                .max()
            projectDataModel.selectFloor(maxFloorIndex)
        }

        // The render's align mode is applied first, so the forced alignment uses it.
        floorAlignVModel.setAlignMode(renderViewModelForFlutter.getAlignMode())
        floorAlignVModel.applyAlignment(force = true)
    }

    fun initViews() {
        // The battery level starts at 0 until a real level arrives.
        batteryInfoDialog = BatteryInfoDialog(requireContext()).setBatteryLevel(0)
        batteryInfoDialog?.setListener(batteryInfoListener(this))
        viewById(R.id.cl_connect_status).setOnLongClickListener { onExportLongClick(this, it) }
        viewById(R.id.btn_generateVR).setOnLongClickListener { onFilesDirLongClick(this, it) }
        val ds = findViewById<DimensionSwitch>(R.id.view_dimension_switch)
        ds.setSwitchListener(dimensionSwitchListener(this))
        val renderSnapshot = projectDataModel.getProjectInfo().renderSnapshot
        if (renderSnapshot != null) {
            // This is deferred with post until the switch is attached, before the saved snapshot
            // is applied.
            ds.post { onDimensionSnapshot(renderSnapshot, ds, this) }
        }
        initListeners()
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setProgressArray(6)
        initTipViews()
        findViewByIdNullable<View>(R.id.empty_view_upper)?.setOnClickListener { onHideNextShootTip(this, it) }
    }

    override fun layoutRes(): Int = R.layout.galois_layout_frag_shoot

    /**
     * Handling is moved into a coroutine on the main thread. It is not tied to the fragment
     * lifecycle.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CoroutineScope(Dispatchers.Main).launch {
            handleActivityResult(requestCode)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback was registered against the fragment's lifecycle, not the view's. Removing
        // it here stops back interception once the view is gone, even though the fragment may live
        // on.
        backPressedCallback.remove()
    }

    override fun onResume() {
        super.onResume()
        // The notice dialog is refreshed on every resume, if one exists.
        noticeDialog?.refresh()
    }

    override fun onViewModelAvailable(view: View) {
        val layoutParams = getContentView().layoutParams
        // The 33dp top margin applies only when the content view's params support margins.
        if (layoutParams != null && layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = dpToPx(33)
        }
        // Views are set up before any observer is attached, because observers write into these
        // views on their first emission.
        initViews()
        // These single dialog instances are shared by several observers below, so showing one from
        // one handler affects the others.
        val stopCaptureDialog = CommonLoadingDialog2(requireContext())
            .setMessage(getString(R.string.galois_text_stoping_capture))
        val loadingDialog = CommonLoadingDialog(requireContext())
        updateShootButton(false)
        // The callback is bound to the fragment lifecycle and removed manually in onDestroyView.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // Blending is reset on view creation, so back starts in the confirm-dialog path.
        renderViewModelForFlutter.setRenderBlend(false)
        // CmosResult.DEFAULT is used when the project has no cmos info.
        galoisDeviceModel.setCmosResult(
            projectDataModel.getProjectModelLive().value?.cmosInfo ?: CmosResult.DEFAULT
        )
        // The observers from here on use the fragment as lifecycle owner, so they stay attached
        // for the fragment's whole life.
        projectDataModel.getDeviceChange().observe(this) { onDeviceChanged(this, it) }
        galoisDeviceModel.getConnectStatus().observe(this) { onConnectStatusChanged(this, it) }
        var notBindDialog = CommonConfirmDialog(requireContext())
            .setTitle(value = getString(R.string.rs_text_device_not_bind_dialog_title))
            .setLayout(R.layout.base_layout_dialog_common_confirm_black)
            .setContent(value = getString(R.string.rs_text_device_not_bind_dialog_desc))
            .setSure(getString(R.string.base_sure))
            .setVertical(vertical = true)
        // One not-bind dialog instance is reused for every bind result.
        DeviceVModel.getBindResult().observe(this) { onDeviceBindResult(notBindDialog, it) }
        val statusHelper = GaloisStatusHelper
        statusHelper.getStatus().observe(this) { onStatusChanged(this, it) }
        statusHelper.getStatusFlag().observe(this) { onFlagChanged(this, it) }
        galoisDeviceModel.getShootSpeed().observe(this) { onShootSpeedChanged(this, it) }
        galoisDeviceModel.getDeviceName().observe(this) { onNameChanged(this, it) }
        galoisDeviceModel.getDataPath().observe(this) { onPathChanged(this, it) }
        galoisDeviceModel.getDeviceTip().observe(this) { onDeviceTipChanged(this, it) }
        galoisDeviceModel.getCmosResult().observe(this) { onCmosUpdated(this, it) }
        galoisShootVModel.getTaskStatus().observe(this) { onTaskStatusChanged(this, it) }
        galoisShootVModel.getLiveShootResult().observe(this) { onLiveShootResult(this, loadingDialog, it) }
        galoisDeviceModel.getShootResultLive().observe(this) { onShootResult(this, loadingDialog, it) }
        galoisShootSettingModel.getDimension().observe(this) { onDimensionChanged(this, it) }
        galoisShootVModel.getCancelShootResult().observe(this) { onCancelShootResult(stopCaptureDialog, this, it) }
        galoisDeviceModel.getCancelShootResult().observe(this) { onCancelShootResultCopy(stopCaptureDialog, this, it) }
        galoisAlgorithmModel.getDeleteScanResult().observe(this) { onDeleteScanResult(loadingDialog, this, it) }
        projectDataModel.getProjectModelLive().observe(this) { onProjectLoaded(this, it) }
        projectDataModel.getDeletePointCloud().observe(this) { onDeletePointCloud(this, it) }
        projectDataModel.getChangedId().observe(this) { onIdChanged(this, it) }
        projectDataModel.getScanList().observe(this) { onScanListRefreshed(this, it) }
        projectDataModel.getFloorScanList().observe(this) { onFloorScanListChanged(this, it) }
        projectDataModel.getFloorModel().observe(this) { onFloorChanged(this, it) }
        projectDataModel.getNetCoastResult().observe(this) { onNetCoastChecked(this, it) }
        projectDataModel.getRenderTriple().observe(this) { onRenderTripleResult(this, it) }
        // The scan-started flag is observed twice. Both this handler and the one below run on each
        // change.
        observeInFragment(commonShootVModel.getScanStarted()) { onSyncFlagChanged(this, it) }
        projectDataModel.getCloseupResult().observe(this) { onCloseupResult(this, it) }
        projectDataModel.getCloseupModel().observe(this) { onCloseupModelReady(this, it) }
        baseAlgorithmModel.getGeneratePlyResult().observe(this) { onPlyGenerated(loadingDialog, this, it) }
        // A one-second timer on the main looper is shared by the download-failure and
        // download-state handlers.
        val timer = RSTimer(1000L, Looper.getMainLooper())
        galoisShootVModel.getDownloadFailure().observe(this) { onDownloadFailure(this, timer, it) }
        galoisShootVModel.getDownloadState().observe(this) { onDownloadStateChanged(this, timer, it) }
        galoisShootVModel.getLiveShootState().observe(this) { onLiveShootStateChanged(this, it) }
        galoisVMGroup.getIncrementalAlignResult().observe(this) { onIncrementalAlignResult(this, it) }
        galoisAlgorithmModel.getAlgorithmResult().observe(this) { onAlgorithmResult(loadingDialog, this, it) }
        galoisAlgorithmModel.getAlgorithmCancelResult().observe(this) { onAlgorithmCancelResult(loadingDialog, this, it) }
        renderViewModelForFlutter.getSelectedScanId().observe(this) { onSelectedScanChanged(this, it) }
        shootVModel.getAlignState().observe(this) { onAlignStateChanged(this, it) }
        shootVModel.getShootTrigger().observe(this) { onShootTriggered(this, it) }
        commonShootVModel.getScanStarted().observe(this) { onScanStartedChanged(this, it) }
        renderViewModelForFlutter.getRenderRequest().observe(this) { updateDimensionSwitch(this, it) }
        floorAlignVModel.getAligning().observe(this) { onFloorAlignStateChanged(this, it) }
        commonShootVModel.getLidarError().observe(this) { showLidarErrorDialog(this, it) }
        commonShootVModel.getMessage().observe(this) { onMessageChanged(this, it) }
        initObservers()
        val noticeView = findViewByIdNullable<NoticeView>(R.id.view_notice)
        captureBaseVModel.getNoticeModel().observe(this) { showNotice(noticeView, this, it) }
        val snackBarView = findViewByIdNullable<SnackBarView>(R.id.view_snack_bar)
        snackBarView?.setViewModel(snackBarVModel)
        snackBarVModel.snackBarState.observe(this) { showSnackBar(snackBarView, it) }
        snackBarVModel.snackBarVisible.observe(this) { onSnackBarVisibleChanged(snackBarView, it) }
        galoisVMGroup.getFloorChangeResult().observe(this) { onFloorChangeResult(this, it) }
        projectDataModel.getFloorNameChange().observe(this) { updateFloorSpinner(this, it) }
        // This observer alone is bound to the view lifecycle and is dropped with the view.
        shootVModel.getPanelVisible().observe(viewLifecycleOwner) { onPanelVisibleChanged(this, it) }
        // Performance warnings are checked last, once every observer is in place.
        checkPerformanceTips()
    }
}
