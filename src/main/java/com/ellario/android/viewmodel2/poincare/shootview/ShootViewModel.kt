/*
 * Runs the scanning screen for the Poincare scanner by turning view intents into device commands
 * and turning the device's connection and shoot messages into screen state, screen data and
 * reported events. After onViewModelAvailable, the device view model's connection and shoot
 * streams feed onPoincareConnectionMessage and onPoincareShootMessage, and point cloud and
 * trajectory frames go to the render view model. Data for an unfinished scan is resumed only when
 * shouldSyncData is set and no resume is already running. That flag is set at start-up, on a
 * disconnect during shooting, or after a long pause. Before VR generation it checks that product
 * files are downloaded, with per-file SHA-256 checks; if they are not, it starts their download.
 * Analytics go through reportAction, which merges project, device and scan fields into every
 * payload before handing it to the dig view model.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.lansaren.android.Material
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceCloseupModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.DynamicScanModel
import com.lansaren.android.model.PoincareCAType
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareShootMessage
import com.lansaren.android.model.PoincareShootParam
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ResumeShootParam
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.render.utils.AABBManager
import com.lansaren.android.runDelayed
import com.lansaren.android.runInThread
import com.lansaren.android.runOnUiThread
import com.lansaren.android.structure.launchInViewModel
import com.lansaren.android.structure.viewmodel.Action
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.model.SelectorData
import com.lansaren.android.structure.viewmodel.rsViewModels
import com.lansaren.android.toDecimalString
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.GPSUtils
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.VersionUtil
import com.lansaren.module.device.ConnectParam
import com.lansaren.module.device.PreferOfDeviceWithTimeout
import com.lansaren.module.device.RsDeviceHelper
import com.lansaren.module.device.ScanParam
import com.lansaren.module.device.TimeoutOfCommon
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ExtUtilsVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.R
import com.ellario.android.viewmodel2.poincare.mainview.MainViewIntent
import com.ellario.android.viewmodel2.poincare.mainview.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.AbstractList
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Holds the per-screen working state: the control-point templates, the pause and stop timestamps
 * and the sync flags. The observers added in onViewModelAvailable are removed again in onDestroy.
 */
class ShootViewModel(moduleScope: ModuleScope) :
    BaseViewModel<ShootViewState, ShootViewData, ShootViewEvent, ShootViewIntent>(moduleScope) {

    private val extUtilsVModel by rsViewModels<ExtUtilsVModel>()
    internal val renderViewModel by rsViewModels<RenderViewModel>()
    internal val projectDataModel by rsViewModels<ProjectDataModel>()
    private val mainViewModel by rsViewModels<MainViewModel>()

    /**
     * These internal pass-throughs expose private members to other code in the module without
     * making the members themselves internal; each one only forwards to the method or field it
     * names.
     */
    internal fun invokeGetProjectDataModel(): ProjectDataModel = projectDataModel

    internal fun invokeGetMainViewModel(): MainViewModel = mainViewModel

    internal fun invokeReportAction(action: String, contentJson: JSONObject) = reportAction(action, contentJson)
    internal fun invokeLogMessage(message: String) = logMessage(message)
    internal fun invokeGetRenderViewModel(): RenderViewModel = renderViewModel
    internal fun invokeGetPoincareDeviceVModel(): PoincareDeviceVModel = poincareDeviceVModel
    internal fun invokeGetPointControlModels(): List<PointControlModel> = pointControlModels
    internal fun invokeShowErrorDialogWithDefaults(title: String, err: RsException) = showErrorDialog(title, err)
    internal fun invokeDeletePointControl(model: PointControlModel) = deletePointControl(model)
    internal fun invokeModifyControlPoint(original: PointControlModel, model: PointControlModel) = onModifyPointControl(original, model)
    internal fun invokeShowPointControlSelector(model: PointControlModel?, onSelect: (PointControlModel) -> Unit) = showPointControlSelector(model, onSelect)
    internal fun invokeOnProductDownloaded() = handleOnGenerateVr()
    internal fun invokeSyncHandleCloseupPhoto() = syncHandleCloseupPhotoCallback()
    internal fun invokeReportCloseupSyncClick(total: Int) = reportCloseupSyncClick(total)
    internal fun invokeReportCloseupDelete(model: DeviceCloseupModel) = reportCloseupDelete(model)
    internal fun invokeDeleteCloseUp(model: DeviceCloseupModel) = deleteCloseUp(model)
    internal suspend fun invokeCheckIsAllProductDownloaded(model: ProjectDataModel) = checkIsAllProductDownloaded(model)
    private val commonShootVModel by rsViewModels<CommonShootVModel>()
    val digVModel by rsViewModels<DigVModel>()
    internal val poincareDeviceVModel by rsViewModels<PoincareDeviceVModel>()

    /**
     * Read from the collect config when the view model becomes available. While it is null,
     * savePcPreviewRange and updatePcPreviewRange return early, so the preview Y range is never
     * changed or saved.
     */
    private var pcPreviewTopYOffset: Float? = null
    /**
     * Last height list delivered with point cloud frames. onPause reads index 0 as the maximum and
     * index 1 as the minimum and saves them to the project.
     */
    private var pointCloudHeightRange: AbstractList<Float>? = null

    /**
     * Set by onPause together with pauseStartTime. onResume uses both to decide whether the pause
     * lasted long enough to retry a data sync.
     */
    private var isPaused: Boolean = false
    private var pauseStartTime: Long = 0L

    /**
     * Gate for trySyncData: a resume is attempted only while this is true. It is set when buffer
     * files are missing at start-up, on a disconnect mid-shoot and after a long pause, and it is
     * cleared on ShootResumeSuccess.
     */
    private var shouldSyncData = false
    /**
     * Set on the first Disconnect message and never cleared in this class, so the automatic
     * re-scan for the project's device runs at most once per view model.
     */
    private var isDisconnectHandled = false
    /**
     * Holds the previous progress tick's speed-warning state, so the speed-warning event is
     * reported only when the warning turns on, not on every tick.
     */
    private var shootSpeedWarningShown = false
    /**
     * Fixed list of selectable control-point templates P1 to P50, filled once in
     * onViewModelAvailable and shown by showPointControlSelector.
     */
    private val pointControlModels = mutableListOf<PointControlModel>()
    /**
     * Starts 2000 ms in the past so that existShootPage does not delay an exit made before any
     * shoot has stopped.
     */
    private var lastShootStopTime = System.currentTimeMillis() - 2000

    internal val deviceHelper = RsDeviceHelper()
    /**
     * Set on ShootResumeStart; reportResumePly reports now minus this value as the resume
     * duration.
     */
    private var resumeStartTime: Long = 0
    /**
     * Kept as fields so that onDestroy can remove the same observer instances that
     * onViewModelAvailable registered with observeForever.
     */
    private val connectionMessageObserver = Observer<PoincareConnectionMessage> { onPoincareConnectionMessage(it) }
    private val shootMessageObserver = Observer<PoincareShootMessage> { onPoincareShootMessage(it) }


    override fun createData(): ShootViewData = ShootViewData()
    override fun createState(): ShootViewState = ShootViewState()

    override fun handleIntent(intent: ShootViewIntent) {
        // Dispatches each intent to its handler. Intents not listed fall into the empty else
        // branch and are ignored.
        logMessage("ShootViewModel onHandleIntent $intent")
        when (intent) {
            is ShootViewIntent.ShowFeature -> onShowFeature()

            is ShootViewIntent.ShowCloseUp -> {
                when {
                    // The checks run in order, so the first unmet condition decides the toast: not
                    // connected, then not shooting, then a different device. Close-ups open only
                    // when all three pass.
                    !poincareDeviceVModel.isConnected() -> ToastUtil.show(getString2(R.string.rs_text_please_connect_device_shooting))
                    !poincareDeviceVModel.isShooting() -> ToastUtil.show(getString2(R.string.rs_text_please_begin_scan))
                    // Kotlin's nullable String.equals treats two nulls as equal, so a missing
                    // device name passes this check only when the project's device name is also
                    // missing.
                    !poincareDeviceVModel.getSystemInfo()?.deviceName
                        .equals(projectDataModel.getProjectModelLive().value?.poincareDeviceName) ->
                        ToastUtil.show(getString2(R.string.rs_text_please_connect_true_poincare_device))

                    else -> mainViewModel.dispatchIntent(MainViewIntent.OpenCloseUp)
                }
            }

            is ShootViewIntent.DeleteCloseUp -> showCommonDialog {
                title = getString2(R.string.rs_text_closeup_delete)
                message = getString2(R.string.rs_text_closeup_delete_tips)
                // The cancel handler sits on the positive slot and the confirm handler on the
                // negative slot. The event of type 2 is reported as soon as the dialog is
                // requested, whatever the user then chooses.
                positiveAction = HandleIntentCancelButton(this@ShootViewModel)
                negativeAction = HandleIntentConfirmButton(this@ShootViewModel, intent)
            }.also {
                reportCloseupEvent(2, intent.deviceCloseupModel)
            }

            is ShootViewIntent.FullScreenCloseUp -> reportCloseupEvent(1, intent.deviceCloseupModel)

            is ShootViewIntent.ExitShoot -> onExitShoot()
            is ShootViewIntent.CancelShoot -> {
                // Reports the finish event with action_type 1 before asking the device to cancel.
                // The result of the cancel arrives later as a shoot message.
                val obj = JSONObject()
                    .put("action_type", 1)
                    .put(
                        "device_id",
                        projectDataModel.projectModel.poincareDeviceName
                    )

                reportAction("onPoincareShootFinish", obj)
                logMessage("cancel shoot")
                poincareDeviceVModel.cancelShoot()
            }

            is ShootViewIntent.OpenShootFile -> extUtilsVModel.openFileInFileManager(
                ProjectFileManager.getWorkDir(
                    projectDataModel.getProjectId2()
                )?.absolutePath.orEmpty()
            )

            is ShootViewIntent.OpenPreview -> openPreview()
            is ShootViewIntent.ShowAddPointControl -> onShowAddPointControl()

            is ShootViewIntent.OpenPlySetting -> onOpenPlySetting()

            is ShootViewIntent.ShowDeviceInfo -> showDeviceInfo()

            is ShootViewIntent.StartShoot -> onStartShoot()

            is ShootViewIntent.DimensionChange -> changeDimension(intent.dimension)

            is ShootViewIntent.GenerateVr -> handleOnGenerateVr()

            is ShootViewIntent.ChangeIsRtkOn -> currentData.isRtkOn = intent.isRtkOn

            else -> {
            }
        }
    }

    /**
     * The only action key handled opens the device connect dialog; every other key is ignored.
     */
    override fun handleAction(action: Action) {
        when (action.key) {
            "show_device_connect_dialog" -> postEvent(ShootViewEvent.ShowDeviceConnectDialog)
        }
    }

    /**
     * Feature editing is refused only when the device is not shooting and the project has no scans
     * yet. Otherwise the feature view opens and a toolbox click (click_name 3) is reported with
     * the current shooting mode.
     */
    private fun onShowFeature() {
        if (!poincareDeviceVModel.isShooting() &&
            projectDataModel.projectModel.dynamicScanModels.isEmpty()
        ) {
            ToastUtil.show(getString2(R.string.rs_text_please_begin_scan_before_feature_edit))
            return
        }
        mainViewModel.dispatchIntent(MainViewIntent.OpenFeature)
        val obj = JSONObject()
            .put("click_name", 3)
            .put("mode", poincareDeviceVModel.isShooting())

        reportAction("baseShootToolBoxClick", obj)
    }

    /**
     * Start-up order: restore the shown values and the preview range, build the control-point
     * templates, apply the RTK defaults and the saved heights, register scan ids, subscribe to
     * device streams, load stored buffers for a finished scan, then try to resume an unfinished
     * one.
     */
    override fun onViewModelAvailable() {
        super.onViewModelAvailable()

        val model = CaptureGlobal.getPoincareCollectConfig()
        pcPreviewTopYOffset = model?.pcPreviewTopYOffset
        RsLog.info("pcPreviewTopYOffset $pcPreviewTopYOffset")

        // Shows the last scan's saved duration and size until live progress messages replace them.
        val lastDynamicScanModel = projectDataModel.getDynamicScanModels().lastOrNull()
        if (lastDynamicScanModel != null) {
            currentData.shootTime = lastDynamicScanModel.shootTime.formatShootTime()
            currentData.dataSize = formatDataSize(lastDynamicScanModel.scanByteSize)
        }

        val projectModel = projectDataModel.projectModel
        //显示上次缓存的范围,没有的情况下使用外面的范围
        if (projectDataModel.hasPcPreviewRange()) {
            // The non-null assertions rely on hasPcPreviewRange having confirmed both stored
            // bounds.
            renderViewModel.setYRange(
                Pair(
                    projectModel.pcPreviewTopY!!,
                    projectModel.pcPreviewBottomY!!
                )
            )
        } else {
            // Re-applies the renderer's current range, so the renderer still receives a setYRange
            // call when no range is stored.
            renderViewModel.setYRange(renderViewModel.getYRange())
        }

        // Empty when the project has no scans yet. showPointControlSelector later fills in a blank
        // scan id from the last scan.
        val historySn: String =
            projectDataModel.getDynamicScanModels().lastOrNull()?.scanId.orEmpty()

        logMessage("显示控制点选择对话框，scanId = $historySn")
        // Creates 50 templates named P1 to P50 with ids "<n>-<millis>", and only P1 starts
        // selected. Each call appends another 50, so this relies on running once per instance.
        for (i in 1..50) {
            val pointControlModel = PointControlModel()
            pointControlModel.scanId = historySn
            pointControlModel.name = "P$i"
            pointControlModel.id = "$i-${System.currentTimeMillis()}"
            pointControlModel.selected = i == 1
            pointControlModels.add(pointControlModel)
        }

        // RTK defaults and visibility depend only on the project's device type. The user can
        // change isRtkOn later through the ChangeIsRtkOn intent.
        val rtkDefaultValue = CaptureGlobal.getRtkDefaultValue(projectDataModel.getDeviceType())
        logMessage("getRtkDefaultValue = $rtkDefaultValue")
        currentData.isRtkOn = rtkDefaultValue

        val isRtkVisible = CaptureGlobal.isRtkVisible(projectDataModel.getDeviceType())
        logMessage("isRtkVisible = $isRtkVisible")
        currentData.isRtkVisible = isRtkVisible


        // Both saved heights are logged, but only the minimum is passed on with the 3D display
        // request.
        val maxPointCloudH = projectDataModel.projectModel.maxPointCloudH
        val minPointCloudH = projectDataModel.projectModel.minPointCloudH
        logMessage("之前保存的点云高度为 $maxPointCloudH $minPointCloudH")

        renderViewModel.notifyRequest(
            RenderRequest(
                displayDimension = 3,
                minPointCloudH = minPointCloudH
            )
        )

        // Registers every existing scan id with the device view model before any watcher is
        // attached.
        projectDataModel.getDynamicScanModels().forEach {
            poincareDeviceVModel.addScanId(it.scanId)
        }

        // The two forever-observers are removed in onDestroy; without that they would outlive this
        // view model.
        poincareDeviceVModel.watchConnection()
        poincareDeviceVModel.getConnectionMessageView().observeForever(connectionMessageObserver)
        poincareDeviceVModel.getShootMessageView().observeForever(shootMessageObserver)
        // Each frame is forwarded to the renderer, and its height list is kept for onPause to
        // save.
        poincareDeviceVModel.watchPointCloudData { scanId, fdata, list ->
            renderViewModel.dispatchFrameData(scanId, fdata, list)
            pointCloudHeightRange = list
        }

        // After each trajectory frame the bounding box is updated. updatePcPreviewRange runs only
        // after that update, so it reads the new min and max Y.
        poincareDeviceVModel.watchTrajectoryData { scanId, data, time ->
            renderViewModel.dispatchCapture(scanId, data, time)

            AABBManager.runAfterUpdate {
                updatePcPreviewRange()
            }
        }

        // The renderer reports a point index into the current floor's control points. An index
        // with no matching point is only logged.
        renderViewModel.setOnPointControlChanged { pointIndex ->
            val controlModels = renderViewModel.pointControlsForFloor(projectDataModel.projectModel)
            val controlModel = controlModels.getOrNull(pointIndex)

            if (controlModel != null) {
                showPointControlDialog(controlModel)
            } else {
                logMessage("点击控制点$pointIndex 对应的控制点为null")
            }
        }

        // A scan whose status is 0 is the resume candidate. If none exists, the first scan is
        // checked for missing buffer files, and a missing file makes that scan the candidate as
        // well.
        var unCompleteDynamicScanModel =
            projectDataModel.getDynamicScanModels()
                .firstOrNull { it.status == 0 }

        if (unCompleteDynamicScanModel == null) {
            val firstDynamicScanModel = projectDataModel.getDynamicScanModels().firstOrNull()
            firstDynamicScanModel?.let { model ->
                logMessage("渲染路径数据 ${model.scanId}")

                // Prefers the trajectory buffer file and falls back to the final trajectory buffer
                // file when the first is null or absent.
                var finalTrajectoryBufferFile =
                    ProjectFileManager.getTrajectoryBufferFile(projectDataModel.getProjectId2(), model.scanId)
                if (finalTrajectoryBufferFile == null || !finalTrajectoryBufferFile.exists()) {
                    finalTrajectoryBufferFile =
                        ProjectFileManager.getFinalTrajectoryBufferFile(projectDataModel.getProjectId2(), model.scanId)
                }

                // A present point cloud buffer is loaded straight into the renderer. An absent one
                // marks the scan for resume, as does a missing trajectory file below.
                val pointcloudBufferFile =
                    ProjectFileManager.getPointCloudBufferFile(projectDataModel.getProjectId2(), model.scanId)!!
                if (pointcloudBufferFile.exists()) {
                    renderViewModel.notifyBufferFile(model.scanId, pointcloudBufferFile.absolutePath)
                } else {
                    shouldSyncData = true
                    unCompleteDynamicScanModel = model
                }

                if (finalTrajectoryBufferFile != null && finalTrajectoryBufferFile.exists()) {
                    renderViewModel.notifyExtraBufferFile(model.scanId, finalTrajectoryBufferFile.absolutePath)
                } else {
                    shouldSyncData = true
                    unCompleteDynamicScanModel = model
                }
            }
        } else
            shouldSyncData = true

        // With no candidate and shouldSyncData false this only logs. updateUnfinishedState then
        // enables finishing when scans exist and none has status 0.
        trySyncData(unCompleteDynamicScanModel)
        updateUnfinishedState()

        // Opens the rename view at once when the shared shoot view model asks for the name page.
        if (commonShootVModel.toNamePage) {
            mainViewModel.dispatchIntent(MainViewIntent.OpenRenameView)
        }
    }

    /**
     * The first device that connects is bound to the project by name; later connections keep the
     * stored name. The shoot button stays disabled while a resume is running.
     */
    private fun handleDeviceConnected(info: PoincareConnectionMessage.SystemInfo) {
        if (projectDataModel.projectModel.poincareDeviceName.isEmpty()) {
            projectDataModel.setDeviceName(info.deviceName)
        }
        if (!poincareDeviceVModel.isResuming())
            currentState.shootBtEnable = true

        currentState.showConnectError = false
        currentState.showCapacityLoading = true
        currentData.connectStatusText = getString2(R.string.rs_text_device_connect)
        currentState.showSyncWarning = false
        currentState.showSyncTip = false
        // Runs with no candidate, so trySyncData looks up the scan with status 0 itself.
        trySyncData()
    }

    /**
     * Clears every device-dependent indicator. The sync snack bar and shouldSyncData are set only
     * when the link drops during an active shoot that has passed initialization.
     */
    private fun handleDeviceDisconnected() {
        currentState.showShootBatteryWarning = false
        currentState.showShootStorageWarning = false
        currentState.shootBtEnable = false
        currentState.showConnectError = true
        currentState.showCapacityLoading = false
        currentState.showCapacity = false
        currentData.connectStatusText = getString2(R.string.rs_text_device_not_connect)
        if (poincareDeviceVModel.isShooting() && !poincareDeviceVModel.isShootInitializing()) {
            shouldSyncData = true
            showSyncSnackBar()
        }
    }

    /**
     * Connect binds the device and may resume, Disconnect clears the UI and may re-scan once,
     * Capacity updates battery and storage, and ConnectionError shows a restart dialog. Any other
     * message type is ignored.
     */
    private fun onPoincareConnectionMessage(message: PoincareConnectionMessage) {
        logMessage("onPoincareConnectionMessage $message")
        when (message) {
            is PoincareConnectionMessage.Connect -> handleDeviceConnected(message.systemInfo)
            is PoincareConnectionMessage.Disconnect -> {
                handleDeviceDisconnected()
                if (!isDisconnectHandled) {
                    isDisconnectHandled = true
                    scanConnect(
                        true,
                        projectDataModel.projectModel.poincareDeviceName
                    )
                }
            }

            is PoincareConnectionMessage.Capacity -> {
                // Capacity messages that arrive while disconnected are dropped, so stale values
                // are not shown.
                if (poincareDeviceVModel.isConnected()) {
                    currentState.showCapacityLoading = false
                    currentState.showCapacity = true

                    currentData.capacity = message.capacity

                    if (message.storage > 0) {
                        // The storage value is divided by 1024 twice and compared against 1. For
                        // example, 524288 gives 0.5, which raises the storage warning and reports
                        // it; 2097152 gives 2.0 and no warning. A storage value of zero or less
                        // leaves the shown storage unchanged.
                        val gbSize = message.storage / 1024f / 1024f
                        currentData.storage = gbSize.toDecimalString().toFloat()
                        currentState.showShootStorageWarning = gbSize < 1
                        if (currentState.showShootStorageWarning) {
                            reportAction("onShowLowStorageWarning", JSONObject())
                        }
                    }
                    // The low-battery warning applies to 0..9 percent (the scanner reports no charging state).
                    currentState.showShootBatteryWarning = message.capacity in 0..9

                    // The low-battery event is reported on every Capacity message that keeps the
                    // warning on, not only the first.
                    if (currentState.showShootBatteryWarning) {
                        reportAction("onShowLowBatteryWarning", JSONObject())
                    }
                }

            }

            is PoincareConnectionMessage.ConnectionError -> {
                // The dialog has only a negative action, which receives the message so it can act
                // on it.
                showCommonDialog {
                    title = getString2(R.string.rs_text_restart)
                    negativeAction = PoincareConnectionMessageButton(this@ShootViewModel, this, message)
                }
            }

            else -> {}
        }
    }

    /**
     * Maps each shoot-phase message to footer, settings, shoot-button and status-banner state, and
     * updates the last scan's stored status at start, finish and failure.
     */
    private fun onPoincareShootMessage(message: PoincareShootMessage) {
        when (message) {
            is PoincareShootMessage.Shooting -> {
                // Shooting means the start succeeded: the result is reported with status 1, the
                // shoot button is disabled, and the scan's entries are added before its status is
                // set to Shooting.
                reportAction(
                    "onPoincareShootStartResult",
                    JSONObject()
                        .put("scanID", message.shootParam.id)
                        .put(
                            "status",
                            1
                        )
                        .put(
                            "device_id",
                            projectDataModel.projectModel.poincareDeviceName
                        )
                )

                currentState.settingEnable = true
                currentState.showFooter = true

                currentData.shootEnabled = false
                currentState.showShootSpeedWarning = false
                currentState.shootStatus = ShootViewState.ShootStatus.Shooting

                // The display type is applied only when adding the entries succeeds. A failure is
                // not surfaced here.
                projectDataModel.addDynamicEntries(message.shootParam.id) { isSuccess, _ ->
                    if (isSuccess) {
                        renderViewModel.setDisplayType(
                            projectDataModel.getDeviceType(),
                            projectDataModel.projectModel
                        )
                    }
                }

                // Stamps the newest scan with the device serial and whether it supports raw
                // product data. The support flag later decides which scans
                // checkIsAllProductDownloaded inspects.
                projectDataModel.getDynamicScanModels().lastOrNull()?.let {
                    it.captureDeviceSN = poincareDeviceVModel.getSystemInfo()?.sn
                    it.isSupportProductRawData = poincareDeviceVModel.checkSyncFlag()
                }

                projectDataModel.updateDynamicScanStatus(
                    message.shootParam.id,
                    DynamicScanModel.Status.Shooting
                )

            }

            is PoincareShootMessage.ShootProgress -> {
                // Shoot time is in milliseconds (formatShootTime divides by 1000), so the warning
                // starts at 3,300,000 ms, which is 55 minutes.
                currentState.showShootTimeWarning = message.shootTime >= 3300000

                currentData.shootTime = message.shootTime.formatShootTime()
                currentData.shootDistance = "${message.shootDistance.toInt()}m"

                // A speed of 1.25 is shown as "1.3m/s", and any speed above 1 turns on the speed
                // warning.
                currentData.shootSpeed = String.format("%.1fm/s", message.shootSpeed)
                currentData.dataSize = formatDataSize(message.scanByteSize)

                currentState.showShootSpeedWarning = message.shootSpeed > 1

                // With the stored previous state, a run of fast ticks reports one event; the
                // warning must turn off before it can be reported again.
                if (!shootSpeedWarningShown && currentState.showShootSpeedWarning) {
                    reportAction("onShowShootSpeedWarning", JSONObject())
                }
                shootSpeedWarningShown = currentState.showShootSpeedWarning

                // Status -1 shows the no-signal text only while RTK is on and clears it otherwise.
                // Each value from 0 to 6 has its own text, and any other value leaves the previous
                // text in place.
                when (message.rtkStatus) {
                    -1 -> {
                        if (currentData.isRtkOn) {
                            currentData.rtkInfo = RsBase.application.getString(R.string.rs_text_rtk_signal_no_signal)
                        } else {
                            currentData.rtkInfo = ""
                        }
                    }

                    0 -> {
                        currentData.rtkInfo = RsBase.application.getString(R.string.rs_text_rtk_signal_invalid_fix)
                    }

                    1 -> {
                        currentData.rtkInfo = RsBase.application.getString(R.string.rs_text_rtk_signal_single_point)
                    }

                    2 -> {
                        currentData.rtkInfo = RsBase.application.getString(R.string.rs_text_rtk_signal_dgps_fix)
                    }

                    3 -> {
                        currentData.rtkInfo = RsBase.application.getString(R.string.rs_text_rtk_signal_invalid_gps)
                    }

                    4 -> {
                        currentData.rtkInfo = RsBase.application.getString(R.string.rs_text_rtk_signal_fixed_solution)
                    }

                    5 -> {
                        currentData.rtkInfo = RsBase.application.getString(R.string.rs_text_rtk_signal_float_solution)
                    }

                    6 -> {
                        currentData.rtkInfo = RsBase.application.getString(R.string.rs_text_rtk_signal_ins_solution)
                    }
                }

                // Keeps the newest scan's duration and size current, so they can be shown again
                // when the screen is reopened.
                projectDataModel.getDynamicScanModels().lastOrNull()?.let {
                    it.shootTime = message.shootTime
                    it.scanByteSize = message.scanByteSize
                }

            }

            is PoincareShootMessage.ShootFinished -> {

                // Reports the finish with the firmware map read from disk, then returns the UI to
                // idle and re-enables the shoot button.
                reportAction(
                    "onPoincareShootFinishResult",
                    JSONObject()
                        .put("scanID", message.shootParam.id)
                        .put("status", 1)
                        .put(
                            "device_id",
                            projectDataModel.projectModel.poincareDeviceName
                        )
                        .put("firmware_version", getFirmwareVersion())
                )
                currentState.settingEnable = true
                currentState.showFooter = true

                currentData.shootEnabled = true
                currentState.showShootSpeedWarning = false
                currentState.shootStatus = ShootViewState.ShootStatus.ShootIdle

                // Runs before the status update, and asks the device whether handle close-ups need
                // syncing for the newest scan.
                checkHandleCloseupPhotoSync()

                projectDataModel.updateDynamicScanStatus(
                    message.shootParam.id,
                    DynamicScanModel.Status.Finished
                )

                // Recorded so that existShootPage can hold the exit until 2000 ms after this stop.
                lastShootStopTime = System.currentTimeMillis()

                showToast(getString2(R.string.rs_text_shoot_stopped))
                updateUnfinishedState()

                // Stops any device scan before the preview range and the device info file for this
                // scan are saved.
                stopPoincareScan()

                savePcPreviewRange()
                saveDeviceInfo(message.id)
            }

            is PoincareShootMessage.ShootFinishing -> {

                // While the device is finishing, settings, footer and the shoot button are all
                // disabled, and the banner asks the user not to disconnect.
                currentState.settingEnable = false
                currentState.showFooter = false

                currentData.shootEnabled = false
                currentState.showShootSpeedWarning = false
                currentState.shootStatus = ShootViewState.ShootStatus.ShootFinishing

                currentData.shootingTipText = RsBase.application.getString(R.string.rs_text_stoping_scan_do_not_disconnect)
            }

            is PoincareShootMessage.ShootFailed -> {
                // Returns to idle with the shoot button enabled, shows the failure dialog, records
                // an Error status carrying the exception, and saves the preview range gathered so
                // far.
                currentState.settingEnable = true
                currentState.showFooter = true
                currentData.shootEnabled = true
                resetIdleState()

                showErrorDialog(
                    getString2(R.string.rs_capture_fail),
                    message.rsException
                )

                projectDataModel.updateDynamicScanStatus(
                    message.shootParam.id,
                    DynamicScanModel.Status.Error(message.rsException)
                )
                updateUnfinishedState()
                savePcPreviewRange()
            }

            is PoincareShootMessage.ShootInitStart -> {
                // Disables shooting and settings before the init banner is shown; ShootInitFailed
                // or Shooting ends this state.
                currentData.shootEnabled = false
                currentState.settingEnable = false
                currentState.showFooter = false
                showShootInitializing()
            }

            is PoincareShootMessage.ShootInitFailed -> {
                // Reports the failed start with status 0 and the exception's message and code,
                // then returns to idle and shows the failure dialog. No scan status is changed
                // here.
                reportAction(
                    "onPoincareShootStartResult",
                    JSONObject()
                        .put("scanID", message.shootParam.id)
                        .put(
                            "status",
                            0
                        )
                        .put(
                            "error_detail",
                            message.rsException.msg
                        )
                        .put(
                            "error_group",
                            message.rsException.code
                        )
                        .put(
                            "device_id",
                            projectDataModel.projectModel.poincareDeviceName
                        )
                )

                currentData.shootEnabled = true
                currentState.showShootSpeedWarning = false
                currentState.settingEnable = true
                currentState.showFooter = true
                currentState.shootStatus = ShootViewState.ShootStatus.ShootIdle

                showErrorDialog(
                    getString2(R.string.rs_capture_fail),
                    message.rsException
                )
            }

            is PoincareShootMessage.ShootNotFailError -> showErrorDialog(
                getString2(R.string.rs_capture_fail),
                message.rsException
            )

            is PoincareShootMessage.ShootResumeStart -> {
                // The timestamp starts the duration reported by reportResumePly, and the loading
                // overlay stays until ShootResumeSuccess or ShootResumeFail hides it.
                resumeStartTime = System.currentTimeMillis()

                currentState.settingEnable = false
                currentState.showFooter = false
                currentState.shootBtEnable = false
                currentState.showShootSpeedWarning = false
                currentState.shootStatus = ShootViewState.ShootStatus.ShootResuming

                mainViewModel.showLoading(true, getString2(R.string.rs_text_resume_point_cloud_tip))
            }

            is PoincareShootMessage.ShootResuming -> {
                currentState.settingEnable = false
                currentState.showFooter = false
                currentState.shootBtEnable = false
                currentState.showShootSpeedWarning = false
                currentState.shootStatus = ShootViewState.ShootStatus.ShootResuming
            }

            is PoincareShootMessage.ShootResumeSuccess -> {
                // Clears shouldSyncData so that later trySyncData calls do nothing, then loads the
                // resumed scan's buffers into the renderer.
                currentState.settingEnable = true
                currentState.showFooter = true
                shouldSyncData = false
                currentState.shootBtEnable = true
                currentState.showShootSpeedWarning = false
                currentState.shootStatus = ShootViewState.ShootStatus.ShootIdle

                // Both paths are asserted non-null. The trajectory buffer is always passed to the
                // renderer, while the point cloud buffer is passed only if the file exists.
                val trajectoryBufferFile = ProjectFileManager.getTrajectoryBufferFile(
                    projectDataModel.getProjectId2(),
                    message.scanId
                )!!

                val pointcloudBufferFile = ProjectFileManager.getPointCloudBufferFile(
                    projectDataModel.getProjectId2(),
                    message.scanId
                )!!
                renderViewModel.notifyExtraBufferFile(message.scanId, trajectoryBufferFile.absolutePath)
                if (pointcloudBufferFile.exists()) {
                    renderViewModel.notifyBufferFile(message.scanId, pointcloudBufferFile.absolutePath)
                }

                mainViewModel.showLoading(false)

                savePcPreviewRange()
                reportResumePly(true)
            }

            is PoincareShootMessage.ShootResumeFail -> {
                // The shoot button is re-enabled only if the device is still connected.
                currentState.settingEnable = true
                currentState.showFooter = true
                if (poincareDeviceVModel.isConnected()) {
                    currentState.shootBtEnable = true
                }

                currentState.showShootSpeedWarning = false
                currentState.shootStatus = ShootViewState.ShootStatus.ShootIdle

                // Codes 68007 and 68005 show the sync snack bar and the sync-failed dialog. Every
                // other code shows a generic error dialog with a fixed title.
                when (message.rsException.code) {
                    68007, 68005 -> {
                        showSyncSnackBar()
                        showSynFailedDialog()
                    }

                    else -> {
                        showErrorDialog("数据恢复失败", message.rsException)
                    }
                }

                mainViewModel.showLoading(false)
                reportResumePly(false)

            }

            is PoincareShootMessage.ShootDownloadProductFileCompletion -> {
                // Reports one product file download with its scan id, success flag, duration, name
                // and size.
                val obj = JSONObject()
                    .put(
                        "project_id",
                        projectDataModel.getProjectId()
                    )
                    .put(
                        "offline_id",
                        projectDataModel.projectModel.projectOfflineId
                    )
                    .put("scanID", message.id)
                    .put("status", message.isSuccess)
                    .put("duration", message.downloadDurationMs)
                    .put("file_name", message.fileName)
                    .put("file_size", message.fileSize)
                    .put("action_type", 1)
                reportAction("onPoincareDownloadProductFileCompletion", obj)
            }

            else -> {
            }
        }
    }

    /**
     * Status is sent as the string "1" or "0". Duration is measured from the last
     * ShootResumeStart.
     */
    private fun reportResumePly(success: Boolean) {
        val obj = JSONObject()
            .put("status", if (success) "1" else "0")
            .put("duration", System.currentTimeMillis() - resumeStartTime)
        reportAction("onPoincareResumePly", obj)
    }

    /**
     * Code 41621006 and code 41621098 each replace both title and message with fixed resource
     * strings. The report then carries the final title as error_type and the final message text as
     * error_code, not the numeric code.
     */
    private fun showErrorDialog(title: String, err: RsException, confirmText: String = "我知道了") {
        var titleStr = title
        var descStr = err.msg
        if (err.code == 41621006) {
            titleStr = getString2(R.string.rs_text_title_shoot_busy)
            descStr = getString2(R.string.rs_text_desc_shoot_busy)
        }

        if (err.code == 41621098) {
            titleStr = getString2(R.string.rs_text_title_rtk_error)
            descStr = getString2(R.string.rs_text_desc_rtk_error)
        }

        val obj = JSONObject()
        obj
            .put(
                "project_id",
                projectDataModel.getProjectId()
            )
            .put(
                "offline_id",
                projectDataModel.getProjectId2()
            )
            .put(
                "device_type",
                projectDataModel.getDeviceType().value
            )
            .put(
                "device_id",
                projectDataModel.projectModel.deviceInfo?.deviceId
            )
            .put("scanID", poincareDeviceVModel.getCurrentScanId())
            .put("error_type", titleStr)
            .put("error_code", descStr)
        reportAction("onPoincareShootFail", obj)

        // The dialog has only a negative action, labelled with confirmText.
        showCommonDialog {
            this.title = titleStr
            message = descStr
            negativeAction = ShowErrorDialogButton(confirmText)
        }
    }

    /**
     * Opens the point settings sheet prefilled from the project's density and size scale. Changes
     * go to handlers that receive this view model.
     */
    private fun onOpenPlySetting() {
        showPlySetting {
            density = projectDataModel.projectModel.pointDensity
            pointScale = projectDataModel.projectModel.pointSizeScale
            onDensityChange = OpenPlySettingDensityChange(this@ShootViewModel)
            onPointScaleChange = OpenPlySettingSizeChange(this@ShootViewModel)
        }
    }


    /**
     * Reads "<work dir firmware>/10/<deviceName>.txt" and turns each line containing a colon into
     * a key and a value. It returns "" when the device name is blank and "{}" when the folder or
     * the file is missing.
     */
    private fun getFirmwareVersion(): String {
        val info = poincareDeviceVModel.getSystemInfo()
        val deviceName = info?.deviceName
        if (deviceName.isNullOrBlank())
            return ""
        val obj = JSONObject()
        val file = ProjectFileManager.getWorkDir("firmware")
        if (file != null && file.exists()) {
            val filePath = file.absolutePath + "/10/" + deviceName + ".txt"
            val fileK = File(filePath)
            if (!fileK.exists()) {
                RsLog.info("poincareFirmware" + deviceName + "工作目录不存在")

            } else {
                val total = FileUtils.readFile(fileK)
                RsLog.info("poincareFirmware ${deviceName}下的所有固件版本文本信息$total\n")

                val strs = total.split("\n")
                for (str in strs) {
                    RsLog.info("poincareFirmware ${deviceName}下的单个固件版本文本信息$str\n")

                    // Only the first two colon-separated parts are used: "fw:1.2:3" stores key
                    // "fw" with value "1.2", and a line without a colon is skipped.
                    val xStrs = str.split(":")
                    if (xStrs.size > 1) {
                        obj.put(xStrs[0], xStrs[1])
                    }
                }
            }

        } else {
            RsLog.info("poincareFirmware firmware工作目录不存在")
        }

        return obj.toString()
    }


    /**
     * It only logs the id, falling back to the newest scan's id when scanID is null.
     */
    internal fun prepareScanStorage(scanID: String?) {
        // The scanner's scan-storage command (scan id, scan data folder, ply orientation) exists
        // nowhere in this build (no device, module or native member takes it).
        logMessage("prepareScanStorage ${scanID ?: projectDataModel.getDynamicScanModels().lastOrNull()?.scanId}")
    }


    /**
     * Scans for Poincare devices with a 10 s overall timeout, preferring preferDeviceName for up
     * to 5 s. If GPS, Bluetooth or network is off, it posts the connect-dialog event and does not
     * scan.
     */
    private fun scanConnect(
        fromHistory: Boolean,
        preferDeviceName: String
    ) {
        if (GPSUtils.getInstance(RsBase.application).isOpen() &&
            BluetoothAdapter.getDefaultAdapter().isEnabled &&
            NetWorkUtil.isNetworkAvailable(RsBase.application)
        ) {
            val connectClassScanParam = ScanParam.Builder(
                DeviceType.POINCARE,
                TimeoutOfCommon(10000L)
            )
                .setPrefer(
                    PreferOfDeviceWithTimeout(
                        preferDeviceName,
                        TimeoutOfCommon(5000L)
                    )
                )
                .build()

            // The result handler receives fromHistory and this view model; this method does
            // nothing more after starting the scan.
            deviceHelper.scan(connectClassScanParam, ScanConnectResultHandler(fromHistory, this))
        } else {
            postEvent(ShootViewEvent.ShowDeviceConnectDialog)
        }
    }

    internal fun invokeDirectConnect(deviceName: String) = directConnect(deviceName)

    /**
     * Connects to the first history entry whose display name equals deviceName, with a 30 s
     * timeout. With no matching entry it logs and returns, and the empty callback ignores the
     * result.
     */
    private fun directConnect(deviceName: String) {
        val connectClassDeviceInfo =
            DeviceVModel.getDeviceHistory(DeviceType.POINCARE).deviceInfoList.firstOrNull {
                it.scanResultModel.displayName == deviceName
            } ?: let {
                RsLog.info("poincare直接连接历史设备为空")

                return
            }
        val connectParam = ConnectParam.Builder(
            DeviceType.POINCARE,
            connectClassDeviceInfo
        )
            .setTimeout(TimeoutOfCommon(30000L))
            .build()

        deviceHelper.connect(connectParam) {
        }
    }


    /**
     * Shows the last known battery and storage, using -1 for values not yet received. When
     * disconnected it offers the connect dialog instead.
     */
    private fun showDeviceInfo() {
        if (poincareDeviceVModel.isConnected()) {
            val ele = currentData.capacity ?: -1
            val storage = currentData.storage ?: -1f
            postEvent(ShootViewEvent.ShowDeviceInfo(ele, storage))

        } else {
            postEvent(ShootViewEvent.ShowDeviceConnectDialog)
        }
    }

    /**
     * Runs on a worker thread and writes deviceInfo.txt into the scan's directory. GPS is filled
     * only when a provider is enabled, either location permission is granted, and a last known fix
     * exists; otherwise it stays empty.
     */
    @SuppressLint("MissingPermission")
    private fun saveDeviceInfo(scanId: String) {
        runInThread("保存庞加莱deviceInfo $scanId") {
            var gpsInfo = ""
            val locationManager =
                RsBase.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            if (locationManager != null) {
                var locationProvider = ""
                // Only enabled providers are listed. GPS wins over network, and with neither the
                // provider stays empty and location is skipped.
                val providers: List<String> = locationManager.getProviders(true)
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER
                    //如果gps可用，选择gps
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER
                    //如果gps不可用，选择network
                }
                if ("" != locationProvider && (ContextCompat.checkSelfPermission(
                        RsBase.application,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                        RsBase.application,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED)
                ) {
                    val location = locationManager.getLastKnownLocation(locationProvider)
                    if (location != null) {
                        // Written as "longitude,latitude", longitude first.
                        gpsInfo = location.longitude.toString() + "," + location.latitude
                    }

                }
            }
            val deviceModel = Build.MODEL
            val id = poincareDeviceVModel.getSystemInfo()?.sn ?: ""

            // Version and AppVersion both hold the app's version name, and DeviceUID is the
            // connected scanner's serial or an empty string.
            val androidDeviceInfo = JsonObject().apply {
                addProperty("isGimbal", 0)
                addProperty("DeviceModel", deviceModel)
                addProperty("DeviceType", "poincare")
                addProperty("PhoneOS", "Android " + Build.VERSION.SDK_INT)
                addProperty("DeviceUID", id)
                addProperty("GPS", gpsInfo)
                addProperty("Version", VersionUtil.getVersionName())
                addProperty("AppVersion", VersionUtil.getVersionName())
            }

            RsLog.write("saveDeviceInfo -- $scanId $androidDeviceInfo")

            val scanJsonPath = ProjectFileManager.getScanDir(
                projectDataModel.getProjectId2(),
                scanId
            )?.absolutePath
            if (FileUtils.writeString(
                    androidDeviceInfo.toString(), File(
                        scanJsonPath,
                        "deviceInfo.txt"
                    ).absolutePath
                )
            ) {
                RsLog.write("保存庞加莱deviceInfo成功$scanId")
            } else {
                RsLog.write("保存庞加莱deviceInfo失败$scanId")
            }
        }
    }

    /**
     * Registers a listener bound to this scan id. Both shoot start and resume set it, so the
     * listener follows the latest scan.
     */
    private fun startListenHandleCloseupPhotoStateResult(scanId: String) {
        poincareDeviceVModel.setHandleCloseupPhotoStateResultCallback(CloseupPhotoStateResultListener(scanId, this))
    }

    private fun stopPoincareScan() {
        deviceHelper.stopScan(DeviceType.POINCARE)
    }

    /**
     * Saves the last height range on every pause when one has arrived, and notes the pause time
     * for onResume.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true
        pauseStartTime = System.currentTimeMillis()

        logMessage("------------------------------onPause")
        val maxMinH = pointCloudHeightRange
        logMessage("保存点云高度信息 maxH = ${maxMinH?.get(0)} minH = ${maxMinH?.get(1)}")
        if (maxMinH != null) {
            projectDataModel.projectDataManager.savePointCloudHeight(maxMinH[0], maxMinH[1])
        }
    }

    /**
     * Only a pause longer than 5000 ms triggers a resync. For example, 3 s away keeps isPaused
     * true, so the next resume measures from the original pause start.
     */
    override fun onResume() {
        super.onResume()
        logMessage("------------------------------onResume isPaused = $isPaused pauseStartTime = $pauseStartTime")

        if (isPaused) {
            if (System.currentTimeMillis() - pauseStartTime > 5000) {
                isPaused = false
                pauseStartTime = System.currentTimeMillis()
                shouldSyncData = true
                trySyncData()
            }
        }
    }

    /**
     * Resolves the candidate (the given scan, or the first with status 0) and resumes it only when
     * shouldSyncData is true, no resume is running and a candidate exists.
     */
    private fun trySyncData(uncompleteDynamicScanModel: DynamicScanModel? = null) {
        var unCompleteDynamicScanModel = uncompleteDynamicScanModel

        logMessage("trySyncData shouldSyncData = $shouldSyncData isResuming = ${poincareDeviceVModel.isResuming()} unCompleteDynamicScanModel = $unCompleteDynamicScanModel")
        if (unCompleteDynamicScanModel == null) {
            unCompleteDynamicScanModel =
                projectDataModel.getDynamicScanModels()
                    .firstOrNull { it.status == 0 }
        }
        if (shouldSyncData) {
            if (!poincareDeviceVModel.isResuming()) {
                if (unCompleteDynamicScanModel != null) {
                    resumeShoot(unCompleteDynamicScanModel)
                }
            }
        }
    }

    /**
     * Every path is asserted non-null for the scan, so a missing project or scan directory throws
     * here.
     */
    private fun resumeShoot(unCompleteDynamicScanModel: DynamicScanModel) {
        logMessage("恢复拍摄 ${unCompleteDynamicScanModel.scanId}")
        val trajectoryFile = ProjectFileManager.getTrajectoryFile(
            projectDataModel.getProjectId2(),
            unCompleteDynamicScanModel.scanId
        )!!

        val trajectoryBufferFile = ProjectFileManager.getTrajectoryBufferFile(
            projectDataModel.getProjectId2(),
            unCompleteDynamicScanModel.scanId
        )!!

        val pointcloudBufferFile = ProjectFileManager.getPointCloudBufferFile(
            projectDataModel.getProjectId2(),
            unCompleteDynamicScanModel.scanId
        )!!


        val structureJsonFile = ProjectFileManager.getStructureJsonFile(
            projectDataModel.getProjectId2(),
            unCompleteDynamicScanModel.scanId
        )!!

        val productIndexJsonSavePathFile = ProjectFileManager.getProductIndexJsonFile(
            projectDataModel.getProjectId2(),
            unCompleteDynamicScanModel.scanId
        )!!

        val productFilesSaveDir = ProjectFileManager.getProductFilesDir(
            projectDataModel.getProjectId2(),
            unCompleteDynamicScanModel.scanId
        )!!
        // The config may be null; the color mode then defaults to 0 and the URLs to empty strings.
        val collectConfigModel = CaptureGlobal.getPoincareCollectConfig()

        val obj = JSONObject()
        obj.put(
            "projectName",
            projectDataModel.getProjectModelLive().value?.projectName ?: ""
        )

        JSONObject()
            .put("scanID", unCompleteDynamicScanModel.scanId)
            .put(
                "device_id",
                projectDataModel.projectModel.poincareDeviceName
            )

        val extraData: JSONObject = JSONObject()
        extraData.put("scanID", unCompleteDynamicScanModel.scanId)
        extraData.put("isRtkOn", currentData.isRtkOn)
        extraData.put(
            "scanCosUrl",
            collectConfigModel?.scanCosUrl ?: ""
        )
        extraData.put(
            "scanProgressReport",
            collectConfigModel?.scanProgressReport ?: ""
        )
        extraData.put("metaJson", obj)

        val rsDevice = poincareDeviceVModel
        val poincareDeviceName = projectDataModel.projectModel.poincareDeviceName
        val startTime = unCompleteDynamicScanModel.startTime
        val trajectoryPath = trajectoryFile.absolutePath

        // When the device supports raw product data, the cos URL and progress-report fields of the
        // parameters are sent empty, matching what onStartShoot does for a new shoot.
        val supportProductRawData = poincareDeviceVModel.checkSyncFlag()
        val shootParam = PoincareShootParam(
            unCompleteDynamicScanModel.scanId,
            currentData.isRtkOn,
            collectConfigModel?.colorMode ?: 0,
            trajectoryBufferFile.absolutePath,
            if (supportProductRawData) "" else collectConfigModel?.scanCosUrl ?: "",
            if (supportProductRawData) "" else collectConfigModel?.scanProgressReport ?: "",
            System.currentTimeMillis().toString(),
            PoincareCAType.calroto,
            pointcloudBufferFile.absolutePath,
            obj.toString(),
            structureJsonFile.absolutePath,
            productIndexJsonSavePathFile.absolutePath,
            productFilesSaveDir.absolutePath
        )

        // Resumes with the scan's original start time and trajectory path, plus a new parameter
        // set whose time field is the current millis.
        rsDevice.resumeShoot(
            ResumeShootParam(
                poincareDeviceName,
                startTime,
                trajectoryPath,
                shootParam
            )
        )

        prepareScanStorage(unCompleteDynamicScanModel.scanId)
        startListenHandleCloseupPhotoStateResult(unCompleteDynamicScanModel.scanId)
    }

    /**
     * Does nothing when the project has no scans. Otherwise it asks the device about the newest
     * scan and shows the close-up sync snack bar only for a successful reply with need_sync true
     * and sync_count above 0.
     */
    private fun checkHandleCloseupPhotoSync() {
        val dynamicScanModel = projectDataModel.getDynamicScanModels()
            .lastOrNull() ?: return

        prepareScanStorage(
            dynamicScanModel.scanId
        )

        poincareDeviceVModel.checkHandleCloseupPhotoSync(dynamicScanModel.scanId) {
            if (it != null) {
                // The reply data is parsed as JSON in the callback; missing keys read as false or
                // 0, which suppresses the snack bar.
                val json = JSONObject(it.data)
                if (json.optBoolean("isSuccess")) {
                    val syncOnlineCloseupsList = json.optBoolean("need_sync")
                    val syncOnlineCloseupCount = json.optInt("sync_count")
                    if (syncOnlineCloseupsList && syncOnlineCloseupCount > 0) {
                        runOnUiThread {
                            showHandleCloseupSyncSnackBar(syncOnlineCloseupCount)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only if every scan that supports raw product data has a finished product index,
     * and every listed file is either already uploaded or present locally, with a matching SHA-256
     * whenever a meta file exists. With no such scans it returns true.
     */
    private suspend fun checkIsAllProductDownloaded(model: ProjectDataModel): Boolean {
        RsLog.info("checkIsAllProductDownloaded: ${model.getProjectId2()}")
        try {
            for (dynamicScanModel in model.getDynamicScanModels()) {
                RsLog.info("checkIsAllProductDownloaded: ${dynamicScanModel.scanId} isSupportProductRawData = ${dynamicScanModel.isSupportProductRawData}")
                // Scans without raw product data support are skipped and cannot cause a false
                // result.
                if (!dynamicScanModel.isSupportProductRawData) {
                    continue
                }
                val productIndexJsonFile =
                    ProjectFileManager.getProductIndexJsonFile(model.getProjectId2(), dynamicScanModel.scanId)
                if (productIndexJsonFile == null || !productIndexJsonFile.exists()) {
                    RsLog.info("checkIsAllProductDownloaded: productIndexJsonFile not exist")
                    return false
                }
                val productIndexJson = JSONObject(FileUtils.readString(productIndexJsonFile.absolutePath))
                RsLog.info("checkIsAllProductDownloaded: productIndexJson $productIndexJson")
                // A missing or false "Finished" flag means the device has not finished the index,
                // so the check fails.
                if (!productIndexJson.has("Finished") || !productIndexJson.optBoolean("Finished")) {
                    RsLog.info("checkIsAllProductDownloaded: productIndexJson not finished, productIndexJson=$productIndexJson")
                    return false
                }
                // If Product or RawData is missing, the chained call throws; the catch below turns
                // that into false.
                val rawDataFilesJson = productIndexJson.optJSONObject("Product").optJSONObject("RawData")
                    .optJSONArray("FileList")
                val infoDataFilesJson = productIndexJson.optJSONObject("Product").optJSONObject("Info")
                    .optJSONArray("FileList")
                if (rawDataFilesJson == null) {
                    RsLog.info("checkIsAllProductDownloaded: rawDataFilesJson not exist, productIndexJson=$productIndexJson")
                    return false
                }
                if (infoDataFilesJson == null) {
                    RsLog.info("checkIsAllProductDownloaded: infoDataFilesJson not exist, productIndexJson=$productIndexJson")
                    return false
                }
                // RawData files come first, then Info files, and both are checked the same way.
                val allFilesJson = JSONArray()
                for (i in 0 until rawDataFilesJson.length()) {
                    allFilesJson.put(rawDataFilesJson.optJSONObject(i))
                }
                for (i in 0 until infoDataFilesJson.length()) {
                    allFilesJson.put(infoDataFilesJson.optJSONObject(i))
                }
                val productFilesDir =
                    ProjectFileManager.getProductFilesDir(model.getProjectId2(), dynamicScanModel.scanId)
                for (i in 0 until allFilesJson.length()) {
                    val rawDataFilename = allFilesJson.optJSONObject(i).optString("Name")
                    // Entries with a blank name are only logged and do not fail the check.
                    if (rawDataFilename.isNullOrBlank()) {
                        RsLog.info("checkIsAllProductDownloaded: rawDataFilename is null or black, productIndexJson=$productIndexJson, i=$i")
                    } else if (ProjectDataManager.getPoincareDeviceFileIsUploaded(
                            model.getProjectId2(),
                            dynamicScanModel.scanId,
                            rawDataFilename
                        )
                    ) {
                        RsLog.info("checkIsAllProductDownloaded: i=$i $rawDataFilename is uploaded, next")
                    } else {
                        // A missing local file fails the check, while a missing .meta file beside
                        // it is only logged and the file counts as downloaded.
                        val rawDataFile = File(productFilesDir, rawDataFilename)
                        if (!rawDataFile.exists()) {
                            RsLog.info("checkIsAllProductDownloaded: rawDataFile not downloaded, productIndexJson=$productIndexJson, i=$i")
                            return false
                        }
                        val rawDataMetaFile = File(productFilesDir, "$rawDataFilename.meta")
                        if (!rawDataMetaFile.exists()) {
                            RsLog.info("checkIsAllProductDownloaded: rawDataMetaFile not exist, productIndexJson=$productIndexJson, i=$i")
                        } else {
                            val sha256 = JSONObject(FileUtils.readString(rawDataMetaFile.absolutePath))
                                .optString("sha256")
                            if (sha256.isNullOrBlank()) {
                                RsLog.info("checkIsAllProductDownloaded: sha256 is null or black, productIndexJson=$productIndexJson, i=$i")
                                return false
                            }
                            // The hash is computed by reading the whole file. For large product
                            // files this is costly, which is why handleOnGenerateVr calls this on
                            // the IO dispatcher.
                            val fileSha256 = MD5Util.getFileSha256(rawDataFile.absolutePath)
                            if (fileSha256 != sha256) {
                                RsLog.info("checkIsAllProductDownloaded: fileSha256($fileSha256) != sha256($sha256), productIndexJson=$productIndexJson, i=$i")
                                return false
                            }
                        }
                    }
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            RsLog.info("checkIsAllProductDownloaded exception: ${e.message}")
            return false
        }
    }

    internal fun invokeShowHandleCloseupSyncSnackBar(syncOnlineCloseupCount: Int) = showHandleCloseupSyncSnackBar(syncOnlineCloseupCount)

    /**
     * Replaces the close-up snack bar data, starting it as not yet shown, and hides the common
     * loading view while showing the sync tip.
     */
    private fun showHandleCloseupSyncSnackBar(syncOnlineCloseupCount: Int) {
        currentData.closeUpSyncWarning = buildSnackBar {
            text = getString2(R.string.rs_text_handle_closeup_data_sync)
            shown = false
            onAction = HandleCloseupSyncButton(this@ShootViewModel, syncOnlineCloseupCount)
        }
        currentState.showCommonLoadingView = false
        currentState.showSyncTip = true
    }

    /**
     * Shows the sync-failed dialog with the project's device name put into the message. It can be
     * dismissed by touching outside.
     */
    private fun showSynFailedDialog() {
        showCommonDialog {
            title = getString2(R.string.rs_text_shoot_data_sync_fail2)
            touchOutside = true
            message = String.format(
                getString2(R.string.rs_text_content_shoot_data_sync_fail2),
                projectDataModel.projectModel.poincareDeviceName
            )
            negativeAction = StartShootKnownButton(this@ShootViewModel)
        }
    }

    /**
     * Reports the connect-fail event each time it is called, then sets the sync snack bar, whose
     * action text also carries the device name.
     */
    private fun showSyncSnackBar() {
        reportAction(
            "onPoincareConnectFailWhenShoot",
            JSONObject()
        )
        currentData.syncWarning = buildSnackBar {
            text = getString2(R.string.rs_text_shoot_data_sync_fail)
            shown = false
            actionText = String.format(
                getString2(R.string.rs_text_content_shoot_data_sync_fail2),
                projectDataModel.projectModel.poincareDeviceName
            )
            onAction = SyncSnackBarButtonConfig(this@ShootViewModel)
        }

        currentState.showSyncWarning = true
    }

    /**
     * Clears the hint and shows loading for the sync of the newest scan's close-ups. The loading
     * is cleared right away with no scans, or on the UI thread when the device calls back.
     */
    private fun syncHandleCloseupPhotoCallback() {
        currentData.shootHintText = ""
        currentState.showCommonLoadingView = true
        val lastDynamicScanModel = projectDataModel.getDynamicScanModels().lastOrNull()
        if (lastDynamicScanModel == null) {
            RsLog.info("SyncCloseup dynamicScanModel is null ")
            currentState.showCommonLoadingView = false
            return
        }

        poincareDeviceVModel.syncHandleCloseupPhotoCallBack(lastDynamicScanModel.scanId) {
            runOnUiThread {
                resetLoadingState()
            }
        }
    }

    /**
     * Hides both the sync tip and the common loading view; it is also reachable from other
     * classes.
     */
    internal fun resetLoadingState() {
        currentState.showSyncTip = false
        currentState.showCommonLoadingView = false
    }

    /**
     * Action type 1 is sent for full screen and 2 for delete from handleIntent. pic_type is 2 for
     * handle close-ups and 1 otherwise.
     */
    private fun reportCloseupEvent(
        actionType: Int,
        closeupModel: DeviceCloseupModel
    ) {
        val obj = JSONObject()
        obj
            .put(
                "project_id",
                projectDataModel.getProjectId()
            )
            .put(
                "offline_id",
                projectDataModel.getProjectId2()
            )
            .put("scanID", poincareDeviceVModel.getCurrentScanId())
            .put(
                "pic_id",
                closeupModel.index
            )
            .put("action_type", actionType)
            .put(
                "pic_type",
                if (closeupModel.isHandle) 2 else 1
            )
        reportAction("onPoincareCloseupEventClick", obj)
    }

    private fun reportCloseupDelete(closeupModel: DeviceCloseupModel) {
        val obj = JSONObject()
        obj
            .put(
                "project_id",
                projectDataModel.getProjectId()
            )
            .put(
                "offline_id",
                projectDataModel.getProjectId2()
            )
            .put("scanID", poincareDeviceVModel.getCurrentScanId())
            .put(
                "pic_id",
                closeupModel.index
            )
            .put(
                "pic_type",
                if (closeupModel.isHandle) 2 else 1
            )
        reportAction("onPoincareCloseupDelete", obj)
    }

    private fun showCloseUpDialog(
        closeUpModel: DeviceCloseupModel
    ) {
        postEvent(ShootViewEvent.ShowCloseUpDialog(closeUpModel))
    }

    /**
     * The index is looked up before removal because the renderer is told which position to delete.
     * An unknown URL is only logged.
     */
    private fun deleteCloseUp(closeupModel: DeviceCloseupModel) {
        logMessage("删除CloseUp${closeupModel.url} ${closeupModel.scanId}")
        val index = projectDataModel.indexOfCloseup(closeupModel.url)
        if (index < 0) {
            logMessage("删除控制点 ${closeupModel.url} 但是没有发现这个点")
            return
        }
        projectDataModel.removeCloseup(closeupModel.url)
        renderViewModel.logDeleteCloseUp(index)
        showToast(RsBase.application.getString(R.string.rs_text_closeup_delete_toast))
    }

    private fun reportCloseupSyncClick(total: Int) {
        val obj = JSONObject()
        obj
            .put(
                "project_id",
                projectDataModel.getProjectId()
            )
            .put(
                "offline_id",
                projectDataModel.getProjectId2()
            )
            .put("scanID", poincareDeviceVModel.getCurrentScanId())
            .put(
                "pic_cnt",
                total
            )
        reportAction("onPoincareCloseupSyncClick", obj)
    }

    internal fun reportCloseupSyncFinish(total: Int, successCount: Int) {
        val obj = JSONObject()
        obj
            .put(
                "project_id",
                projectDataModel.getProjectId()
            )
            .put(
                "offline_id",
                projectDataModel.getProjectId2()
            )
            .put("scanID", poincareDeviceVModel.getCurrentScanId())
            .put("pic_cnt", total)
            .put("pic_success_cnt", successCount)
        reportAction("onPoincareCloseupSyncFinish", obj)
    }

    /**
     * The error_group values sent are the localized message texts themselves.
     */
    private fun reportStartShootError(errorGroup: String, errorDetail: String = "") {
        val obj = JSONObject()
        obj
            .put(
                "project_id",
                projectDataModel.getProjectId()
            )
            .put(
                "offline_id",
                projectDataModel.getProjectId2()
            )
            .put("scanID", poincareDeviceVModel.getCurrentScanId())
            .put("device_id", poincareDeviceVModel.getSystemInfo()?.deviceName)
            .put("error_group", errorGroup)
            .put("error_detail", errorDetail)
        reportAction("onPoincareStartShootError", obj)
    }

    /**
     * Finishing is allowed only with at least one scan and no scan whose status is 0.
     */
    private fun updateUnfinishedState() {
        val size = projectDataModel.getDynamicScanModels().size
        val unfinishedItem =
            projectDataModel.getDynamicScanModels()
                .firstOrNull { it.status == 0 }
        currentState.finishEnable = size > 0 && unfinishedItem == null
    }

    /**
     * Clears the speed warning and sets the status back to idle, which undoes the init banner that
     * onStartShoot shows first.
     */
    private fun resetIdleState() {
        currentState.showShootSpeedWarning = false
        currentState.shootStatus = ShootViewState.ShootStatus.ShootIdle
    }

    /**
     * Shows the init banner first, then checks in order: no existing scan, connected device,
     * battery above 10, storage above 1. Each refusal returns to idle and tells the user; only a
     * fully passing call starts the device.
     */
    private fun onStartShoot() {
        showShootInitializing()
        // One scan per project: any existing scan blocks a new one with a dialog.
        if (projectDataModel.getDynamicScanModels().isNotEmpty()) {

            resetIdleState()
            showCommonDialog {
                title = getString2(R.string.rs_text_can_not_shoot)
                message = getString2(R.string.rs_text_desc_can_not_shoot_when_exist)
                negativeAction = StartShootKnownButton(this@ShootViewModel)
            }
            return
        }

        //判断是否有连接
        val connect = poincareDeviceVModel.isConnected()
        if (!connect) {
            resetIdleState()
            showToast(getString2(R.string.rs_text_shoot_not_connect_tip))
            reportStartShootError(getString2(R.string.rs_text_shoot_not_connect_tip))
            return
        }

        //电量不高于10%不允许拍摄
        val capacity = currentData.capacity
        // A capacity of null (not yet received) passes this check. For example, 10 is refused
        // here, although the warning banner covers only 0 to 9.
        val lowBettery = capacity != null && capacity in 0..10
        if (lowBettery) {

            resetIdleState()
            showCommonDialog {
                title = getString2(R.string.rs_capture_fail)
                message = getString2(R.string.rs_text_shoot_bettery_low)
                negativeAction = StartShootLowBatteryKnownButton(this@ShootViewModel)
            }
            reportStartShootError(
                getString2(R.string.rs_text_shoot_bettery_low)
            )
            return
        }

        //存储空间不大于1g不允许拍摄
        val notEnoughStorage =
            (currentData.storage ?: 1024f) <= 1

        // The check fails when storage is at most 1; unknown storage is treated as 1024, so it
        // passes.
        if (notEnoughStorage) {
            resetIdleState()
            showCommonDialog {
                title = getString2(R.string.rs_capture_fail)
                message = getString2(R.string.rs_text_shoot_storage_low)
                negativeAction = StartShootLowStorageKnownButton(this@ShootViewModel)
            }
            reportStartShootError(
                getString2(R.string.rs_text_shoot_storage_low)
            )
            return
        } else {

            // The id is a random UUID followed by "-" and the current millis, so two ids are
            // unique even within the same millisecond.
            val scanId = UUID.randomUUID()
                .toString() + "-" + System.currentTimeMillis()

            logMessage("生成 id $scanId")
            val trajecttoryFile = ProjectFileManager.getTrajectoryBufferFile(
                projectDataModel.getProjectId2(),
                scanId
            )!!

            val pointcloudFile = ProjectFileManager.getPointCloudBufferFile(
                projectDataModel.getProjectId2(),
                scanId
            )!!

            val structureJsonFile = ProjectFileManager.getStructureJsonFile(
                projectDataModel.getProjectId2(),
                scanId
            )!!
            val productIndexJsonSavePathFile = ProjectFileManager.getProductIndexJsonFile(
                projectDataModel.getProjectId2(),
                scanId
            )!!

            val productFilesSaveDir = ProjectFileManager.getProductFilesDir(
                projectDataModel.getProjectId2(),
                scanId
            )!!

            val collectConfigModel = CaptureGlobal.getPoincareCollectConfig()

            // The id is registered with the device view model before startShoot is called.
            poincareDeviceVModel.addScanId(scanId)

            val metaJson = JSONObject()
            metaJson.put(
                "projectName",
                projectDataModel.getProjectModelLive().value?.projectName ?: ""
            )

            val supportProductRawData = poincareDeviceVModel.checkSyncFlag()

            val sendContentJson = JSONObject()
                .put("scanID", scanId)
                .put(
                    "device_id",
                    projectDataModel.projectModel.poincareDeviceName
                )

            val extraData: JSONObject = JSONObject()
            extraData.put("scanID", scanId)
            extraData.put("isRtkOn", currentData.isRtkOn)
            extraData.put(
                "scanCosUrl",
                collectConfigModel?.scanCosUrl ?: ""
            )
            extraData.put(
                "scanProgressReport",
                collectConfigModel?.scanProgressReport ?: ""
            )
            extraData.put("metaJson", metaJson)

            // upload_type is 1 when the device supports raw product data and 2 otherwise.
            sendContentJson.put("extraData", extraData.toString())
            sendContentJson.put(
                "upload_type",
                if (supportProductRawData) 1 else 2
            )

            reportAction("onUserPoincareShootStart", sendContentJson)

            var colorSn = collectConfigModel?.scanCosUrl ?: ""
            val scanProgressReport = collectConfigModel?.scanProgressReport ?: ""
            var progressSn = ""

            // With raw data support both the color URL and the progress field are blank; without
            // it both are taken from the config.
            if (supportProductRawData) {
                RsLog.info("onStartShoot, device IsSupportProductRawData")
                colorSn = ""
            } else {
                progressSn = scanProgressReport
            }

            // The call only starts the shoot. The outcome arrives as ShootInitStart, Shooting or
            // ShootInitFailed through the shoot observer.
            poincareDeviceVModel.startShoot(
                scanId,
                currentData.isRtkOn,
                collectConfigModel?.colorMode ?: 0,
                trajecttoryFile.absolutePath,
                colorSn,
                progressSn,
                System.currentTimeMillis().toString(),
                PoincareCAType.calroto,
                pointcloudFile.absolutePath,
                metaJson.toString(),
                structureJsonFile.absolutePath,
                productIndexJsonSavePathFile.absolutePath,
                productFilesSaveDir.absolutePath
            )

            prepareScanStorage(scanId)
            startListenHandleCloseupPhotoStateResult(scanId)
        }
    }

    /**
     * Stores the renderer's current preview range in the project only while the offset is known
     * and the project still asks for updates. The min and max Y read here are only logged.
     */
    private fun savePcPreviewRange() {
        val minY = AABBManager.getMinY()
        val maxY = AABBManager.getMaxY()
        val needUpdatePcPreviewRangeValue =
            projectDataModel.projectModel.needUpdatePcPreviewRangeValue
        RsLog.info("updatePcPreviewRange needUpdatePcPreviewRangeValue = $needUpdatePcPreviewRangeValue minY = $minY maxY = $maxY topYOffset = $pcPreviewTopYOffset")

        if (pcPreviewTopYOffset == null) return

        if (needUpdatePcPreviewRangeValue) {
            val pair = renderViewModel.previewRangeLiveData.value
            projectDataModel.setPcPreviewRange(
                pair
            )
        }
    }

    /**
     * Lowers the top of the preview range as points rise. It skips when the offset is unknown, the
     * rename view is showing, updates are off, or no bounds exist yet.
     */
    private fun updatePcPreviewRange() {
        if (pcPreviewTopYOffset == null)
            return

        if (mainViewModel.currentState.isShowRename)
            return

        if (!projectDataModel.projectModel.needUpdatePcPreviewRangeValue)
            return

        val minY = AABBManager.getMinY()
        val maxY = AABBManager.getMaxY()

        // This pair of extremes means the bounding box has received no points, so the range is
        // left alone.
        if (minY == Float.MAX_VALUE && maxY == Float.MIN_VALUE)
            return

        // top of the preview range sits the configured offset above the highest point
        var top = -maxY
        top -= pcPreviewTopYOffset!!

        // For example, maxY 2.5 and offset 0.3 give a top of -2.8. If -2.8 is below the current
        // range start, the point cloud range moves down to it and only grows.
        if (top < renderViewModel.getYRange().first) {
            renderViewModel.setPcYRange(Pair(top, renderViewModel.getYRange().second))
        }

        // The preview range is read on the UI thread and reset to the computed top only if it
        // differs, so repeated frames with the same bounds make no new call.
        runOnUiThread {
            val result = renderViewModel.previewRangeLiveData.value
            if (result?.first != top) {
                renderViewModel.setYRange(Pair(top, renderViewModel.getYRange().second))
            }
        }
    }

    /**
     * The toolbox click is reported before the state is checked. Adding needs an active shoot that
     * is not finishing, and the selected template is copied before it is sent.
     */
    private fun onShowAddPointControl() {
        val obj = JSONObject()
            .put("click_name", 6)
            .put("mode", true)
        reportAction("baseShootToolBoxClick", obj)
        if (poincareDeviceVModel.isShooting() && !poincareDeviceVModel.isFinishing()) {
            showPointControlSelector(null) {
                val controlModel = it.copy()
                onAddPointControl(controlModel)
            }
        } else {
            showToast(getString2(R.string.rs_text_add_point_control_tip))
        }
    }

    /**
     * Shows the common loading view until the device answers, then hides it on the UI thread. The
     * result is only logged.
     */
    private fun onAddPointControl(controlModel: PointControlModel) {
        currentData.shootHintText = ""
        currentState.showCommonLoadingView = true
        poincareDeviceVModel.addPointControl(controlModel) {
            logMessage("添加控制点${controlModel.name}:${controlModel.id} 结果:${it.data}")
            runOnUiThread {
                currentState.showCommonLoadingView = false
            }
        }
    }

    /**
     * Only the project's record is renamed here. The modify event reports the old name as
     * original_anchor_id and the new name as anchor_id.
     */
    private fun onModifyPointControl(originalModel: PointControlModel, newModel: PointControlModel) {
        val obj = JSONObject()
            .put("click_name", 6)
            .put("original_anchor_id", originalModel.name)
            .put("anchor_id", newModel.name)
        reportAction("onControlPointModifyResult", obj)
        projectDataModel.renamePointControl(originalModel.name, newModel.name)
    }

    /**
     * Looks up the index by name first, because the renderer deletes by position. An unknown name
     * is only logged.
     */
    private fun deletePointControl(controlModel: PointControlModel) {
        logMessage("删除控制点${controlModel.name} ${controlModel.id}")
        val index = projectDataModel.projectDataManager.indexOfPointControl(controlModel.name)
        if (index < 0) {
            logMessage("删除控制点 ${controlModel.name} ${controlModel.scanId} 但是没有发现这个点")
            return
        }
        projectDataModel.removePointControl(controlModel.name)
        renderViewModel.deletePointControl(index)
        showToast(RsBase.application.getString(R.string.rs_text_poincare_delete_control_point_success_toast))
        val obj = JSONObject()
            .put("click_name", 6)
            .put("anchor_id", controlModel.name)
        reportAction("onControlPointDeleteResult", obj)
    }


    /**
     * Lists all templates and marks the ones already added to the project as "added" and not
     * selectable. Selecting runs onSelectPointControlModel through the confirm handler.
     */
    private fun showPointControlSelector(
        pointControlModel: PointControlModel?,
        onSelectPointControlModel: (pointControl: PointControlModel) -> Unit
    ) {
        // If the last template has no scan id, every template takes the newest scan's id, or an
        // empty string if there are no scans.
        val controlId = pointControlModels.lastOrNull()
        if (controlId?.scanId.isNullOrBlank()) {
            pointControlModels.forEach {
                it.scanId = projectDataModel.getDynamicScanModels().lastOrNull()?.scanId ?: ""
            }
        }

        showSelectorDialog {

            title = getString2(R.string.rs_text_title_control_point_choolse)

            val selectedModel =
                projectDataModel.projectModel.pointControls.lastOrNull()

            // A template counts as added when any project control point has the same name.
            val list = pointControlModels.map {
                val match =
                    projectDataModel.projectModel.pointControls.firstOrNull { p ->
                        p.name == it.name
                    }
                val added = match != null
                SelectorData(it.id, it.name, if (added) getString2(R.string.rs_text_added) else "", added, !added)
            }
            if (pointControlModel == null) {
                // without a chosen point, start from the first point after the current one that is not added yet
                val index = list.indexOfFirst { selectedModel?.name == it.name }
                // Example: P1 to P3 added with P3 last, so index 2, and P4 is the first selectable
                // after it and is selected. If every later item is added, the last added item
                // itself stays selected.
                if (index >= 0) {
                    var selectModel: SelectorData? = null
                    list.forEachIndexed { i, selector ->
                        if (i > index && selector.selectable && selectModel == null) {
                            selectModel = selector
                        }
                    }
                    if (selectModel == null) {
                        list.forEach {
                            it.selected = false
                        }
                        list.getOrNull(index)?.selected = true
                    } else {
                        list.forEach {
                            it.selected = it.name == selectModel?.name
                        }
                    }
                } else {
                    list.forEach {
                        it.selected = false
                    }
                    list.firstOrNull()?.selected = true
                }
            } else {
                // With a given model, the selection matches by name only.
                list.forEach {
                    it.selected = it.name == pointControlModel.name
                }
            }

            items = list
            cancelAction = PointControlCancelButton
            selectAction = ConfirmSelectButtonConfig(this@ShootViewModel, onSelectPointControlModel)
        }
    }

    private fun showPointControlDialog(controlModel: PointControlModel) {
        showCommonDialog(PointControlDialogConfig(controlModel, this))
    }

    private fun openPreview() {
        mainViewModel.dispatchIntent(MainViewIntent.OpenPreview)
    }

    private fun logMessage(message: String) {
        RsLog.format(0, "ShootViewModel %s", message)
    }

    /**
     * Every report carries project id, offline id, device type and id, and the current scan id.
     * The content is then copied key by key over these fields.
     */
    private fun reportAction(action: String, contentJson: JSONObject) {
        val publicJson = JSONObject()
            .put(
                "project_id",
                projectDataModel.getProjectId()
            )
            .put(
                "offline_id",
                projectDataModel.getProjectId2()
            )
            .put(
                "device_type",
                projectDataModel.getDeviceType().value
            )
            .put(
                "device_id",
                projectDataModel.projectModel.deviceInfo?.deviceId
            )
            .put("scanID", poincareDeviceVModel.getCurrentScanId())

        // Content keys replace common keys with the same name. For example, device_id from the
        // shoot messages overrides the project's deviceInfo id.
        val iterator = contentJson.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            publicJson.put(key, contentJson.get(key))
        }

        val extra = publicJson.toString()
        digVModel.dig(DigRequest(action, extra, action))
    }

    /**
     * Only the display dimension is sent; the renderer receives the index unchanged.
     */
    private fun changeDimension(index: Int) {
        renderViewModel.notifyRequest(
            RenderRequest(
                displayDimension = index
            )
        )
    }

    /**
     * Stops the device helper and detaches the two forever-observers registered in
     * onViewModelAvailable.
     */
    override fun onDestroy() {
        super.onDestroy()
        deviceHelper.destroy()
        poincareDeviceVModel.getConnectionMessageView().removeObserver(connectionMessageObserver)
        poincareDeviceVModel.getShootMessageView().removeObserver(shootMessageObserver)
    }

    /**
     * If all products are downloaded, it verifies close-up sync on a connected device, or opens
     * the rename view when disconnected. If not, it needs the project's own device connected, and
     * then starts downloads for every scan.
     */
    private fun handleOnGenerateVr() {
        launchInViewModel {
            currentState.showCommonLoadingView = true
            // The download check hashes files, so it runs on the IO dispatcher while the loading
            // view is shown.
            val isAllDownload = withContext(Dispatchers.IO) {
                checkIsAllProductDownloaded(projectDataModel)
            }
            currentState.showCommonLoadingView = false
            if (isAllDownload) {
                if (!poincareDeviceVModel.isConnected()) {
                    RsLog.info("SyncCloseup 设备未连接")
                    mainViewModel.dispatchIntent(MainViewIntent.OpenRenameView)
                    return@launchInViewModel
                }
                currentData.shootHintText =
                    RsBase.application.getString(R.string.rs_text_poincare_product_files_verifying)
                currentState.showCommonLoadingView = true
                val lastDynamicScanModel = projectDataModel.getDynamicScanModels().lastOrNull()
                if (lastDynamicScanModel == null) {
                    RsLog.info("SyncCloseup dynamicScanModel is null ")
                    currentState.showCommonLoadingView = false
                    return@launchInViewModel
                }
                // The response callback gets the newest scan and continues the flow after the
                // device replies.
                prepareScanStorage(lastDynamicScanModel.scanId)
                poincareDeviceVModel.checkHandleCloseupPhotoSync(lastDynamicScanModel.scanId,
                    SyncCloseupResponseCallback(this@ShootViewModel, lastDynamicScanModel))
                return@launchInViewModel
            }
            // The name comparison is nullable equals, so a null device name counts as a mismatch
            // unless the project name is null too.
            if (!poincareDeviceVModel.isConnected() ||
                !poincareDeviceVModel.getSystemInfo()?.deviceName
                    .equals(projectDataModel.projectModel.poincareDeviceName)
            ) {
                ToastUtil.show(
                    RsBase.application.getString(
                        R.string.rs_text_poincare_download_product_connect_device,
                        projectDataModel.projectModel.poincareDeviceName
                    )
                )
                return@launchInViewModel
            }
            currentData.shootHintText =
                RsBase.application.getString(R.string.rs_text_poincare_download_product_progress, 0)
            currentState.showCommonLoadingView = true
            // Starts one download per scan with its own start time for duration reporting. The !!
            // assertions throw if a scan's paths cannot be built.
            projectDataModel.getDynamicScanModels().forEach { dynamicScanModel ->
                val productIndexJsonFile = ProjectFileManager.getProductIndexJsonFile(
                    projectDataModel.getProjectId2(),
                    dynamicScanModel.scanId
                )
                val productFilesDir = ProjectFileManager.getProductFilesDir(
                    projectDataModel.getProjectId2(),
                    dynamicScanModel.scanId
                )
                poincareDeviceVModel.checkAndDownloadAllProductFiles(
                    dynamicScanModel.scanId,
                    productIndexJsonFile!!.absolutePath,
                    productFilesDir!!.absolutePath,
                    ProductDownloadCallback(System.currentTimeMillis(), this@ShootViewModel, dynamicScanModel, productFilesDir)
                )
            }
        }
    }

    /**
     * While the device is finishing, exit is refused. While it is shooting, a confirm dialog waits
     * for the stop; otherwise the page exits directly.
     */
    private fun onExitShoot() {
        if (poincareDeviceVModel.isConnected()) {
            if (poincareDeviceVModel.isFinishing()) {
                logMessage("正在停止中，不允许操作退出了")
                return
            }
            if (poincareDeviceVModel.isShooting()) {
                showCommonDialog {
                    val dialogIsShow = MutableLiveData<Boolean>()
                    val showConfirmLoading = MutableLiveData<Boolean>()
                    val cancelableData = MutableLiveData<Boolean>()
                    val cancelEnable = MutableLiveData(true)
                    val clickedToCancel = Ref.BooleanRef()
                    var observer: Observer<PoincareShootMessage>? = null


                    // The temporary observer removes itself on ShootFinished or on any failure
                    // message. Only a finish after the cancel button was clicked exits the page;
                    // other messages leave it attached.
                    observer = Observer {
                        if (it !is PoincareShootMessage.ShootFailed &&
                            it !is PoincareShootMessage.ShootInitFailed &&
                            it !is PoincareShootMessage.ShootNotFailError
                        ) {
                            if (it is PoincareShootMessage.ShootFinished) {
                                lastShootStopTime = System.currentTimeMillis()
                                poincareDeviceVModel.getShootMessageView().removeObserver(observer!!)
                                dialogIsShow.value = false
                                if (clickedToCancel.element) {
                                    existShootPage()
                                }
                            }
                        } else {
                            poincareDeviceVModel.getShootMessageView().removeObserver(observer!!)
                            dialogIsShow.value = false
                        }
                    }
                    // It is registered before the dialog shows, so a stop that follows the user's
                    // choice is not missed.
                    poincareDeviceVModel.getShootMessageView().observeForever(observer)
                    touchOutside = false
                    cancelable = false

                    title = getString2(R.string.rs_text_confirm_to_exist_shoot)
                    message = getString2(R.string.rs_text_tip_confirm_to_exist_shoot)
                    positiveAction = ExitShootContinueButton(this@ShootViewModel, cancelEnable, dialogIsShow)
                    negativeAction = ExitShootCancelButton(this@ShootViewModel, showConfirmLoading, clickedToCancel, cancelableData, cancelEnable)
                }
            } else {
                existShootPage()
            }
        } else {
            existShootPage()
        }
    }

    /**
     * Stops scanning, then posts the exit at least 2000 ms after the last shoot stop. For example,
     * a stop 500 ms ago delays the exit by 1500 ms.
     */
    private fun existShootPage() {
        stopPoincareScan()

        val currentMill = System.currentTimeMillis()
        val hasShoot = currentMill - lastShootStopTime
        if (hasShoot < 2000) {
            runDelayed(2000 - hasShoot) {
                postEvent(ShootViewEvent.ExitShoot)
            }
        } else
            postEvent(ShootViewEvent.ExitShoot)
    }

    /**
     * Clears the speed warning and shows the starting banner.
     */
    private fun showShootInitializing() {
        currentState.showShootSpeedWarning = false
        currentState.shootStatus = ShootViewState.ShootStatus.ShootInit
        currentData.shootingTipText = RsBase.application.getString(R.string.rs_text_capture_starting)
    }

    /**
     * Uses whole-number division at each step, so 500 gives "500B", 2048 gives "2KB", 1,572,864
     * gives "1MB", and 3 GiB gives "3GB".
     */
    private fun formatDataSize(long: Long): String {
        val kbSize = long / 1024
        return when {
            kbSize == 0L -> "${long}B"
            kbSize / 1024 == 0L -> "${kbSize}KB"
            kbSize / 1024 / 1024 == 0L -> "${kbSize / 1024}MB"
            else -> "${kbSize / 1024 / 1024}GB"
        }
    }

    /**
     * Here mm holds the seconds left after whole hours and ss holds the minutes. For example,
     * 3,723,000 ms gives second 3723, hh 1, mm 123 and ss 2, which formats as "01:02:03".
     */
    private fun Int.formatShootTime(): String {
        val second = this / 1000
        val hh = second / 60 / 60
        val mm = second - hh * 60 * 60
        val ss = mm / 60
        return String.format("%02d:%02d:%02d", hh, ss, mm - ss * 60)
    }
}
