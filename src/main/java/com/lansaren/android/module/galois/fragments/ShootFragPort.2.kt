package com.lansaren.android.module.galois.fragments

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.GeneratePlyResult
import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.isVersionAtLeast
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CheckNetCoastResult
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.CloseupShootResult
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.FromPage
import com.lansaren.android.model.RenderSnapshot
import com.lansaren.android.model.StateResult
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.BatteryInfoDialog
import com.lansaren.android.module.galois.dialogs.ManualBottomDialog
import com.lansaren.android.module.galois.dialogs.ToolsDialog
import com.lansaren.android.module.galois.views.CommonTipBottomDialog
import com.lansaren.android.module.galois.views.GaloisShootLottie
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.module.galois.vm.TarTransferTipVModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.RSTimer
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.DimensionSwitch
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.CommonNoticeDialog1
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.ellario.android.viewmodel.DownloadFailureData
import com.ellario.android.viewmodel.ExtUtilsVModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.GaloisDigVModel
import com.ellario.android.viewmodel.GaloisShootGuideVModel
import com.ellario.android.viewmodel.GaloisShootSettingModel
import com.ellario.android.viewmodel.GaloisShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.ProjectUploadVModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.ellario.android.viewmodel.SectionVModel
import com.ellario.android.viewmodel.SnackBarVModel
import java.io.File
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * 竖屏拍摄界面
 *
 */
class ShootFragPort : BaseFragment() {

    private var batteryInfoDialog: BatteryInfoDialog? = null

    private var noticeDialog: CommonNoticeDialog1? = null

    private var isDeviceConnected: Boolean = false

    private var toolsDialog: ToolsDialog? = null

    private var manualDialog: ManualBottomDialog? = null

    private val extUtilsVModel: ExtUtilsVModel by viewModels()
    private val galoisDeviceModel: GaloisDeviceModel by activityViewModels()
    private val galoisDigVModel: GaloisDigVModel by activityViewModels()
    private val galoisShootSettingModel: GaloisShootSettingModel by activityViewModels()
    private val projectDataModel: ProjectDataModel by activityViewModels()
    private val snackBarVModel: SnackBarVModel by activityViewModels()
    private val galoisShootVModel: GaloisShootVModel by activityViewModels()
    private val renderViewModel: RenderViewModelForFlutter by activityViewModels()
    private val sectionVModel: SectionVModel by activityViewModels()
    private val galoisShootGuideVModel: GaloisShootGuideVModel by activityViewModels()
    private val shootVModel: ShootVModel by activityViewModels()

    private val pendingProjectId: String? = null

    private lateinit var currentProjectId: String

    private val tarTransferTipVModel: TarTransferTipVModel by activityViewModels()

    private var lastTimestamp: Long = 0

    /**
     * Sets the shoot button's progress segments from the shoot config. Devices other than P4 only
     * get them when auto3d_scan is at version 0.1.114 or later. Otherwise, or with a null list,
     * the button keeps its current segments.
     */
    private fun onDeviceSoftwareChanged(list: List<RsDeviceSoftware>?) {
        val isP4 = galoisDeviceModel.isP4()
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setIsP4(isP4)
        if (isP4) {
            // P4 设备从点云密度配置中读取拍摄次数
            val density = galoisDeviceModel.getShootConfig().getDensityParams()["pointCloudDensity"] as? JSONObject
            // optInt gives 0 for a missing NrShoots key, so the fallback of 5 applies only when
            // pointCloudDensity is absent or not a JSONObject.
            val nrShoots = density?.optInt("NrShoots") ?: 5
            findViewById<GaloisShootLottie>(R.id.iv_shoot).setProgressArray(nrShoots)
        } else if (list != null) {
            val software = list.firstOrNull { it.name == "auto3d_scan" } ?: return
            val version = software.version
            if (version == null || !version.isVersionAtLeast("0.1.114")) {
                return
            }
            // The safe cast means a nr_shoots value stored as a Long or a String also falls back
            // to 5.
            val nrShoots = galoisDeviceModel.getShootConfig().getShootParams()["nr_shoots"] as? Int
            findViewById<GaloisShootLottie>(R.id.iv_shoot).setProgressArray(nrShoots ?: 5)
        }
    }

    /**
     * Needs a loaded project, since a null project value throws here. The tar download for the
     * deleted scan is cancelled only after the views are refreshed.
     */
    private fun onPointCloudDeleted(scanId: String) {
        refreshShootView()
        updateFloorInfo()
        updateScanList(projectDataModel.projectLiveData.value!!.scanModels)
        RsLog.info("\u5220\u9664\u70b9\u4e91\uff0c\u8981\u5c1d\u8bd5\u53d6\u6d88\u4e0b\u8f7dtar")
        galoisDeviceModel.cancelTarDownload(scanId)
    }

    private fun onDeviceConnectionChanged(connected: Boolean) {
        if (!connected) {
            onDeviceDisconnected()
        }
    }

    private fun onScanAdded(scanId: String) {
        refreshShootView()
        updateFloorInfo()
        updateScanList(projectDataModel.projectLiveData.value!!.scanModels)
        // isNew is cleared before saving so the saved project carries the change, and the device
        // sync then sees the updated project.
        projectDataModel.projectLiveData.value?.isNew = false
        projectDataModel.saveProject("\u66f4\u65b0\u9879\u76eeisNew\u4fe1\u606f")
        galoisDeviceModel.syncProjectState()
    }

    /**
     * Uploads a derived zip only when the project allows traffic upload and the result is SUCCESS
     * with data. Any other result is ignored.
     */
    private fun onDerivedDataReady(result: StateResult<String>?) {
        val project = projectDataModel.projectLiveData.value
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
                // For data "abc" the file is <project dir>/derived/abc.zip, with the project dir
                // found through the mapped id. If that dir cannot be resolved, nothing is
                // uploaded.
                val absolutePath = ProjectFileManager.getProjectDir(
                    ProjectDataManager.getMappedProjectId(serverProjectId)
                )?.absolutePath
                if (absolutePath != null) {
                    ProjectUploadVModel.uploadDerivedFile(
                        serverProjectId,
                        result.data!!,
                        File(absolutePath + "/derived/" + result.data + ".zip")
                    )
                }
            } else {
                // With no server project id yet, the upload is queued under the local project id
                // instead.
                runLoggedSafely {
                    ProjectUploadVModel.addPendingUpload(projectDataModel.getProjectId(), result.data!!)
                }
            }
        }
    }

    private fun onScansChanged(list: List<Any?>?) {
        refreshShootView()
    }

    private fun onShootGuideVisibleChanged(visible: Boolean) {
        // The count is refreshed first so the zero-scan check uses the current value. The guide
        // shows only with auto shoot on or before the first scan.
        val count = refreshScanCount()
        if (visible) {
            if (galoisShootSettingModel.isAutoShootEnabled() || count == 0) {
                showGuide()
            }
        } else {
            hideGuide()
        }
    }

    private fun onCloseupsChanged(list: List<Any?>?) {
        refreshShootView()
    }

    private fun onShootGuideSettingChanged(visible: Boolean) {
        // Same rule as the visibility change: auto shoot on or no scans yet.
        val count = refreshScanCount()
        if (visible) {
            if (galoisShootSettingModel.isAutoShootEnabled() || count == 0) {
                showGuide()
            }
        } else {
            hideGuide()
        }
    }

    private fun onFloorChanged(floor: FloorModel) {
        refreshShootView()
        updateFloorInfo()
        // Floor 1000 gets a 3D all-floors view without top view. The dimension switch becomes
        // INVISIBLE, so it keeps its layout space while section goes GONE.
        if (floor.floor == 1000) {
            renderViewModel.sendRenderRequest(
                RenderRequest(dimension = 3, showAllFloors = true, topView = false)
            )
            viewById<View>(R.id.view_section).visibility = View.GONE
            viewById<View>(R.id.view_dimension_switch).visibility = View.INVISIBLE
            updateViewMode(true)
        } else {
            // Section is shown again only when it is enabled.
            if (sectionVModel.isSectionEnabled()) {
                viewById<View>(R.id.view_section).visibility = View.VISIBLE
            }
            viewById<View>(R.id.view_dimension_switch).visibility = View.VISIBLE
            updateViewMode(true)
        }
    }

    private fun onScanCountChanged(scanId: String) {
        refreshScanCount()
    }

    /**
     * The dialog is shared through the ref, so the element must be set before a non-null result
     * arrives. It is shown and the binding checked only when it is not already showing, so
     * repeated results do not stack it.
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
            DeviceVModel.checkDeviceBind()
        }
    }

    private fun onScanStateChanged(state: Boolean) {
        refreshScanCount()
    }

    private fun onNetCostChecked(result: CheckNetCoastResult) {
        runLoggedSafely {
            showNetCostDialog()
        }
    }

    private fun onProjectDirLongClick(view: View): Boolean {
        // A missing data dir passes an empty path to the export.
        val path = ProjectFileManager.getProjectDataDir(projectDataModel.getProjectId())?.absolutePath ?: ""
        extUtilsVModel.exportDirectory(path)
        // Returning true consumes the long click.
        return true
    }

    private fun onShootTipChanged(triple: Triple<Boolean, Int, String>) {
        // A false flag leaves any visible tip as it is. It does not hide it.
        if (triple.first) {
            shootVModel.showTip(true, triple.second, triple.third)
        }
    }

    private fun onFilesDirLongClick(view: View): Boolean {
        extUtilsVModel.exportDirectory(requireContext().filesDir.absolutePath)
        return true
    }

    private fun onProjectSyncStateChanged(syncing: Boolean) {
        // The project is reloaded only once syncing has finished.
        if (!syncing) {
            refreshShootView()
            projectDataModel.reloadProject()
        }
    }

    private fun restoreDimension(renderSnapshot: RenderSnapshot, ds: DimensionSwitch) {
        // For floor 1000 a 3D request is sent first. The dimension check below still sends the
        // final request, so dimension 2 ends in top view.
        if (renderSnapshot.floor == 1000) {
            ds.setDimensionForce(3)
            renderViewModel.sendRenderRequest(RenderRequest(topView = false))
        }
        if (renderSnapshot.dimension == 2) {
            ds.setDimensionForce(2)
            renderViewModel.sendRenderRequest(RenderRequest(topView = true))
        } else {
            ds.setDimensionForce(3)
            renderViewModel.sendRenderRequest(RenderRequest(topView = false))
        }
    }

    private fun onCloseupShootResult(result: CloseupShootResult?) {
        // A null result reloads the render and refreshes the shoot view.
        if (result == null) {
            renderViewModel.reloadRender(requireContext(), null, null)
            refreshShootView()
        } else {
            // Results that come from FromPage.POINT are left to that page.
            if (result.fromPage == FromPage.POINT) {
                return
            }
            // With no scans processing, the closeup is added and persisted at once. Otherwise the
            // dialog is opened with the model instead.
            if (projectDataModel.getProcessingScans().isEmpty()) {
                ToastUtil.show(getString(R.string.rs_text_closeup_added))
                projectDataModel.addCloseup(result.closeupModel)
                projectDataModel.persistProject()
                return
            }
            shootVModel.showCloseupDialog(true, true, result.closeupModel)
        }
    }

    private fun onNextShootTipClick(view: View) {
        findViewByIdNullable<View>(R.id.empty_view_upper)?.visibility = View.GONE
        findViewByIdNullable<ViewGroup>(R.id.layout_next_shoot_tip)?.visibility = View.GONE
    }

    private fun onCloseupClick(model: CloseupModel) {
        shootVModel.showCloseupDialog(true, false, model)
    }

    private fun onGeneratePlyResult(loadingDialog: CommonLoadingDialog, result: GeneratePlyResult) {
        // Both end states close the loading dialog, clear the generating flag and re-enable
        // shooting. Any other state keeps the dialog up.
        when (result.state) {
            AlgorithmState.Failed -> {
                loadingDialog.dismiss()
                galoisShootGuideVModel.setPlyGenerating(false)
                findViewById<GaloisShootLottie>(R.id.iv_shoot).setShootEnabled(true)
            }
            AlgorithmState.Success -> {
                loadingDialog.dismiss()
                galoisShootGuideVModel.setPlyGenerating(false)
                findViewById<GaloisShootLottie>(R.id.iv_shoot).setShootEnabled(true)
            }
            else -> {
            }
        }
    }

    private fun onDownloadFailure(checkDeviceConnectTimer: RSTimer, data: DownloadFailureData) {
        // Loading is dismissed before any failure dialog, whatever the code.
        renderViewModel.dismissLoading()
        // Code 400039 offers to cancel the tar download for the task or to connect the device.
        if (data.code == 400039) {
            val taskId = data.taskId
            val title = getString(R.string.rs_text_shoot_data_sync_fail2)
            val content = String.format(
                getString(com.ellario.android.viewmodel.R.string.rs_text_content_shoot_data_sync_fail2),
                data.deviceSn
            )
            val cancelText = getString(R.string.rs_text_cancel_device_import_task)
            val confirmText = getString(R.string.rs_text_to_connect)
            showDeviceSyncFailDialog(
                title, content, cancelText, confirmText, taskId,
                { galoisDeviceModel.cancelTarDownload(it) },
                { connectDevice() },
                checkDeviceConnectTimer
            )
        } else if (data.code == 400002) {
            val title = getString(R.string.rs_text_device_disconnected)
            val content = getString(R.string.rs_text_desc_dialog_device_disconnect_when_generate_scan)
            val confirmText = getString(R.string.rs_text_to_connect)
            // Code 400002 passes an empty cancel text and a no-op cancel action, so connecting is
            // the only action.
            showDeviceSyncFailDialog(
                title, content, "", confirmText, data.taskId,
                { },
                { connectDevice() },
                checkDeviceConnectTimer
            )
        } else if (galoisShootVModel.isImportTask(data.taskId)) {
            CommonTipBottomDialog(requireContext())
                .setTitle(getString(R.string.rs_text_dialog_title_error_download_import))
                .setDesc(getString(R.string.rs_text_dialog_desc_error_download_import))
                .setPositiveButton(getString(R.string.rs_text_re_import)) {
                    galoisShootVModel.retryImport(data)
                }
                .setNegativeButton(getString(R.string.rs_text_skip)) {
                    galoisShootVModel.skipImport(data)
                }
                .show()
        } else {
            CommonTipBottomDialog(requireContext())
                .setTitle(getString(R.string.rs_test_point_data_transfer_failed_title))
                .setDesc(getString(R.string.rs_test_point_data_transfer_failed_des))
                .setPositiveButton(getString(R.string.rs_text_tetry)) {
                    galoisDeviceModel.retryDownload(data)
                }
                .setNegativeButton(getString(R.string.rs_text_rescan)) {
                    galoisDeviceModel.discardScan(data)
                }
                .show()
        }
    }
}
