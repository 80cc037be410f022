/*
 * Runs the portrait capture screen for a Galois camera. It wires the layout's controls, observes
 * many activity-scoped view models and turns their results into view state, toasts and dialogs.
 * onViewModelAvailable first builds the views through initViews and only then registers every
 * observer, so the handlers can assume the views exist. Shot progress flows from the device model
 * into onShootResultFlutter, and alignment results flow into onIncrementalAlignResult; both end by
 * calling updateControlsEnabled and updateGenerateVrButton. The shoot button's state is kept in
 * shootButtonEnabled, which is written only by updateShootEnabled.
 */
package com.lansaren.android.module.galois.fragments

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.ShootResult
import com.lansaren.android.device.galois.model.GaloisError
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.BatteryInfoDialog
import com.lansaren.android.module.galois.dialogs.ManualBottomDialog
import com.lansaren.android.module.galois.dialogs.ToolsDialog
import com.lansaren.android.module.galois.views.GaloisShootConnectDialog
import com.lansaren.android.module.galois.views.GaloisShootLottie
import com.lansaren.android.module.galois.views.SectionGuideDialog
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.module.galois.vm.TarTransferTipVModel
import com.lansaren.android.render.objects.PointCloudObject
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.rsActivityViewModels
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.CommonNoticeDialog1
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
import com.ellario.android.viewmodel.GaloisVMGroup
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.ellario.android.viewmodel.SectionVModel
import com.ellario.android.viewmodel.SnackBarVModel
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.isVersionAtLeast
import com.lansaren.android.model.CheckNetCoastResult
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.CloseupShootResult
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.FromPage
import com.lansaren.android.model.RenderSnapshot
import com.lansaren.android.model.StateResult
import com.lansaren.android.module.galois.views.CommonTipBottomDialog
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.RSTimer
import com.lansaren.android.view.DimensionSwitch
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.ellario.android.viewmodel.DownloadFailureData
import com.ellario.android.viewmodel.ProjectUploadVModel
import java.io.File
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import com.lansaren.android.algorithm.ForceChangeFloorResult
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.device.GaloisBasePrepareStatus
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.ui.view.FloorSpinner
import com.lansaren.android.utils.GeneralUtil
import com.lansaren.android.view.TopTextButton
import com.ellario.android.viewmodel.ShootStatusFailureData
import kotlin.math.pow
import com.lansaren.android.device.OperateState
import androidx.core.animation.doOnEnd
import kotlin.math.sqrt
import android.content.Intent
import android.os.Looper
import com.lansaren.android.activity.PanoramaLabelActivity
import com.lansaren.android.capture.base.view.NoticeView
import com.lansaren.android.capture.base.view.SnackBarView
import com.lansaren.android.capture.base.view.TipView
import com.lansaren.android.device.CmosResult
import com.lansaren.android.device.DeviceChangeResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.galois.views.CommonBottomDialogDark
import com.lansaren.android.module.galois.views.VideoTipDialog
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog
import com.lansaren.android.ui.model.FloorCardModel
import com.lansaren.android.utils.NetWorkUtil
import com.ellario.android.viewmodel.GaloisStatusHelper
import com.ellario.android.viewmodel.TaskStatusUpdateData
import com.ellario.android.viewmodel.model.ChangeFloorResult
import com.ellario.android.viewmodel.model.FloorNameChangeData
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.dpToPxInt
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.galois.dialogs.PanoramaDialog
import com.lansaren.android.module.galois.views.BatteryView2
import com.lansaren.android.runLogged
import com.lansaren.android.showView
import android.Manifest
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.capture.base.view.FloorChangeDialog
import com.lansaren.android.dpToPx
import com.lansaren.android.structure.observeInFragment
import com.lansaren.android.widget.CommonLoadingDialog2
import com.lansaren.android.widget.RsDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Color
import androidx.cardview.widget.CardView
import com.lansaren.android.capture.base.view.FloorManageDialog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog
import com.lansaren.android.view.SectionSpinner
import com.lansaren.android.view.frameanimation.FrameAnimationView
import com.lansaren.android.widget.SectionManageDialog

class ShootFragPort : BaseFragment() {
    /**
     * Created in initViews. toggleBatteryInfo does nothing while this is null, and
     * updateDeviceBattery forwards each new level to it so the popup is current when it is opened.
     */
    var batteryInfoDialog: BatteryInfoDialog? = null
    /**
     * Created on the first showGuide call and reused after that; hideGuide only dismisses it and
     * keeps the instance.
     */
    internal var sectionGuideDialog: SectionGuideDialog? = null
    /**
     * Replaced by a new dialog on every onConnectClick or connectDevice call. When the device
     * connects, updateConnectState dismisses it if it is showing and toasts the connected message.
     */
    var connectDialog: GaloisShootConnectDialog? = null
    /**
     * Recreated on every disconnect in updateConnectState, refreshed in onResume and dismissed on
     * reconnect, so it always refers to the latest disconnect notice.
     */
    var noticeDialog: CommonNoticeDialog1? = null
    /**
     * Set to a fresh dialog each time a shot fails in onShootResultFlutter. updateConnectState
     * reads it to skip the disconnect notice while a dialog with the disconnected title is still
     * open.
     */
    var lastDisconnectDialog: CommonNoticeDialog1? = null

    /**
     * Set true on every connect. updateDeviceBattery clears it after the first low-battery
     * warning, so that warning appears at most once per connection.
     */
    var isDeviceConnected: Boolean = false
    /**
     * resetShootState(Boolean) dismisses these two dialogs when they are showing.
     */
    var toolsDialog: ToolsDialog? = null
    var manualDialog: ManualBottomDialog? = null

    // viewmodel
    val extUtilsVModel: ExtUtilsVModel by rsActivityViewModels()
    val galoisDeviceModel: GaloisDeviceModel by rsActivityViewModels()
    val projectDataModel: ProjectDataModel by rsActivityViewModels()
    val renderViewModelForFlutter: RenderViewModelForFlutter by rsActivityViewModels()
    internal val shootVModel: ShootVModel by rsActivityViewModels()
    val sectionVModel: SectionVModel by rsActivityViewModels()
    val galoisShootGuideVModel: GaloisShootGuideVModel by rsActivityViewModels()
    val floorAlignVModel: FloorAlignVModel by rsActivityViewModels()
    val commonShootVModel: CommonShootVModel by rsActivityViewModels()
    val galoisDigVModel: GaloisDigVModel by rsActivityViewModels()
    val snackBarVModel: SnackBarVModel by rsActivityViewModels()
    val flutterShootVModel: FlutterShootVModel by rsActivityViewModels()
    val digVModel: DigVModel by rsActivityViewModels()
    val galoisShootVModel: GaloisShootVModel by rsActivityViewModels()
    val galoisAlgorithmModel: GaloisAlgorithmModel by rsActivityViewModels()
    val galoisVMGroup: GaloisVMGroup by rsActivityViewModels()
    val baseAlgorithmModel: BaseAlgorithmModel by rsActivityViewModels()
    val galoisShootSettingModel: GaloisShootSettingModel by rsActivityViewModels()
    val captureBaseVModel: CaptureBaseVModel by rsActivityViewModels()
    val tarTransferTipVModel: TarTransferTipVModel by rsActivityViewModels()

    val pendingProjectId: String? = CaptureGlobal.getStringValue("galoissdk_capture_modeset_help")
    var currentProjectId: String = ""
    var currentProjectId2: String = ""
    var scanPath: String = ""
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Its only
     * use is the delayed fade-out in onFinishShoot.
     */
    val handler = Handler()
    /**
     * Mirrors the last decision of updateShootEnabled. updateConnectState reads it before
     * disabling the button, to know whether the device was usable at the moment it dropped.
     */
    var shootButtonEnabled = true

    val mBackToMainCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().finish()
            }
        }
    }

    /**
     * Lazy because requireContext only works once the fragment is attached; the popup is built on
     * first access rather than at construction.
     */
    val connectDetailWindow by lazy {
        PopupWindow(requireContext())
    }

    /**
     * Starts at construction time. hideShootTipTwo ignores any call within 300 ms of the last
     * accepted one, including calls in the first 300 ms after the fragment is built.
     */
    var lastTimestamp = System.currentTimeMillis()

    /**
     * Sets how many progress segments the shoot button draws. The count replaces the default of 6
     * set in initViews, but only when one of the branches below reaches setProgressArray.
     */
    private fun onDeviceSoftwareChanged(list: List<RsDeviceSoftware>?) {
        val isP4 = galoisDeviceModel.p4Enabled
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setIsP4(isP4)
        if (isP4) {
            // P4 设备从点云密度配置中读取拍摄次数
            val density = galoisDeviceModel.shotConfig.params["pointCloudDensity"] as? JSONObject
            val nrShoots = density?.optInt("NrShoots") ?: 5
            findViewById<GaloisShootLottie>(R.id.iv_shoot).setProgressArray(nrShoots)
        } else if (list != null) {
            // Without an auto3d_scan entry, or with a version below 0.1.114, the method returns
            // and the button keeps its earlier segment count.
            val software = list.firstOrNull { it.Name == "auto3d_scan" } ?: return
            val version: String? = software.Version
            if (version == null || !isVersionAtLeast(version, "0.1.114")) {
                return
            }
            // The safe cast keeps only an Int value. For example, 3 gives three segments, while a
            // missing value or a string "3" falls back to 5.
            val nrShoots = galoisDeviceModel.shotConfig.params["nr_shoots"] as? Int
            findViewById<GaloisShootLottie>(R.id.iv_shoot).setProgressArray(nrShoots ?: 5)
        }
    }

    /**
     * Refreshes the scan count and floor list after a scan is removed, then cancels any pending
     * derived download for that scan id. updateScanCount needs projectLiveData to hold a value,
     * because of the !! assertion.
     */
    private fun onPointCloudDeleted(scanId: String) {
        refreshShootView()
        updateFloorSpinner()
        updateScanCount(projectDataModel.projectLiveData().value!!.scanModels)
        RsLog.info("\u5220\u9664\u70b9\u4e91\uff0c\u8981\u5c1d\u8bd5\u53d6\u6d88\u4e0b\u8f7dtar")
        galoisDeviceModel.cancelDerivedScan(scanId)
    }

    private fun onDeviceConnectionChanged(connected: Boolean) {
        if (!connected) {
            onDeviceDisconnected()
        }
    }

    /**
     * After a scan is added, the project is marked as no longer new, saved, and an update is
     * requested, in that order, so the request sees the saved flag. projectLiveData must hold a
     * value.
     */
    private fun onScanAdded(scanId: String) {
        refreshShootView()
        updateFloorSpinner()
        updateScanCount(projectDataModel.projectLiveData().value!!.scanModels)
        projectDataModel.projectLiveData().value?.isNew = false
        projectDataModel.saveProject("\u66f4\u65b0\u9879\u76eeisNew\u4fe1\u606f")
        projectDataModel.requestUpdate()
    }

    /**
     * Uploads the derived zip for a scan as soon as it is ready, but only when the project allows
     * traffic upload. The result must be SUCCESS with data, and the project must already have a
     * server id.
     */
    private fun onDerivedDataReady(result: StateResult<String>?) {
        val project = projectDataModel.projectLiveData().value
        if (project == null || !project.allowTrafficUpload) {
            return
        }
        if (result != null && result.state == StateResult.State.SUCCESS && result.data != null) {
            val serverProjectId = projectDataModel.getServerProjectId()
            if (serverProjectId.isNotEmpty()) {
                RsLog.info(
                    "\u4f3d\u7f57\u534e\u8fb9\u62cd\u8fb9\u4e0a\u4f20\u51c6\u5907\u670d\u52a1\u7aefid\u975e\u7a7a" +
                        result.data + ".zip\uff0c\u5f00\u59cb\u4e0a\u4f20"
                )
                // The local directory is looked up through the mapped id, while the upload itself
                // is keyed by the server id. For data "abc" the file is
                // <projectDir>/derived/abc.zip. Nothing is uploaded when the directory lookup
                // returns null.
                val absolutePath = ProjectFileManager.getProjectDir(
                    ProjectDataManager.getMappedProjectId(serverProjectId)
                )?.absolutePath
                if (absolutePath != null) {
                    ProjectUploadVModel.uploadGaloisZip(
                        serverProjectId,
                        result.data!!,
                        File(absolutePath + "/derived/" + result.data + ".zip")
                    )
                }
            }
        }
    }

    /**
     * The list argument is never read; any change to the scans just refreshes the count and the
     * controls.
     */
    private fun onScansChanged(list: List<Any?>?) {
        refreshShootView()
    }

    /**
     * Shows the section guide only when it should be visible and either auto align is on or there
     * are no scans yet. For example, manual align with two scans and visible=true neither shows
     * nor hides the guide.
     */
    private fun onShootGuideVisibleChanged(visible: Boolean) {
        val count = refreshScanCount()
        if (visible) {
            if (galoisShootSettingModel.isAutoAlign() || count == 0) {
                showGuide()
            }
        } else {
            hideGuide()
        }
    }

    private fun onCloseupsChanged(list: List<Any?>?) {
        refreshShootView()
    }

    /**
     * Same decision as onShootGuideVisibleChanged, driven by sectionGuideData from initSectionVM.
     * The scan count is refreshed first because the choice depends on it.
     */
    private fun onShootGuideSettingChanged(visible: Boolean) {
        val count = refreshScanCount()
        if (visible) {
            if (galoisShootSettingModel.isAutoAlign() || count == 0) {
                showGuide()
            }
        } else {
            hideGuide()
        }
    }

    private fun onFloorChanged(floor: FloorModel) {
        refreshShootView()
        updateFloorSpinner()
        // Floor 1000 is handled apart from the others: 3D rendering is forced, the section spinner
        // is removed, and the dimension switch becomes INVISIBLE so it still holds its layout
        // space.
        if (floor.floor == 1000) {
            renderViewModelForFlutter.postRenderRequest(
                RenderRequest(displayDimension = 3)
            )
            findViewById<View>(R.id.view_section).visibility = View.GONE
            findViewById<View>(R.id.view_dimension_switch).visibility = View.INVISIBLE
            updateViewMode(true)
        } else {
            // On other floors the section spinner comes back only when sections are enabled. The
            // dimension switch always comes back.
            if (sectionVModel.isEnabled()) {
                findViewById<View>(R.id.view_section).visibility = View.VISIBLE
            }
            findViewById<View>(R.id.view_dimension_switch).visibility = View.VISIBLE
            updateViewMode(true)
        }
    }

    private fun onScanCountChanged(scanId: String) {
        refreshScanCount()
    }

    /**
     * Every non-null result shows the shared not-bind dialog, unless it is already showing, and
     * then clears the not-bind device in DeviceVModel. The Ref must hold a dialog; the observer at
     * onViewModelAvailable always wraps notBindDialog.
     */
    private fun onDeviceConnectResult(
        deviceNotBindDialog: Ref.ObjectRef<CommonConfirmDialog?>,
        result: ConnectResult?
    ) {
        if (result == null) {
            return
        }
        if (!deviceNotBindDialog.element!!.isShowing()) {
            deviceNotBindDialog.element!!.show()
            DeviceVModel.clearNotBindDevice()
        }
    }

    private fun onScanStateChanged(state: Boolean) {
        refreshScanCount()
    }

    /**
     * The result's fields are not read; any emission runs the traffic check through
     * showNetCostDialog.
     */
    private fun onNetCostChecked(result: CheckNetCoastResult) {
        runLoggedSafely {
            showNetCostDialog()
        }
    }

    /**
     * Returning true consumes the long press, so no click follows it. When the project has no data
     * directory, an empty path is passed.
     */
    private fun onProjectDirLongClick(view: View): Boolean {
        val path = ProjectFileManager.getProjectDataDir(projectDataModel.getProjectId())?.absolutePath ?: ""
        extUtilsVModel.openFileInFileManager(path)
        return true
    }

    private fun onShootTipChanged(triple: Triple<Boolean, Int, String>) {
        // Only a true first value opens the closeup list, with the second and third values passed
        // through. A false value does not close it here.
        if (triple.first) {
            shootVModel.postShowCloseupList(true, triple.second, triple.third)
        }
    }

    private fun onFilesDirLongClick(view: View): Boolean {
        extUtilsVModel.openFileInFileManager(requireContext().filesDir.absolutePath)
        return true
    }

    /**
     * Observed from scanAction. Only the change to false refreshes the view and asks the project
     * model for an update.
     */
    private fun onProjectSyncStateChanged(syncing: Boolean) {
        if (!syncing) {
            refreshShootView()
            projectDataModel.requestUpdate()
        }
    }

    /**
     * Runs through View.post from initViews, so the switch is attached before it is forced. The
     * last request decides the result: dimension 2 gives 2D, and any other value gives 3D.
     */
    private fun restoreDimension(renderSnapshot: RenderSnapshot, ds: DimensionSwitch) {
        if (renderSnapshot.floor == 1000) {
            ds.setDimensionForce(3)
            renderViewModelForFlutter.postRenderRequest(RenderRequest(displayDimension = 3))
        }
        if (renderSnapshot.dimension == 2) {
            ds.setDimensionForce(2)
            renderViewModelForFlutter.postRenderRequest(RenderRequest(displayDimension = 2))
        } else {
            ds.setDimensionForce(3)
            renderViewModelForFlutter.postRenderRequest(RenderRequest(displayDimension = 3))
        }
    }

    /**
     * A null result clears the closeup drawn at a point. Results that came from the point page are
     * left to that page.
     */
    private fun onCloseupShootResult(result: CloseupShootResult?) {
        if (result == null) {
            renderViewModelForFlutter.renderCloseupToPoint(requireContext(), null, null)
            refreshShootView()
        } else {
            if (result.fromPage == FromPage.POINT) {
                return
            }
            // With no shoot tasks running, the closeup is added and persisted straight away with a
            // toast. Otherwise the link panel opens with the closeup, so it can be tied to a scan.
            if (!galoisShootVModel.hasRunningTasks()) {
                ToastUtil.show(getString(R.string.rs_text_closeup_added))
                projectDataModel.addCloseup(result.closeupModel)
                projectDataModel.persistProject()
                return
            }
            shootVModel.showCloseupLink(true, true, result.closeupModel)
        }
    }

    /**
     * Tapping the upper empty view hides both it and the next-shoot tip that showNextShootTip
     * displayed.
     */
    private fun onNextShootTipClick(view: View) {
        findViewByIdNullable<View>(R.id.empty_view_upper)?.visibility = View.GONE
        findViewByIdNullable<ViewGroup>(R.id.layout_next_shoot_tip)?.visibility = View.GONE
    }

    private fun onCloseupClick(model: CloseupModel) {
        shootVModel.showCloseupLink(true, false, model)
    }

    /**
     * Failed and Success are handled the same way: the loading dialog closes, the process tip
     * hides, and the shoot button is offered back. updateShootEnabled may still refuse to enable
     * it. All other states are ignored.
     */
    private fun onGeneratePlyResult(loadingDialog: CommonLoadingDialog, result: GeneratePlyResult) {
        when (result.algorithmState) {
            AlgorithmState.Failed -> {
                loadingDialog.dismiss()
                galoisShootGuideVModel.postProcessTip(false)
                updateShootEnabled(true)
            }
            AlgorithmState.Success -> {
                loadingDialog.dismiss()
                galoisShootGuideVModel.postProcessTip(false)
                updateShootEnabled(true)
            }
            else -> {
            }
        }
    }

    /**
     * Chooses among four dialogs for a failed tar download. 400039 and 400002 use
     * showConfirmDialog, import scans get re-import or skip, and all other scans get retry or
     * rescan. Both of the last two map onto the same retry and skip calls of galoisShootVModel.
     */
    private fun onDownloadFailure(checkDeviceConnectTimer: RSTimer, data: DownloadFailureData) {
        // Loading is dismissed before any failure dialog, whatever the code.
        // Code 400039 offers to cancel the tar download for the task or to connect the device.
        if (data.errorCode == 400039) {
            val taskId = data.scanId
            val title = getString(R.string.rs_text_shoot_data_sync_fail2)
            // The device id is formatted into the content, and the task's scanId is handed to both
            // buttons: cancel cancels that derived scan, confirm opens the connect dialog.
            val content = String.format(
                getString(com.ellario.android.viewmodel.R.string.rs_text_content_shoot_data_sync_fail2),
                data.deviceId
            )
            val cancelText = getString(R.string.rs_text_cancel_device_import_task)
            val confirmText = getString(R.string.rs_text_to_connect)
            showConfirmDialog(
                title, content, cancelText, confirmText, taskId,
                { galoisDeviceModel.cancelDerivedScan(it) },
                { connectDevice() },
                checkDeviceConnectTimer
            )
        } else if (data.errorCode == 400002) {
            val title = getString(R.string.rs_text_device_disconnected)
            val content = getString(R.string.rs_text_desc_dialog_device_disconnect_when_generate_scan)
            val confirmText = getString(R.string.rs_text_to_connect)
            // The cancel text is empty and its callback does nothing, so for 400002 the only
            // action is to connect.
            showConfirmDialog(
                title, content, "", confirmText, data.scanId,
                { },
                { connectDevice() },
                checkDeviceConnectTimer
            )
        } else if (galoisShootVModel.isImportScan(data.scanId)) {
            CommonTipBottomDialog(requireContext())
                .setTitle(getString(R.string.rs_text_dialog_title_error_download_import))
                .setDescription(getString(R.string.rs_text_dialog_desc_error_download_import))
                .setConfirmText(getString(R.string.rs_text_re_import)).setConfirmAction {
                    galoisShootVModel.onDealWithDownloadErrorDoRetry(data.scanId)
                }
                .setCancelText(getString(R.string.rs_text_skip)).setCancelAction {
                    galoisShootVModel.onDealWithDownloadErrorDoSkip(data.scanId)
                }
                .show()
        } else {
            CommonTipBottomDialog(requireContext())
                .setTitle(getString(R.string.rs_test_point_data_transfer_failed_title))
                .setDescription(getString(R.string.rs_test_point_data_transfer_failed_des))
                .setConfirmText(getString(R.string.rs_text_tetry)).setConfirmAction {
                    galoisShootVModel.onDealWithDownloadErrorDoRetry(data.scanId)
                }
                .setCancelText(getString(R.string.rs_text_rescan)).setCancelAction {
                    galoisShootVModel.onDealWithDownloadErrorDoSkip(data.scanId)
                }
                .show()
        }
    }

    /**
     * The selected scan is cleared first, so no dialog refers to a highlighted point. Codes other
     * than 400039 and 400002 skip the scan with no dialog at all.
     */
    private fun onShootStatusFailure(checkDeviceConnectTimer: RSTimer, data: ShootStatusFailureData) {
        renderViewModelForFlutter.clearSelectedScan()
        if (data.code == 400039) {
            val s = data.scanId
            val string1 = getString(R.string.rs_text_shoot_data_sync_fail2)
            val string2 = getString(com.ellario.android.viewmodel.R.string.rs_text_content_shoot_data_sync_fail2)
            // Unlike the download path, this content is formatted with the error message rather
            // than a device id. Cancel skips the scan, and confirm opens the connect dialog.
            val s1 = String.format(string2, data.errorMessage)

            showConfirmDialog(
                string1, s1, "\u53d6\u6d88\u961f\u5217", "\u53bb\u8fde\u63a5", s,
                { scanId -> galoisShootVModel.onDealWithShootStatusErrorDoSkip(scanId) },
                { connectDevice() }, checkDeviceConnectTimer
            )
        } else if (data.code == 400002) {
            val s = data.scanId
            val string1 = getString(R.string.rs_text_device_disconnected)
            val string2 = getString(R.string.rs_text_desc_dialog_device_disconnect_when_generate_scan)
            val string3 = getString(R.string.rs_text_to_connect)
            // Even though the cancel text is empty, the cancel callback still skips the scan, the
            // same as 400039.
            showConfirmDialog(
                string1, string2, "", string3, s,
                { scanId -> galoisShootVModel.onDealWithShootStatusErrorDoSkip(scanId) },
                { connectDevice() }, checkDeviceConnectTimer
            )
        } else {
            galoisShootVModel.onDealWithShootStatusErrorDoSkip(data.scanId)
        }
    }

    /**
     * Handles each stage of incremental alignment for one scan, from the busy state through to the
     * failure dialog or the final render and range check.
     */
    private fun onIncrementalAlignResult(result: IncrementalAlignResult) {
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                galoisShootGuideVModel.postProcessTip(true)
                // When this observer runs, galoisVMGroup.alignResult already holds Started.
                // isAlignStarted therefore returns true, and the controls are disabled.
                updateControlsEnabled()
                updateGenerateVrButton(true)
                // If a PreviewFrag is open, it slides out with the bottom animations; with no such
                // fragment the branch stops here.
                val fragment = requireActivity().supportFragmentManager.findFragmentByTag("PreviewFrag") ?: return
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                val themeBottomMoveIn = R.anim.theme_bottom_move_in
                val themeBottomMoveOut = R.anim.theme_bottom_move_out
                transaction.setCustomAnimations(themeBottomMoveIn, themeBottomMoveOut, themeBottomMoveIn, themeBottomMoveOut)
                    .remove(fragment).commit()
            }
            AlgorithmState.Failed -> {
                updateControlsEnabled()
                updateGenerateVrButton(false)
                // Clears the shoot state before the dialog appears. If the user cancels, the scan
                // is then ignored through notifyIgnoreScan.
                resetShootState()
                galoisShootGuideVModel.postProcessTip(false)
                (findViewById(R.id.iv_shoot) as GaloisShootLottie).reset(true)
                showAlignFailedDialog(result.scanId, result.floorLevel, result.matrix) {
                    galoisShootVModel.notifyIgnoreScan(result.scanId)
                }
            }
            AlgorithmState.Success -> {
                // Sync only runs when no reset is needed.
                if (!result.needFloorAlign) {
                    if (galoisDeviceModel.isConnected) {
                        galoisShootVModel.setCurrentScanId(result.scanId)
                    }
                    ToastUtil.showShort(getString(R.string.stage_shoot_ply_finished))
                } else {
                    // A result that needs floor alignment closes the open panels and dialogs
                    // instead of selecting the scan and toasting.
                    resetShootState(true)
                }
                updateControlsEnabled()
                updateGenerateVrButton(false)
                galoisShootGuideVModel.postProcessTip(false)
                (findViewById(R.id.iv_shoot) as GaloisShootLottie).reset(true)
                projectDataModel.updateScanMatrix(result.scanId, result.matrix)
                // A scan missing from the project stops the rest of this branch: nothing is
                // rendered, and no range check runs.
                val model = projectDataModel.getScanModel(result.scanId) ?: return
                renderScan(result.projectId, model, result.matrix)
                galoisShootGuideVModel.postProcessTip(false)
                renderViewModelForFlutter.requestRender()
                val model1 = projectDataModel.getProjectModel().value
                // The first successful alignment in a project runs the guide range check once,
                // then sets and saves a flag so it never repeats for that project.
                if (model1 != null && !model1.hasShowCollectDistanceGuideFlag) {
                    checkGaloisRange(true, null)
                    projectDataModel.getProjectModel().value?.hasShowCollectDistanceGuideFlag = true
                    projectDataModel.saveProject("\u66f4\u65b0\u9879\u76eehasShowCollectDistanceGuideFlag\u4fe1\u606f")
                }
                val model2 = projectDataModel.getScanModel(result.scanId) ?: return
                // The nearest scan reported by the algorithm is preferred. An empty id or "-1"
                // falls back to the scan's referredScanId.
                val s = if (result.nearestScanId.isNotEmpty() && result.nearestScanId != "-1") {
                    result.nearestScanId
                } else {
                    model2.referredScanId
                }
                RsLog.i("checkGaloisRange currentScanId:" + result.scanId + " nearestScanId:" + s)
                val model3 = projectDataModel.getScanModel(s) ?: return
                RsLog.i(
                    "checkGaloisRange currentScanId:" + result.scanId + " nearestScanId:" + s +
                        " scanModel1.scanId:" + model2.scanId + " pairScanModel\uff01=null"
                )
                // The distance check is skipped when the pair is the same scan, or when the two
                // scans are on different floors.
                if (s == model2.scanId) return
                if (!projectDataModel.isSameFloor(s, model2.scanId)) return
                RsLog.i("checkGaloisRange \u4e24\u4e2a\u70b9\u4f4d\u5728\u540c\u4e00\u697c\u5c42")
                val fs = GeneralUtil.parseMatrix(model2.matrix)
                val fs1 = GeneralUtil.parseMatrix(model3.matrix)
                // distance between the translation parts of the two 4x4 matrices
                val f = fs[12] - fs1[12]
                val f1 = fs[13] - fs1[13]
                val f2 = fs[14] - fs1[14]
                // The parsed matrices need at least 15 elements. For example, translations (3,4,0)
                // and (0,0,0) give sqrt(9+16+0) = 5.0.
                val f3 = sqrt(f.pow(2) + f1.pow(2) + f2.pow(2))
                // The positions are 1-based indexes in the project's scan list, used for display.
                // A scan that is not found gives -1+1 = 0.
                val i2 = projectDataModel.getProject().scanModels.indexOfFirst { it.scanId == model2.scanId } + 1
                val i4 = projectDataModel.getProject().scanModels.indexOfFirst { it.scanId == model3.scanId } + 1
                checkGaloisRange(false, Triple(i2, i4, f3))
            }
            else -> Unit
        }
    }

    /**
     * A null status is ignored here, so the UI keeps its last state. When updatePrepareStatus is
     * called directly, it treats null as not ready.
     */
    private fun onPrepareStatusChanged(status: GaloisBasePrepareStatus?) {
        if (status != null) {
            updatePrepareStatus(status)
        }
    }

    /**
     * Shares its loading dialog with the ply, force-change-floor and delete handlers. Whichever
     * flow finishes first dismisses the dialog for all of them.
     */
    private fun onManualAlignResult(loadingDialog: CommonLoadingDialog, result: ManualAlignResult) {
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                val string1 = getString(R.string.galois_text_processing_align)
                loadingDialog.setDesc(string1)
                loadingDialog.show()
            }
            AlgorithmState.Failed, AlgorithmState.Success -> loadingDialog.dismiss()
            else -> Unit
        }
    }

    /**
     * On success, the target floor is formatted into a long toast after the shared loading dialog
     * closes.
     */
    private fun onForceChangeFloorResult(loadingDialog: CommonLoadingDialog, result: ForceChangeFloorResult) {
        when (result.algorithmState) {
            AlgorithmState.Started -> {
                val string1 = getString(R.string.galois_text_processing_align)
                loadingDialog.setDesc(string1)
                loadingDialog.show()
            }
            AlgorithmState.Failed -> loadingDialog.dismiss()
            AlgorithmState.Success -> {
                loadingDialog.dismiss()
                val string1 = getString(R.string.galois_text_already_change_to_which_floor)
                val s = String.format(string1, result.aimFloor)
                ToastUtil.showLong(s)
            }
            else -> Unit
        }
    }

    /**
     * Selection changes are ignored during floor alignment and multi-editing. A null or empty id
     * re-enables the floor and section spinners, unless an alignment is running.
     */
    private fun onSelectedScanChanged(s: String?) {
        if (floorAlignVModel.aligning) return
        if (renderViewModelForFlutter.isMultiEditing) return
        if (s.isNullOrEmpty()) {
            if (!isAlignStarted()) {
                (findViewById(R.id.view_floor) as FloorSpinner).setEnable(true)
                val view: View = viewById(R.id.view_section)
                view.isEnabled = true
                view.alpha = 1.0f
            }
        } else {
            (findViewById(R.id.view_floor) as FloorSpinner).setEnable(false)
            val view: View = viewById(R.id.view_section)
            view.isEnabled = false
            view.alpha = 0.3f
            if (renderViewModelForFlutter.operateModeLiveData.value == OperateMode.DISPLAY) {
                commonShootVModel.selectScanId(s)
            }
            // The be-aligned button needs at least two floors, because the scan is aligned against
            // another floor.
            if (projectDataModel.getFloorList().size > 1) {
                val layout1 = findViewByIdNullable(R.id.btn_select_beAlign) as TopTextButton?
                if (layout1 != null) {
                    layout1.alpha = 1.0f
                    layout1.isEnabled = true
                }
            } else {
                val layout1 = findViewByIdNullable(R.id.btn_select_beAlign) as TopTextButton?
                if (layout1 != null) {
                    layout1.alpha = 0.3f
                    layout1.isEnabled = false
                }
            }
        }
    }

    /**
     * Observed through initSectionVM; the controls are refreshed only when the device leaves the
     * SHOOTING state.
     */
    private fun onShootingStateChanged(b: Boolean) {
        if (!b) {
            updateControlsEnabled()
        }
    }

    /**
     * When the detail panel opens, the referred-scan info is shown for the selected point. When it
     * closes, that info and the selection are cleared, but only if something was selected.
     */
    private fun onScanDetailVisibleChanged(b: Boolean) {
        if (b) {
            val s = renderViewModelForFlutter.selectPointLiveData.value
            if (s != null) {
                shootVModel.showReferredScanInfoFor(s)
            }
        } else if (renderViewModelForFlutter.selectPointLiveData.value != null) {
            shootVModel.showReferredScanInfoNone()
            renderViewModelForFlutter.clearSelectedScan()
        }
    }

    /**
     * Leaving edit mode refreshes the controls. The flag is always copied into isInFeatureEdit.
     */
    private fun onEditModeChanged(b: Boolean) {
        if (b == false) {
            updateControlsEnabled()
        }
        val data: RsMutableLiveData<Boolean> = renderViewModelForFlutter.isInFeatureEdit
        data.setValue(b)
    }

    private var isNavigation = false
    private val logTag: String? = ShootFragPort::class.simpleName
    private var currentProjectName: String = ""
    private var importPath: String = ""

    /**
     * Only requests that carry a dimension move the switch: 2 forces 2D, and any other value
     * forces 3D. A missing switch view is skipped.
     */
    fun onRenderRequest(request: RenderRequest) {
        val number = request.displayDimension
        if (number != null) {
            if (number.toInt() == 2) {
                val ds = findViewByIdNullable(R.id.view_dimension_switch) as DimensionSwitch?
                ds?.setDimensionForce(2)
            } else {
                val ds = findViewByIdNullable(R.id.view_dimension_switch) as DimensionSwitch?
                ds?.setDimensionForce(3)
            }
        }
    }

    /**
     * Resets the group alignment on every change. Entering alignment enables it only when a
     * be-aligned scan is chosen (false when unset) and starts from the current floor index.
     */
    fun onFloorAlignChanged(aligning: Boolean) {
        renderViewModelForFlutter.resetGroupAlign()
        if (aligning) {
            renderViewModelForFlutter.setAlignEnabled(renderViewModelForFlutter.selectBeAlignLiveData.value ?: false)
            shootVModel.postShowFloorAlign(true)
            floorAlignVModel.setAlignedValue(projectDataModel.currentFloorIndex())
        } else {
            // Leaving alignment limits rendering to the current floor, at that floor's height, or
            // 0 when the height is unknown.
            renderViewModelForFlutter.setFloorAndRanges(
                projectDataModel.floorHeightOf(projectDataModel.currentFloorIndex()) ?: 0f,
                intArrayOf(projectDataModel.currentFloorIndex())
            )
        }
    }

    fun onStartShootRequest(start: Boolean) {
        if (start) {
            startShoot()
        }
    }

    fun onScanIdChanged(scanId: String?) {
        if (!scanId.isNullOrEmpty()) {
            // A non-empty id opens the floor-change dialog for the currently selected point, not
            // for this id.
            enterChangeFloorByUser()
        }
    }

    /**
     * A notice with text is shown with its help action; the help lambda reports the click to
     * captureBaseVModel and returns true. A null model or empty text hides the view.
     */
    fun onNoticeChanged(view: NoticeView?, model: CaptureBaseVModel.NoticeModel?) {
        if (model != null && !model.noticeString.isNullOrEmpty()) {
            view?.showNotice(model.noticeString, model.helpString) {
                captureBaseVModel.postNoticeHelpClick(model)
                true
            }
            return
        }
        view?.hide()
    }

    /**
     * The capture tip is dismissed first. VideoTipDialog.isShowing keeps a second lidar dialog
     * from opening over the first.
     */
    fun onLidarError(error: Boolean) {
        if (error) {
            GaloisStatusHelper.dismissCapTip()
            if (!VideoTipDialog.isShowing) {
                val dialog = VideoTipDialog(requireContext())
                dialog.title = getString(R.string.rs_text_title_galois_lidar_error)
                dialog.desc = getString(R.string.rs_text_desc_galois_lidar_error_desc)
                dialog.okText = getString(R.string.rs_text_known)
                dialog.show2()
            }
        }
    }

    /**
     * The state model is not read; every emission only makes the snack bar visible.
     */
    fun onAlignSnackBar(view: SnackBarView?, model: SnackBarVModel.SnackBarStateModel?) {
        view?.updateVisibility(true)
    }

    /**
     * Null is ignored, and any non-null value, true or false, hides the snack bar.
     */
    fun onAlignSnackBarDismiss(view: SnackBarView?, dismiss: Boolean?) {
        if (dismiss == null) return
        view?.updateVisibility(false)
    }

    /**
     * On success with capture enabled, a tip names the scan and its original floor. Without
     * capture, a short toast is enough.
     */
    fun onChangeFloorResult(result: ChangeFloorResult) {
        when (result.state) {
            ChangeFloorResult.State.SUCCESS -> {
                if (galoisShootSettingModel.isCaptureEnabled()) {
                    // Without a tip view the branch returns before selecting the scan.
                    val view = findViewByIdNullable(R.id.view_tip) as TipView? ?: return
                    view.visibility = View.VISIBLE
                    commonShootVModel.selectScanId(result.scanId)
                    // Stays -1 when scanList does not contain the scan, so the title then shows 0.
                    var index = -1
                    for ((i, it) in projectDataModel.scanList().withIndex()) {
                        if (it.scanId == result.scanId) {
                            index = i
                            break
                        }
                    }
                    val floorName = projectDataModel.floorNameOf(result.originFloor)
                    // The tip shows the 1-based position of the scan and the floor it came from
                    view.setIconResource(R.drawable.rs_icon_finish_simple)
                        .setTitle(
                            String.format(
                                getString(R.string.rs_text_change_floor_tip_title),
                                index + 1, floorName
                            )
                        )
                        .setOnDismissListener {
                            // Dismissing the tip moves to the floor the scan now belongs to, if
                            // the scan still exists.
                            projectDataModel.getScanById(result.scanId)?.floorIndex?.let { projectDataModel.changeFloorTo(it) }
                        }
                        .setDescription(getString(R.string.rs_text_change_floor_tip_desc)) {
                            view.visibility = View.GONE
                            enterChangeFloorByUser()
                        }
                } else {
                    ToastUtil.showShortMessage(getString(R.string.rs_text_floor_change_success_tip))
                }
            }
            ChangeFloorResult.State.FAIL -> {
                RsUiCommon2ButtonBottomDialog(requireContext())
                    .setTitle(getString(R.string.rs_text_floor_change_fail_title))
                    .setDesc(getString(R.string.rs_text_floor_change_fail_desc))
                    .setCancelButton("") {}
                    .setCloseButton(true) {}
                    .setConfirmButton(getString(R.string.ok)) {}
                    .show3()
            }
            else -> {}
        }
    }

    /**
     * The change data is not read; the spinner is rebuilt from floorList, copying floor into
     * floorTotal and scanSize into floorIndex.
     */
    fun onFloorNameChanged(data: FloorNameChangeData) {
        val floorSpinner = findViewById(R.id.view_floor) as FloorSpinner
        floorSpinner.updateData(projectDataModel.floorList().map {
            return@map FloorCardModel().apply {
                floorTotal = it.floor
                label = it.floorName
                floorIndex = it.scanSize
                isSelected = it.selected
            }
        })
    }

    /**
     * Reapplies the helper's prepare status whenever the device reports a status while connected.
     */
    fun onDeviceStatusChanged(status: Boolean) {
        if (status && galoisDeviceModel.isConnected) {
            updatePrepareStatus(GaloisStatusHelper.prepareStatus.value)
        }
    }

    fun onStateChanged(state: Int) {
        updateState(state)
    }

    /**
     * Connected: toggles the battery popup. On the camera's Wi-Fi but not connected: opens the
     * connect dialog. Otherwise: opens the system Wi-Fi settings.
     */
    fun onConnectClick(view: View) {
        if (galoisDeviceModel.isConnected) {
            toggleBatteryInfo()
        } else if (NetWorkUtil.isConnectedToCamera(requireContext())) {
            connectDialog = GaloisShootConnectDialog(requireContext())
            connectDialog?.show2()
        } else {
            NetWorkUtil.openWifiSetting(requireContext())
        }
    }

    fun onProjectIdChanged(value: String) {
        currentProjectId = value
    }

    fun onShootClick(view: View) {
        startShoot()
    }

    /**
     * The settings screen replaces the shoot content and is put on the back stack, so Back returns
     * to this fragment.
     */
    fun onSettingClick(view: View) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.layout_shoot_content, ShootSettingFrag()).addToBackStack("ShootSettingFrag").commit()
    }

    /**
     * Does nothing unless a point is selected, the project id is known, and the GALOIS panorama
     * file lookup returns a file.
     */
    fun onPanoramaLabelClick(view: View) {
        val intent = Intent(context, PanoramaLabelActivity::class.java)
        val scanId = renderViewModelForFlutter.selectPointLiveData.value ?: return
        val projectId = projectDataModel.projectLive().value?.projectId ?: return
        val file = ProjectFileManager.getPanoImage(projectId, scanId, DeviceType.GALOIS) ?: return
        intent.putExtra("projectId", projectDataModel.projectId)
        intent.putExtra("scanId", scanId)
        intent.putExtra("panoramaPath", file.absolutePath)
        startActivity(intent)
    }

    /**
     * Only acts while the finish text is shown. The next shot starts once the tip's in-animation
     * ends, and the isAdded check covers calls after detach.
     */
    fun checkFinishTip() {
        if (!isAdded) return
        val view = findViewByIdNullable(R.id.tv_shoot_tip) as TextView?
        if (view?.text == getString(R.string.rs_text_galois_shoot_tip_finish)) {
            playShootTipInAnimation("#141D37") { startShoot() }
        }
    }

    fun onPanoramaClick(view: View) {
        showPanoramaDialog(renderViewModelForFlutter.selectPointLiveData.value)
    }

    /**
     * Only applies while the phone is not on the camera's network. A changed device disables the
     * button; otherwise updateShootEnabled is asked to enable it, and it re-reads
     * deviceChangeResult.
     */
    fun onDeviceChanged(result: DeviceChangeResult) {
        if (!NetWorkUtil.isConnectedToCamera(requireContext())) {
            if (result.changed) {
                CommonBottomDialogDark(requireContext())
                    .setTitle(getString(R.string.galois_no_bind_device_tip_title))
                    .setContent(
                        String.format(
                            resources.getText(R.string.galois_no_bind_device_tip_desc).toString(),
                            result.bindDevice?.deviceId
                        )
                    )
                    .setButton1(getString(R.string.galois_no_bind_device_tip_ok)) {}
                    .setButton2(getString(R.string.galois_no_bind_device_tip_change)) {
                        NetWorkUtil.openWifiSetting(requireContext())
                    }
                    .show2()
                updateShootEnabled(false)
            } else {
                updateShootEnabled(true)
            }
        }
    }

    fun onProjectNameChanged(value: String) {
        currentProjectName = value
    }

    fun onImportPathChanged(value: String) {
        importPath = value
    }

    /**
     * The CMOS result is stored on the live project and saved straight away.
     */
    fun onCmosResult(result: CmosResult) {
        projectDataModel.projectLive().value?.cmosInfo = result
        projectDataModel.saveProject("更新cmos信息")
    }

    /**
     * Closing the ply panel saves the project, which persists the seek bar values.
     */
    fun onSavePlySettingClick(view: View) {
        viewById(R.id.layout_ply_setting).visibility = View.GONE
        projectDataModel.saveProject("保存点云设置")
    }

    /**
     * Shows how many scans are still waiting, queued plus executing. For example, 1 gives the
     * singular tip, 3 formats 3 into the plural tip, and 0 hides the tip.
     */
    fun onTaskStatusUpdate(data: TaskStatusUpdateData) {
        val taskCount = galoisShootVModel.getQueuedTaskCount() + galoisShootVModel.getExecutingTaskCount()
        if (taskCount > 0) {
            // The tip is posted only when it is not already on, so repeated status updates do not
            // post again.
            if (galoisShootGuideVModel.processTipData.value != true) {
                galoisShootGuideVModel.postProcessTip(true)
            }
            val tip = if (taskCount == 1) {
                getString(R.string.rs_text_tip_scan_wait_to_generate)
            } else {
                getString(R.string.rs_text_tip_count_scan_wait_generate, taskCount)
            }
            (findViewById(R.id.tv_process_shoot_tip) as TextView).text = tip
        } else {
            galoisShootGuideVModel.postProcessTip(false)
        }
        // The generate-VR button is disabled while any task remains, and otherwise re-enabled when
        // the project has scans.
        updateGenerateVrButton(taskCount > 0)
    }

    // The shoot button is only enabled when no device change is pending, the current
    // section allows shooting and the connected device reports it is ready
    fun updateShootEnabled(enabled: Boolean) {
        if (enabled) {
            // A pending device change blocks enabling only while the phone is off the camera's
            // network.
            if (!NetWorkUtil.isConnectedToCamera(requireContext())) {
                val result = projectDataModel.deviceChangeResult.value
                if (result != null && result.changed) {
                    return
                }
            }
            if (sectionVModel.isEnabled()) {
                val model = sectionVModel.currentSectionLiveData.value
                // Section 1000 blocks enabling, but only when sections are enabled.
                if (model != null && model.section == 1000) {
                    return
                }
            }
            if (!galoisDeviceModel.isConnected) {
                return
            }
            val status = GaloisStatusHelper.prepareStatus.value

            // When the status is missing or not ready, the method returns without touching the
            // button. Passing true can enable the button but never disables it.
            if (status != null && status.ready) {
                shootButtonEnabled = true
                val view = viewById(R.id.iv_shoot)
                view.alpha = 1.0f
                view.isClickable = true
            }
        } else {
            shootButtonEnabled = false
            val view = viewById(R.id.iv_shoot)
            view.alpha = 0.3f
            view.isClickable = false
        }
    }

    /**
     * Registers the section and guide observers. currentSectionLiveData is observed twice, so both
     * the floor spinner and the section spinner refresh on each change.
     */
    fun initSectionVM() {
        val updateSection = {
            updateFloorSpinner()
        }
        sectionVModel.enableLiveData.observe(this) { enable: Boolean? -> updateSectionEnabled(enable) }
        sectionVModel.currentSectionLiveData.observe(this) { updateSection() }
        sectionVModel.addSectionLiveData.observe(this) { updateSection() }
        sectionVModel.removeSectionLiveData.observe(this) { updateSection() }
        sectionVModel.currentSectionLiveData.observe(this) { onSectionSelected() }
        galoisShootGuideVModel.sectionGuideData.observe(this) { visible: Boolean? -> onShootGuideSettingChanged(visible == true) }
        projectDataModel.projectModelLive.observe(this) { updateScanCount(it.scanModels) }
        // Bound to viewLifecycleOwner, unlike the other observers here, so it stops when the view
        // is destroyed.
        galoisDeviceModel.operateStateLive.observe(viewLifecycleOwner) { onShootingStateChanged(it == OperateState.SHOOTING) }
    }

    fun showAlignFailedDialog(
        scanId: String, floor: String, sdkParams: FloatArray, onCancelAlign: () -> Unit
    ) {
        // The floor string must parse as an Int, because the failed scan's floor is selected
        // before any dialog.
        projectDataModel.selectFloor(floor.toInt())
        if (galoisShootSettingModel.isAutoAlign()) {
            // With auto align, the align data is uploaded and an information dialog is shown.
            runLogged { ProjectUploadVModel.uploadAlignData(projectDataModel.serverProjectId) }
            object : RsUiCommon2ButtonBottomDialog(requireContext()) {}.setCloseButton(true) { }.setTitle(
                getString(R.string.rs_text_capture_failed_tip_classic)
            ).setDesc(getString(R.string.rs_text_capture_failed_tip_desc_classic))
                .setCancelButton("") {  //取消
                }.setConfirmButton(getString(R.string.rs_text_phone_shoot_again)) {  //重新对齐
                }.show3()
        } else {
            // Both dialogs below share these actions, so each path runs the same manual-align and
            // cancel logic: the scan is placed on its floor for manual alignment, or dropped.
            val doManualAlign = DoManualAlignAction(this, scanId, floor, sdkParams, null)
            val doCancel = { onCancelAlign(); DoCancelAction(this, scanId, floor)() }
            // For imported scans, skip cancels the scan and the manual-align button starts manual
            // alignment.
            if (galoisShootVModel.isImportScan(scanId)) {
                CommonTipBottomDialog(requireContext()).setTitle(getString(R.string.galois_align_failed_title))
                    .setDescription(getString(R.string.rs_text_diallog_align_fail_desc_import))
                    .setConfirmText(getString(R.string.rs_text_manual_align_title))
                    .setCancelText(getString(R.string.rs_text_skip))
                    .setCancelAction { doCancel() }
                    .setConfirmAction { doManualAlign() }.show()
            } else {
                CommonTipBottomDialog(requireContext()).setCancelAction { doManualAlign() }
                    .setConfirmAction { doCancel() }.show()
            }
        }
    }

    /**
     * Fills in the first-shot text, shows the guide image and the tap-catching upper view, then
     * fades the tip layout in over 300 ms.
     */
    fun showNextShootTip() {
        findViewByIdNullable<TextView>(R.id.tv_next_shoot_tip)?.text =
            context?.getString(R.string.galois_text_shoot_first_done)
        findViewByIdNullable<ImageView>(R.id.iv_next_shoot_guide_tip)?.showView()
        findViewByIdNullable<View>(R.id.empty_view_upper)?.showView()
        findViewByIdNullable<ViewGroup>(R.id.layout_next_shoot_tip)?.let { layout ->
            layout.alpha = 0f
            layout.visibility = View.VISIBLE
            layout.animate().alpha(1f).setDuration(300).setInterpolator(AccelerateDecelerateInterpolator()).start()
        }
    }

    /**
     * 显示或隐藏电池信息 dialog。
     */
    fun toggleBatteryInfo() {
        // Opening sets the arrow to 180 degrees, loads the current battery level (0 when unknown),
        // and shows the popup 8 dp below the connect status. Closing sets the arrow back to 0 and
        // dismisses it.
        val dialog = batteryInfoDialog ?: return
        if (!dialog.popupWindow.isShowing) {
            findViewByIdNullable<ImageView>(R.id.iv_arrow)?.rotation = 180f
            dialog.setBatteryLevel(galoisDeviceModel.batteryLevelLive.value ?: 0)
            dialog.showBelow(viewById(R.id.cl_connect_status), dpToPxInt(8))
        } else {
            findViewByIdNullable<ImageView>(R.id.iv_arrow)?.rotation = 0f
            dialog.dismiss()
        }
    }

    /**
     * Opens the panorama only when there is a scan id, a current project, and a panorama file. The
     * dialog also gets the scan's 1-based position in the project.
     */
    fun showPanoramaDialog(scanId: String?) {
        if (scanId != null && projectDataModel.currentProject.value?.projectId?.let { projectId ->
                ProjectFileManager.getPanoImage(
                    projectId, scanId, DeviceType.GALOIS
                )
            }?.let { uri ->
                PanoramaDialog(requireContext()).setPathAndPoint(
                    uri.absolutePath, (projectDataModel.currentProject.value!!.scanModels.indexOfFirst { it.scanId == scanId } + 1)
                ).show()
            } != null) return
    }

    /**
     * 根据当前对齐状态启用或禁用控件。
     */
    fun updateControlsEnabled() {
        // During alignment, settings, back, the floor spinner and the section spinner are dimmed
        // to 0.2 and disabled. For the settings icon, only the alpha changes; its background view
        // is what gets disabled.
        if (isAlignStarted()) {
            viewByIdNullable(R.id.iv_shoot_setting)?.alpha = 0.2f
            viewByIdNullable(R.id.iv_shoot_setting_bg)?.isEnabled = false
            viewByIdNullable(R.id.iv_back)?.alpha = 0.2f
            viewByIdNullable(R.id.iv_back)?.isEnabled = false
            findViewById<FloorSpinner>(R.id.view_floor).setEnable(false)
            findViewById<View>(R.id.view_section).apply {
                alpha = 0.2f
                isEnabled = false
            }
        } else {
            findViewById<FloorSpinner>(R.id.view_floor).setEnable(true)
            findViewById<View>(R.id.view_section).apply {
                alpha = 1f
                isEnabled = true
            }
            viewByIdNullable(R.id.iv_shoot_setting)?.alpha = 1.0f
            viewByIdNullable(R.id.iv_shoot_setting_bg)?.isEnabled = true
            viewByIdNullable(R.id.iv_back)?.alpha = 1.0f
            viewByIdNullable(R.id.iv_back)?.isEnabled = true
        }
    }

    fun updateConnectState(
        status: ConnectStatus
    ) {
        // On connect: stores the device info, starts the helper for the device id, and starts the
        // direct-connect traffic pulse when upload is allowed. Then it applies the prepare status
        // and offers the shoot button back.
        if (status.connected) {
            // 找到设备，调用 galois设备流量接口
            status.shootDeviceInfo?.let { projectDataModel.setDeviceInfo(it) }
            status.shootDeviceInfo?.let { GaloisStatusHelper.connect(it.deviceId) }
            if (projectDataModel.currentProject.value?.allowTrafficUpload == true) {
                galoisDigVModel.pulseDirectConnectBegin()
            }
            // The battery icon appears here only if a level has already arrived.
            if (galoisDeviceModel.batteryLevelLive.value != null) {
                findViewById<View>(R.id.iv_power).visibility = View.VISIBLE
            }
            updatePrepareStatus(GaloisStatusHelper.prepareStatus.value)
            viewById(R.id.iv_connect_error).visibility = View.INVISIBLE
            updateShootEnabled(true)
            isDeviceConnected = true
            connectDialog?.let {
                if (it.isShowing2()) {
                    connectDialog?.dismiss2()
                    ToastUtil.showDialogToast(getString(R.string.rs_text_device_connect))
                }
            }
            noticeDialog?.dismiss2()
        } else {
            viewById(R.id.iv_power).visibility = View.GONE
            viewById(R.id.iv_connect_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_connect_status).text =
                resources.getText(R.string.rs_text_device_not_connect)
            findViewById<ProgressBar>(R.id.iv_battery_progress).visibility = View.INVISIBLE

            // Read before disabling, so the notice below appears only when the button was usable
            // at the moment the connection dropped.
            val prevShootEnabled = shootButtonEnabled
            updateShootEnabled(false)

            // The field is replaced before the duplicate check, so even when the method returns
            // early, it holds a new dialog that has not been shown.
            noticeDialog = CommonNoticeDialog1(requireContext())
            // 不重复弹出断开链接提示弹框
            if (lastDisconnectDialog != null && lastDisconnectDialog!!.isShowing2() && lastDisconnectDialog?.getTitle() == getString(
                    R.string.rs_text_device_disconnected
                )
            ) return
            // The notice also needs an exception code other than 30007 and this fragment's parent
            // to be the last fragment in the activity. Its reconnect button calls watchConnect and
            // keeps the dialog open.
            if (status.exception?.code != 30007 && prevShootEnabled && activity?.supportFragmentManager?.fragments?.last() == parentFragment) {
                noticeDialog?.let {
                    it.setTitle(getString(R.string.galois_text_device_already_disconnected))?.setContent(
                        getString(
                            R.string.rs_text_device_disconnected_when_shoot_tip
                        )
                    )?.setButton(
                        getString(R.string.rs_text_galois_re_connect)
                    ) { galoisDeviceModel.watchConnect(projectDataModel.projectId) }?.setShowCloseIcon(true)?.setDismissOnConfirm(false)?.show2()
                }
            }
        }
    }

    /**
     * The popup always gets the level. The icon only shows it while the helper reports ready, and
     * then the loading spinner is hidden.
     */
    fun updateDeviceBattery(batteryLevel: Int) {
        batteryInfoDialog?.setBatteryLevel(batteryLevel)
        GaloisStatusHelper.prepareStatus.value?.let {
            if (it.ready) {
                findViewById<ProgressBar>(R.id.iv_battery_progress).visibility = View.INVISIBLE
                findViewById<BatteryView2>(R.id.iv_power).apply {
                    visibility = View.VISIBLE
                    progress = batteryLevel
                }
            }
        }
        // A level below 5 warns only while isDeviceConnected is set. For example, 4 shows the
        // dialog and clears the flag, and a later 3 shows nothing until the next connect.
        if (batteryLevel < 5) {
            if (isDeviceConnected) {
                CommonNoticeDialog1(requireContext()).setTitle(getString(R.string.galois_text_low_power_title)).setContent(getString(R.string.galois_text_low_power_content))
                    .setButton(getString(R.string.ok)) { }.setShowCloseIcon(true).show2()
                isDeviceConnected = false
            }
        }
    }

    /**
     * 刷新楼层下拉列表数据。
     */
    fun updateFloorSpinner() {
        // Rebuilds the spinner from getFloors, copying floor into floorTotal and scanSize into
        // floorIndex.
        findViewById<FloorSpinner>(R.id.view_floor).updateData(
            projectDataModel.getFloors().map { floor ->
                FloorCardModel().apply {
                    floorTotal = floor.floor
                    label = floor.floorName
                    floorIndex = floor.scanSize
                    selected = floor.selected
                }
            })
    }

    /**
     * 刷新扫描点数量，并同步生成 VR 按钮状态。
     */
    fun updateScanCount(scanList: List<ScanModel>) {
        // The count is formatted into the label. The generate-VR button is enabled at alpha 1.0
        // for one or more scans, and dimmed to 0.3 for none.
        val nextBtn = viewById(R.id.btn_generateVR)
        val count = scanList.size
        findViewById<TextView>(R.id.tv_scan_count).text =
            String.format(getText(R.string.rs_text_g_scan_size).toString(), count)
        nextBtn.apply {
            if (count > 0) {
                alpha = 1.0f
                isEnabled = true
            } else {
                alpha = 0.3f
                isEnabled = false
            }
        }
    }

    fun renderScan(
        projectId: String, scan: ScanModel, sdkParams: FloatArray
    ) {
        // The loading flag is true when the scan's download state has an ordinal at or before
        // Progress. A scan with no entry counts as Success, which gives false, and as not manually
        // redownloaded.
        val exception = galoisDeviceModel.tarDownloadResultMapLive.value?.get(scan.scanId)
        renderViewModelForFlutter.updateOrAddScan(
            DeviceType.GALOIS,
            projectDataModel.projectInfo().serverProjectId,
            projectId,
            scan,
            sdkParams,
            (exception?.state?.ordinal ?: DownloadResult.State.Success.ordinal) <= DownloadResult.State.Progress.ordinal,
            exception?.isManualRedownload ?: false,
        )
    }

    fun updatePrepareStatus(status: GaloisBasePrepareStatus?) {
        // Null or not ready: shows the initialising text, disables shooting, and swaps the battery
        // icon for the spinner.
        if (status?.ready != true) {
            findViewById<TextView>(R.id.tv_connect_status).text =
                resources.getText(R.string.rs_text_device_init)
            updateShootEnabled(false)
            findViewById<BatteryView2>(R.id.iv_power).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.iv_battery_progress).visibility = View.VISIBLE
        } else {
            viewById(R.id.iv_connect_error).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_connect_status).text =
                resources.getText(R.string.rs_text_device_connect)
            updateShootEnabled(true)
            val power = findViewById<BatteryView2>(R.id.iv_power)
            // If no level has arrived, the icon stays in its earlier state; when that state is
            // INVISIBLE, the spinner stays on even though the device is ready.
            if (galoisDeviceModel.batteryLevelLive.value != null) {
                power.visibility = View.VISIBLE
                power.progress = galoisDeviceModel.batteryLevelLive.value!!
            }
            if (findViewById<BatteryView2>(R.id.iv_power).visibility == View.VISIBLE) {
                findViewById<ProgressBar>(R.id.iv_battery_progress).visibility = View.INVISIBLE
            }
        }

    }

    var isInitialized = false



    /**
     * Added in onViewModelAvailable with the fragment as owner and removed in onDestroyView. Being
     * lazy, the same callback object is reused if the view is created again.
     */
    val backPressedCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val state = renderViewModelForFlutter.renderBlendLiveData.value ?: false
                val isCapturing = galoisDeviceModel.isShootingInProgress

                // While shooting with blend on, Back only turns blend off, and only for GALOIS
                // projects. Any other Back asks for confirmation before leaving.
                if (state && isCapturing) {
                    if (projectDataModel.deviceType == DeviceType.GALOIS) {
                        renderViewModelForFlutter.setRenderBlend(false)
                    }
                } else {
                    CommonConfirmDialog(requireContext())
                        .setTitle(getString(R.string.galois_text_wifi_recover_title))
                        .setContent(getString(R.string.galois_text_wifi_recover_tips))
                        .setOk(getString(R.string.base_sure)) {
                            // 0 is PackageManager.PERMISSION_GRANTED. Without coarse location, OK
                            // only requests the permission and the activity stays open.
                            if (ActivityCompat.checkSelfPermission(
                                    requireContext(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                ) != 0
                            ) {
                                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 0)
                            } else {
                                requireActivity().finish()
                            }
                        }
                        .setCancel(getString(R.string.base_cancel))
                        .show2()
                }
            }
        }
    }

    val mCloseupRenderList by lazy { Any() }

    /**
     * Updates the shoot tip text and returns its state: 0 while the panorama is still pending,
     * 2 when ready and no scan is selected or running, 1 otherwise.
     */
    fun shootTipState(): Int {
        // On P4 this returns 0 at once and leaves the tip text as it was.
        if (galoisDeviceModel.p4Enabled) {
            return 0
        }
        val requestId = renderViewModelForFlutter.selectPointLiveData.value ?: ""
        val isScanStarted = commonShootVModel.scanAction.value ?: false
        var needWait = false
        projectDataModel.getProjectModelLive().value?.projectId?.let { projectId ->
            galoisDeviceModel.shootResultLive.value?.scanId?.let { shootId ->
                val pano = ProjectFileManager.getPanoImage(projectId, shootId, DeviceType.GALOIS)
                // True when the latest shot's panorama or depth file is missing. It stays false
                // when the project id or the shoot result is unknown.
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

            // No selection is read as "", so state 2 needs nothing selected and no scan action
            // running.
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

    /**
     * Processing always dims the button to 0.2 and disables it. Otherwise the button follows
     * whether the project has scans, and a missing live project throws NullPointerException.
     */
    fun updateGenerateVrButton(isProcessing: Boolean) {
        if (isProcessing) {
            viewById(R.id.btn_generateVR).alpha = 0.2f
            viewById(R.id.btn_generateVR).isEnabled = false
        } else {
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
        // True if the algorithm model reports aligning, or if the last incremental align result is
        // Started.
        var isStart = baseAlgorithmModel.isAligning
        if (!isStart) {
            isStart = galoisVMGroup.alignResult.value?.algorithmState == AlgorithmState.Started
        }
        return isStart
    }

    fun checkGaloisRange(
        showAlign: Boolean,
        scanRequest: Triple<Int, Int, Float>?
    ) {
        // Returns when there is no range config. When the config's first value is true, the user's
        // check-range setting decides; otherwise the check always runs.
        val checkRangeConfig = CaptureGlobal.getCaptureRange(DeviceType.GALOIS)
        val checkConfig = checkRangeConfig?.second
            ?: return
        val isShow: Boolean?
        if (checkRangeConfig.first) {
            isShow =
                galoisShootSettingModel.getScanCheckRangeEnabled().value
        } else {
            isShow = true
        }
        if (isShow != true) {
            RsLog.logDefault(
                "checkGaloisRange 没有权限或者配置为空 isShow:" + checkRangeConfig.first + " config:" + galoisShootSettingModel.getScanCheckRangeEnabled().value
            )
            return
        }
        // Launched on the fragment's lifecycleScope, so the check is cancelled when the fragment
        // is destroyed. scanRequest is null for the guide-only call, and (position, position,
        // distance) otherwise.
        lifecycleScope.launch(Dispatchers.Main) {
            GaloisRangeCheck(scanRequest, checkConfig, this@ShootFragPort).check()
        }
    }

    fun checkPerformanceTips() {
        // Runs in a new main-thread scope that is not tied to the fragment's lifecycle, unlike
        // checkGaloisRange.
        CoroutineScope(Dispatchers.Main).launch {
            PerformanceTipsCheck(this@ShootFragPort).check()
        }
    }

    fun hideNextShootTip() {
        (findViewByIdNullable<ViewGroup>(R.id.layout_next_shoot_tip))?.visibility = View.GONE
    }

    fun enterChangeFloorByUser() {
        // The dialog opens only when the selected scan is found. The selection is cleared in every
        // case, even when no dialog opens.
        val renderId = renderViewModelForFlutter.selectPointLiveData.value
        if (renderId != null) {
            projectDataModel.findScanById(renderId)?.let { scanModel ->
                FloorChangeDialog(requireContext())
                    .setCallback(FloorChangeCallbackImpl(this))
                    .bindFloors(scanModel, projectDataModel.getFloors())
                    .show3()
            }
        }
        renderViewModelForFlutter.clearSelectedScan()
    }

    fun resetShootState() {
        // Turns off aligning in the shoot model and resets the common shoot state with 1. The
        // Boolean overload is a separate method that closes panels instead.
        shootVModel.alignEnabled = false
        commonShootVModel.resetShootState(1)
    }

    fun alignFloorsToLatest() {
        val floorHeight = projectDataModel.getCurrentFloor()
        // On floor 1000 the highest floorIndex that holds scans is selected; floors 1, 1 and 3
        // give 3. max() throws when no scan has a floorIndex.
        if (floorHeight == 1000) {
            val maxFloorIndex = projectDataModel.getScanModels()
                .groupBy { it.floorIndex }
                .keys
                .filterNotNull()
                .max()
            projectDataModel.selectFloor(maxFloorIndex)
        }

        // The align mode is copied from the shoot model before alignment is applied, so
        // applyAlignment sees it.
        floorAlignVModel.alignMode = shootVModel.changeFloorMode
        floorAlignVModel.applyAlignment(aligning = true)
    }

    fun initViews() {
        // Sets up the battery popup, the long-press shortcuts, the dimension switch and the click
        // handlers. The dimension restore waits for the switch through post.
        batteryInfoDialog = BatteryInfoDialog(requireContext()).setBatteryLevel(0)
        batteryInfoDialog?.dismissAction = ArrowResetOnDismiss(this)
        viewById(R.id.cl_connect_status).setOnLongClickListener { onProjectDirLongClick(it) }
        viewById(R.id.btn_generateVR).setOnLongClickListener { onFilesDirLongClick(it) }
        val ds = findViewById<DimensionSwitch>(R.id.view_dimension_switch)
        ds.setSwitchListener(DimensionSwitchListener(this))
        val renderSnapshot = projectDataModel.getProjectInfo().renderSnapshot
        if (renderSnapshot != null) {
            ds.post { restoreDimension(renderSnapshot, ds) }
        }
        initClickListener()
        // The default of 6 segments holds until onDeviceSoftwareChanged sets a count from the
        // device.
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setProgressArray(6)
        initPlySettingView()
        findViewByIdNullable<View>(R.id.empty_view_upper)?.setOnClickListener { onNextShootTipClick(it) }
    }

    override fun layoutRes(): Int = R.layout.galois_layout_frag_shoot

    /**
     * Only the request code is passed on, inside a main-thread coroutine; the result code and data
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CoroutineScope(Dispatchers.Main).launch {
            onNetworkScreenResult(requestCode)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the callback keeps a destroyed view from handling Back; onViewModelAvailable
        // adds it again for a new view.
        backPressedCallback.remove()
    }

    override fun onResume() {
        super.onResume()
        // Re-renders the current disconnect notice when the screen comes back to the front.
        noticeDialog?.refresh()
    }

    override fun onViewModelAvailable(view: View) {
        // With margin layout params, the root is pushed down 33 dp; other params are left
        // unchanged.
        val layoutParams = view.layoutParams
        if (layoutParams != null && layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = dpToPxInt(33)
        }
        initViews()
        // Both loading dialogs are built once and shared by several observers below, so a dismiss
        // from one flow closes them for all.
        val stopCaptureDialog = CommonLoadingDialog2(requireContext())
            .setDesc(getString(R.string.galois_text_stoping_capture))
        val loadingDialog = CommonLoadingDialog(requireContext())
        // The button starts disabled before any connection observer fires, so only a ready device
        // can enable it.
        updateShootEnabled(false)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        renderViewModelForFlutter.setRenderBlend(false)
        galoisDeviceModel.setCmosResult(
            projectDataModel.getProjectModelLive().value?.cmosInfo ?: CmosResult.DEFAULT
        )
        projectDataModel.getDeviceChange().observe(this) { onDeviceChanged(it) }
        galoisDeviceModel.connectStatusLive.observe(this) { updateConnectState(it) }
        // The device is initialised before connection watching starts, both with the current
        // project id.
        galoisDeviceModel.initDevice(projectDataModel.projectId, shootVModel.localize)
        galoisDeviceModel.watchConnect(projectDataModel.projectId)
        var notBindDialog = CommonConfirmDialog(requireContext())
            .setTitle(getString(R.string.rs_text_device_not_bind_dialog_title))
            .setLayoutId(R.layout.base_layout_dialog_common_confirm_black)
            .setContent(getString(R.string.rs_text_device_not_bind_dialog_desc))
            .setOk(getString(R.string.base_sure))
        // Each emission wraps the same notBindDialog in a new Ref, so the isShowing check in
        // onDeviceConnectResult applies to that one dialog.
        DeviceVModel.notBindDeviceLive.observe(this) { onDeviceConnectResult(Ref.ObjectRef<CommonConfirmDialog?>().apply { element = notBindDialog }, it) }
        val statusHelper = GaloisStatusHelper
        statusHelper.prepareStatus.observe(this) { onPrepareStatusChanged(it) }
        // The walking time goes to the button's animation and to the camera's scan request.
        galoisShootSettingModel.getWalkingData().observe(this) {
            findViewById<GaloisShootLottie>(R.id.iv_shoot).setSpeed(it)
            galoisDeviceModel.setWalkingSeconds(it)
        }
        galoisDeviceModel.firmwareVersionLive.observe(this) { onDeviceSoftwareChanged(it) }
        projectDataModel.showCloseupList.observe(this) { onShootTipChanged(it) }
        galoisDeviceModel.cmosResultLive.observe(this) { onCmosResult(it) }
        galoisShootVModel.taskStatusUpdate.observe(this) { onTaskStatusUpdate(it) }
        // Shot results come from both the shoot view model and the device model and go to the same
        // handler; cancellations are routed the same way below.
        galoisShootVModel.shootResult.observe(this) { onShootResultFlutter(loadingDialog, it) }
        galoisDeviceModel.shootResultLive.observe(this) { onShootResultFlutter(loadingDialog, it) }
        galoisShootVModel.shootCancel.observe(this) { onCancelShootResult(stopCaptureDialog) }
        galoisDeviceModel.cancelResultLive.observe(this) { onCancelShootResult(stopCaptureDialog) }
        galoisAlgorithmModel.deleteScanResult.observe(this) { loadingDialog.dismiss(); refreshShootView() }
        projectDataModel.getProjectModelLive().observe(this) { updateSeekBars(it) }
        projectDataModel.deleteScan.observe(this) { onPointCloudDeleted(it) }
        projectDataModel.addScan.observe(this) { onScanAdded(it) }
        projectDataModel.floorChangedScan.observe(this) { onScansChanged(null) }
        projectDataModel.getFloorModel().observe(this) { onFloorChanged(it) }
        projectDataModel.getNetCoastResult().observe(this) { onNetCostChecked(it) }
        projectDataModel.scanCloseUpUpdate.observe(this) { onCloseupsChanged(it) }
        observeInFragment(commonShootVModel.scanAction) { onProjectSyncStateChanged(it) }
        projectDataModel.getCloseupResult().observe(this) { onCloseupShootResult(it) }
        projectDataModel.changeCloseupLink.observe(this) { onCloseupClick(it) }
        baseAlgorithmModel.generatePlyResult.observe(this) { onGeneratePlyResult(loadingDialog, it) }
        // A one-second timer on the main looper, shared by both failure handlers and passed on to
        // showConfirmDialog.
        val timer = RSTimer(1000L, Looper.getMainLooper())
        galoisShootVModel.downloadFailure.observe(this) { onDownloadFailure(timer, it) }
        galoisShootVModel.shootStatusFailure.observe(this) { onShootStatusFailure(timer, it) }
        captureBaseVModel.scanZipResultLiveData.observe(this) { onDerivedDataReady(it) }
        galoisVMGroup.alignResult.observe(this) { onIncrementalAlignResult(it) }
        galoisAlgorithmModel.manualAlignResult.observe(this) { onManualAlignResult(loadingDialog, it) }
        galoisAlgorithmModel.forceChangeFloorResult.observe(this) { onForceChangeFloorResult(loadingDialog, it) }
        renderViewModelForFlutter.selectPointLiveData.observe(this) { onSelectedScanChanged(it) }
        shootVModel.shootActionLive.observe(this) { onStartShootRequest(it) }
        commonShootVModel.scanAction.observe(this) { onScanStateChanged(it) }
        renderViewModelForFlutter.renderRequestLiveData.observe(this) { onRenderRequest(it) }
        floorAlignVModel.floorAlignMode.observe(this) { onFloorAlignChanged(it) }
        initSectionVM()
        val noticeView = findViewByIdNullable<NoticeView>(R.id.view_notice)
        captureBaseVModel.noticeLiveData.observe(this) { onNoticeChanged(noticeView, it) }
        val snackBarView = findViewByIdNullable<SnackBarView>(R.id.view_snack_bar)
        snackBarView?.setViewModel(snackBarVModel)
        snackBarVModel.snackBarState.observe(this) { onAlignSnackBar(snackBarView, it) }
        snackBarVModel.snackBarVisible.observe(this) { onAlignSnackBarDismiss(snackBarView, it) }
        galoisVMGroup.changeFloorResult.observe(this) { onChangeFloorResult(it) }
        projectDataModel.getFloorNameChange().observe(this) { onFloorNameChanged(it) }
        renderViewModelForFlutter.showCloseUpLiveData.observe(viewLifecycleOwner) { onScanDetailVisibleChanged(it.first) }

        // The performance check runs only after every observer is registered.
        checkPerformanceTips()
    }

    fun showConfirmDialog(
        title: String,
        desc: String,
        textCancel: String,
        textConfirm: String,
        fileName: String,
        extStorageCallback: (String) -> Unit,
        onPrePaired: (String) -> Unit,
        timer: RSTimer
    ) {
        // The close button only dismisses. Cancel and confirm pass fileName to their callbacks,
        // and tapping outside does not close the dialog.
        RsUiCommonBottomDialog(requireContext())
            .setTitle(title)
            .setDesc(desc)
            .setDarkStyle(true)
            .setCloseButton(true) { it.dismiss3() }
            .setCancelButton(textCancel) { extStorageCallback(fileName) }
            .setConfirmButton(
                textConfirm
            ) { onPrePaired(fileName) }
            .setCanceledOnTouchOutside(false)
            .show3()
    }

    fun initClickListener() {
        viewById(R.id.cl_connect_status).setOnClickListener(this::onConnectClick)
        // The generate-VR button ends the shoot session through commonShootVModel.
        viewById(R.id.btn_generateVR).setOnClickListener { commonShootVModel.finishShoot() }
        // A tap checks the floor and the camera's storage before the shot; held to its end, the shot stops.
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setStartShootCallBack(ShootClickAction(this))
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setStopShootCallBack(ShootStopAction(this))
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setFinishShootCallBack { onFinishShoot() }
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setBeginLongPressCallBack { showShootTipTwo() }
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setCancelLongPressCallBack { hideShootTipTwo() }
        viewById(R.id.iv_tools_bg).setOnClickListener(ToolsButtonClickListener(this))
        viewById(R.id.iv_shoot_setting_bg).setOnClickListener(this::onSettingClick)
        // The settings icon opens the manual settings: walking density, auto align, the camera's Wi-Fi.
        viewById(R.id.iv_shoot_setting).setOnClickListener(ManualSettingClickListener(this))
        findViewByIdNullable<TopTextButton>(R.id.btn_change_floor)?.setOnClickListener { enterChangeFloorByUser() }
        findViewByIdNullable<TopTextButton>(R.id.btn_select_part)?.setOnClickListener { openSectionManage() }
        findViewById<FloorSpinner>(R.id.view_floor).chooseCallback = FloorChooseListener(this)
        findViewById<SectionSpinner>(R.id.view_section).chooseCallback = SectionChooseListener(this)
        findViewByIdNullable<TopTextButton>(R.id.btn_align_manual)
            ?.setOnClickListener { commonShootVModel.postAlignPanorama(true) }
        findViewByIdNullable<TopTextButton>(R.id.btn_select_beAlign)
            ?.setOnClickListener { shootVModel.postChangeBeAligned(true) }
        // The label button is wired up but starts hidden.
        findViewByIdNullable<TopTextButton>(R.id.btn_open_label_activity)?.let {
            it.visibility = View.GONE
            it.setOnClickListener(this::onPanoramaLabelClick)
        }
        findViewByIdNullable<TopTextButton>(R.id.btn_show_panorama)
            ?.setOnClickListener(this::onPanoramaClick)
        findViewByIdNullable<TopTextButton>(R.id.btn_delete_scan)
            ?.setOnClickListener {
                // The selected scan is deleted from the algorithm's data and the project (AlignFailedDeleteAction).
                renderViewModelForFlutter.selectPointLiveData.value?.let { scanId ->
                    projectDataModel.getScanById(scanId)?.let { runLoggedSafely(AlignFailedDeleteAction(this, scanId, it.floorIndex.toString())) }
                }
            }
        findViewByIdNullable<ImageView>(R.id.iv_tip)?.setOnClickListener { showNextShootTip() }
        viewById(R.id.iv_back).setOnClickListener(DigExitClickListener(this))
    }

    /**
     * Closes every open panel, dialog and guide, and exits manual or floor alignment, each only if
     * it is active. The clearScan argument is not read.
     */
    fun resetShootState(clearScan: Boolean) {
        if (commonShootVModel.shootDebugSettingShow.value == true) {
            commonShootVModel.postShootDebugSetting(false)
        }

        if (shootVModel.hasActiveDialog()) {
            shootVModel.showCloseupLink(false)
            shootVModel.showCloseup(
                false,
                FromPage.OTHER
            )
            shootVModel.postShowCloseupList(false, 1)
            renderViewModelForFlutter.setPanelVisible(false)
            renderViewModelForFlutter.renderCloseupToPoint(
                requireContext(),
                null,
                null
            )
        }

        if (commonShootVModel.showFullGuide.value == true) {
            commonShootVModel.postShowFullGuide(false)
        }

        if (shootVModel.showManualAlignLive.value == true) {
            galoisAlgorithmModel.onExitManualAlign()
        }

        if (shootVModel.showFloorAlignLive.value == true) {
            galoisAlgorithmModel.onExitFloorAlign()
        }

        if (shootVModel.showScanImportLive.value == true) {
            shootVModel.hideScanImport()
        }

        // Any PanoramaPreviewFrag is removed without an animation.
        requireActivity().supportFragmentManager.let { fm ->
            fm.findFragmentByTag("PanoramaPreviewFrag")?.let { f ->
                fm.beginTransaction().remove(f).commit()
            }
        }

        manualDialog?.takeIf { it.isShowing() }?.dismiss()
        toolsDialog?.takeIf { it.isShowing() }?.dismiss()
    }

    /**
     * The dialog gets the current floors, and its listener also holds the dialog, so the callbacks
     * can act on it.
     */
    fun openFloorManage() {
        val floorModels = projectDataModel.getFloors()
        val dialog = FloorManageDialog(
            requireContext()
        )
        dialog.setFloorModels(floorModels)
            .setFloorManageCallback(FloorManageListener(this, dialog))
            .show3()
    }

    fun onFinishShoot() {
        // The finish-text check keeps repeated calls from replaying the tip. The count comes from
        // the renderer's display data (0 when unset), and the tip fades out again after 4 s.
        if (findViewByIdNullable<TextView>(R.id.tv_shoot_tip)?.text != getString(R.string.rs_text_galois_shoot_tip_finish)) {
            findViewByIdNullable<TextView>(R.id.tv_shoot_tip)?.text =
                getString(R.string.rs_text_galois_shoot_tip_finish)
            findViewById<TextView>(R.id.tv_scan_count).text =
                String.format(getText(R.string.rs_text_g_scan_size).toString(), renderViewModelForFlutter.displayDataLiveData.value?.size ?: 0)
            playShootTipOutAnimation()
            playShootTipInAnimation("#141D37") {}
            handler.postDelayed({ playShootTipOutAnimation() }, 4000L)
        }
    }

    fun openSectionManage() {
        // Only the sections on the current floor are offered for management.
        val sectionInFloor = projectDataModel.sections.filter { it.floor == projectDataModel.currentFloor }
        SectionManageDialog(requireContext())
            .setFloorModels(sectionInFloor)
            .setFloorManageCallback(SectionManageListener(this))
            .showDialog()
    }

    /**
     * The second tip card is forced visible, then fades in, rises 10 dp and scales from 0.8 to 1,
     * all over the same 300 ms.
     */
    fun showShootTipTwo() {
        findViewById<FrameAnimationView>(R.id.fav_shoot_tip_2).playAnimationFromAssets("galois_shoot_loading_2")
        ObjectAnimator.ofFloat(
            findViewById<CardView>(R.id.cv_shoot_tip_2).apply {
                visibility = View.VISIBLE
                alpha = 1f
            },
            "alpha",
            0f,
            1f
        ).setDuration(300).apply {
            val alphaAnimator = this
            val translation = ObjectAnimator.ofFloat(
                findViewById<CardView>(R.id.cv_shoot_tip_2),
                "translationY",
                dpToPxInt(10).toFloat(),
                dpToPxInt(0).toFloat()
            ).setDuration(300)
            val scale = ObjectAnimator.ofPropertyValuesHolder(
                findViewById<CardView>(R.id.cv_shoot_tip_2), PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f)
            ).setDuration(300)
            AnimatorSet().apply {
                play(alphaAnimator).with(translation).with(scale)
                start()
            }
        }
    }

    fun hideShootTipTwo() {
        // Ignores calls within 300 ms of the last accepted call; those calls do not stop the
        // loading animation either.
        if (System.currentTimeMillis() - lastTimestamp < 300L) return
        lastTimestamp = System.currentTimeMillis()

        findViewById<FrameAnimationView>(R.id.fav_shoot_tip_2).stopAnimation()
        val card = findViewById<CardView>(R.id.cv_shoot_tip_2)
        // While shooting, a card that has not reached full alpha (still fading in) is left alone.
        // Otherwise only a visible card is animated out.
        if (galoisDeviceModel.isShootingInProgress) {
            if (card.alpha < 1f) return
        } else {
            if (card.visibility != View.VISIBLE) return
        }

        // The card stays VISIBLE at alpha 0 after this, so a later call outside shooting passes
        // the visibility check again.
        ObjectAnimator.ofFloat(
            card,
            "alpha",
            1f,
            0f
        ).setDuration(300).apply {
            val alphaAnimator = this
            val translation = ObjectAnimator.ofFloat(
                card,
                "translationY",
                dpToPxInt(0).toFloat(),
                dpToPxInt(10).toFloat()
            ).setDuration(300)
            val scale = ObjectAnimator.ofPropertyValuesHolder(
                card, PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f)
            ).setDuration(300)
            AnimatorSet().apply {
                play(alphaAnimator).with(translation).with(scale)
                start()
            }
        }
    }

    /**
     * The color is parsed with Color.parseColor, so it must be a valid color string such as
     * "#141D37". onFinish runs once the whole set ends.
     */
    fun playShootTipInAnimation(color: String, onFinish: () -> Unit) {
        val card = findViewById<CardView>(R.id.cv_shoot_tip)
        card.setCardBackgroundColor(Color.parseColor(color))
        card.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            card,
            "alpha",
            0f,
            1f
        ).setDuration(300).apply {
            val alphaAnimator = this
            val translation = ObjectAnimator.ofFloat(
                card,
                "translationY",
                dpToPxInt(10).toFloat(),
                dpToPxInt(0).toFloat()
            ).setDuration(300)
            val scale = ObjectAnimator.ofPropertyValuesHolder(
                card, PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f)
            ).setDuration(300)
            AnimatorSet().apply {
                doOnEnd { onFinish() }
                play(alphaAnimator).with(translation).with(scale)
                start()
            }
        }
    }

    fun initPlySettingView() {
        viewById(R.id.layout_ply_setting).setOnClickListener(this::onPlySettingClick)
        viewById(R.id.ic_close).setOnClickListener(this::onSavePlySettingClick)
        // The two seek bars report changes through their own listener objects; tv_reset restores
        // the defaults in resetSeekBars.
        findViewById<SeekBar>(R.id.density_seekbar).setOnSeekBarChangeListener(PointDensityListener(this))
        findViewById<SeekBar>(R.id.point_size_seekbar).setOnSeekBarChangeListener(PointSizeScaleListener(this))
        viewById(R.id.tv_reset).setOnClickListener { resetSeekBars() }
    }

    /**
     * The card is left VISIBLE at alpha 0, shifted down 10 dp and scaled to 0.8. onFinish is
     * optional.
     */
    fun playShootTipOutAnimation(onFinish: (() -> Unit)? = null) {
        val card = findViewById<CardView>(R.id.cv_shoot_tip)
        card.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            card,
            "alpha",
            1f,
            0f
        ).setDuration(300).apply {
            val alphaAnimator = this
            val translation = ObjectAnimator.ofFloat(
                card,
                "translationY",
                dpToPxInt(0).toFloat(),
                dpToPxInt(10).toFloat()
            ).setDuration(300)
            val scale = ObjectAnimator.ofPropertyValuesHolder(
                card, PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f)
            ).setDuration(300)
            AnimatorSet().apply {
                doOnEnd { onFinish?.invoke() }
                play(alphaAnimator).with(translation).with(scale)
                start()
            }
        }
    }

    /**
     * Both bars follow the project's stored values each time the live project changes.
     */
    fun updateSeekBars(projectInfo: ProjectModel) {

        val densitySeekBar = findViewById<SeekBar>(R.id.density_seekbar)
        densitySeekBar.progress = projectInfo.pointDensity

        val pointSizeSeekBar = findViewById<SeekBar>(R.id.point_size_seekbar)
        pointSizeSeekBar.progress = projectInfo.pointSizeScale
    }

    lateinit var galoisDeviceModelLazy: Lazy<*>
    lateinit var captureBaseVModel2: Lazy<*>
    lateinit var digVModel2: Lazy<*>





    // Empty handler so taps on the settings panel are consumed
    fun onPlySettingClick(v: View) {

    }

    /** Starts a Galois shot for the current project (the shoot button, a shoot request). */
    fun startShoot() {
        galoisDeviceModel.startShoot(projectDataModel.projectId)
    }

    /** Refreshes the scan count and the controls from the project's current scans. */
    private fun refreshShootView() {
        updateScanCount(projectDataModel.getScanModels())
        updateControlsEnabled()
    }

    /**
     * Refreshes the label from the project's scans and returns their count, so the guide handlers
     * can test for zero.
     */
    private fun refreshScanCount(): Int {
        val scans = projectDataModel.getScanModels()
        updateScanCount(scans)
        return scans.size
    }

    private fun onDeviceDisconnected() {
        updateShootEnabled(false)
    }

    private fun showGuide() {
        if (sectionGuideDialog == null) {
            sectionGuideDialog = SectionGuideDialog(requireContext())
        }
        // The guide is anchored directly below the section spinner, with no offset.
        sectionGuideDialog?.showBelow(viewById(R.id.view_section), 0)
    }

    private fun hideGuide() {
        sectionGuideDialog?.dismiss()
    }

    /** The view mode follows the floor: the controls are refreshed for it. */
    private fun updateViewMode(force: Boolean) {
        updateControlsEnabled()
    }

    /** The traffic-cost result: the project's traffic upload is checked for it. */
    private fun showNetCostDialog() {
        lifecycleScope.launch { checkTrafficUpload(projectDataModel.projectModel) }
    }


    private fun connectDevice() {
        // Used as the connect action of the failure dialogs; the field then refers to the new
        // dialog.
        connectDialog = GaloisShootConnectDialog(requireContext())
        connectDialog?.show2()
    }

    private fun updateState(state: Int) {
        updateControlsEnabled()
    }

    /** A cancelled shot: the stopping dialog closes and the shoot button is ready again. */
    private fun onCancelShootResult(stopCaptureDialog: CommonLoadingDialog2) {
        stopCaptureDialog.dismiss()
        // The shoot button is reset to match whether the device is still connected.
        findViewById<GaloisShootLottie>(R.id.iv_shoot).reset(galoisDeviceModel.isConnected)
        updateControlsEnabled()
    }

    /**
     * Only an explicit true shows the section spinner; null and false both remove it.
     */
    private fun updateSectionEnabled(enable: Boolean?) {
        findViewById<View>(R.id.view_section).visibility = if (enable == true) View.VISIBLE else View.GONE
    }

    private fun onSectionSelected() {
        findViewById<SectionSpinner>(R.id.view_section).updateData(projectDataModel.getSections())
    }


    /**
     * Private extension functions, called from instance code as if they were members of
     * ShootFragPort.
     */
    companion object {
        /**
         * Restores density 100 and point size 50. SeekBar reports these programmatic changes to
         * its listeners with fromUser false.
         */
        private fun ShootFragPort.resetSeekBars() {
            findViewById<SeekBar>(R.id.density_seekbar).progress = 100
            findViewById<SeekBar>(R.id.point_size_seekbar).progress = 50
        }

        /**
         * Drives the shoot button and tips through each stage of a shot: start, progress, done and
         * failure.
         */
        private fun ShootFragPort.onShootResultFlutter(
            loadingDialog: CommonLoadingDialog,
            result: ShootResult
        ) {
            RsLog.logDevice("shootResultFlutter $result")
            when (result.stage) {
                ShootResult.Stage.STARTED -> {
                    snackBarVModel.dismissForce()
                    findViewByIdNullable<TextView>(R.id.tv_shoot_tip)?.text = getString(R.string.rs_text_galois_shoot_tip_shotting)
                    findViewByIdNullable<TextView>(R.id.tv_scan_count)?.text = getString(R.string.rs_text_galois_shoot_tip_long_press_to_stop)

                    hideNextShootTip()
                    findViewById<CardView>(R.id.cv_shoot_tip).setCardBackgroundColor(Color.parseColor("#141D37"))
                    // The device's Wi-Fi name is recorded against the new scan id when the shot
                    // starts.
                    projectDataModel.saveScanDevice(result.scanId, galoisDeviceModel.deviceWifiName)
                    // Progress arrives as a percentage; for example, 40 becomes 0.4 for the
                    // animation.
                    val progress = result.progress.toFloat() / 100
                    findViewById<GaloisShootLottie>(R.id.iv_shoot).run {
                        playStartAnimation()
                        updateProgress(progress)
                    }

                    updateControlsEnabled()
                    updateGenerateVrButton(true)
                }
                ShootResult.Stage.SHOOTING -> {
                    updateControlsEnabled()
                    updateGenerateVrButton(true)
                    findViewById<GaloisShootLottie>(R.id.iv_shoot).updateProgress(result.progress.toFloat() / 100)

                }
                ShootResult.Stage.SHOOTING_DONE -> {
                    findViewById<GaloisShootLottie>(R.id.iv_shoot).reset(true)
                    // A finished shot resets the button before the finish tip is shown.
                    onFinishShoot()
                }
                ShootResult.Stage.FAILED -> {
                    // 拍摄失败
                    if (result.exception?.code != 400038 && result.exception?.code != 400037) {
                        galoisShootVModel.notifyIgnoreScan(result.scanId)
                    }
                    renderViewModelForFlutter.clearSelectedScan()
                    updateControlsEnabled()
                    updateGenerateVrButton(false)

                    findViewById<GaloisShootLottie>(R.id.iv_shoot).reset(galoisDeviceModel.connectStatusLive.value?.connected ?: false)
                    // The count label is rebuilt from the size of changeSectionLiveData, cast to a
                    // PointCloudObject list, or 0 when unset.
                    findViewById<TextView>(R.id.tv_scan_count).text = String.format(
                        getText(R.string.rs_text_g_scan_size).toString(),
                        ((renderViewModelForFlutter.changeSectionLiveData.value as List<PointCloudObject>?)?.size ?: 0)
                    )

                    // A new dialog for each failure. updateConnectState reads it afterwards to
                    // avoid stacking a disconnect notice on top.
                    lastDisconnectDialog = CommonNoticeDialog1(requireContext())
                    when (result.exception?.code) {
                        400010 -> {
                            // 拍摄取消，不做拍摄失败提醒
                            RsLog.logDefault("拍摄取消，不做拍摄失败提醒")
                        }
                        400037 -> {
                            // 重复拍摄提醒
                            lastDisconnectDialog?.setShowCloseIcon(true)?.setTitle(getString(R.string.galois_text_exception_to_shoot_fail))
                                ?.setContent(getString(R.string.rs_text_tip_shoot_scan_repeat))
                                ?.setButton(getString(R.string.already_know)) { }
                                ?.setDismissOnConfirm(true)?.show2()
                        }
                        400038 -> {
                            // 切层提醒
                            ToastUtil.showShortMessage(getString(R.string.rs_text_shoot_tip_change_floor))
                        }
                        else -> {
                            // Galois codes take the camera-error or shoot-fail title from
                            // GaloisError. The content is its message or, failing that, the
                            // formatted code; the know-more link appears only when the help string
                            // is non-empty, and a tap on it only logs.
                            if (GaloisError.isGaloisErrorCode(result.exception?.code)) {
                                // 知识库跳转
                                val host = CaptureGlobal.getStringValue("pantilesdk_automatic_splicing_help")
                                lastDisconnectDialog?.setShowCloseIcon(true)?.setTitle(
                                    if (GaloisError.isCameraErrorCode(result.exception?.code)) {
                                        getString(R.string.galois_text_exception_to_camera_error)
                                    } else {
                                        getString(R.string.galois_text_exception_to_shoot_fail)
                                    }
                                )?.setContent(
                                    GaloisError.getErrorMsg(result.exception?.code)
                                        ?: String.format(getString(R.string.galois_text_exception_to_shoot_fail_content), result.exception?.code)
                                )?.setKnowMore(host.isNullOrEmpty().not(), {
                                    RsLog.logDevice("setKnowMore 点击了重新拍摄提示弹窗，传VIN信息：")
                                })?.setButton(getString(R.string.already_know)) { }
                                    ?.setDismissOnConfirm(true)?.show2()
                            } else {
                                // galois error code 不管什么错误都给用户提示-只给出默认提示
                                lastDisconnectDialog?.setShowCloseIcon(true)?.setTitle(getString(R.string.galois_text_exception_to_shoot_fail))
                                    ?.setContent(String.format(getString(R.string.galois_text_exception_to_shoot_fail_content), result.exception?.code))
                                    ?.setButton(getString(R.string.already_know)) { }
                                    ?.setDismissOnConfirm(true)?.show2()
                            }
                        }
                    }
                    // The button ends in the reset(true) state, whatever the connection check
                    // above gave.
                    findViewById<GaloisShootLottie>(R.id.iv_shoot).reset(true)
                    loadingDialog.dismiss2()
                    // The shared loading dialog closes and the shoot tip card is removed from the
                    // layout.
                    findViewByIdNullable<ViewGroup>(R.id.cv_shoot_tip)?.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }
}
