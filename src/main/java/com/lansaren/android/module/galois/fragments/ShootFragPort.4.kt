package com.lansaren.android.module.galois.fragments

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lansaren.android.activity.PanoramaLabelActivity
import com.lansaren.android.capture.base.view.NoticeView
import com.lansaren.android.capture.base.view.SnackBarView
import com.lansaren.android.capture.base.view.TipView
import com.lansaren.android.device.CmosResult
import com.lansaren.android.device.DeviceChangeResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.BatteryInfoDialog
import com.lansaren.android.module.galois.views.CommonBottomDialogDark
import com.lansaren.android.module.galois.views.GaloisShootConnectDialog
import com.lansaren.android.module.galois.views.SectionGuideDialog
import com.lansaren.android.module.galois.views.VideoTipDialog
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog
import com.lansaren.android.ui.model.FloorCardModel
import com.lansaren.android.ui.view.FloorSpinner
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.DimensionSwitch
import com.lansaren.android.widget.CommonNoticeDialog1
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.GaloisStatusHelper
import com.ellario.android.viewmodel.SnackBarVModel
import com.ellario.android.viewmodel.TaskStatusUpdateData
import com.ellario.android.viewmodel.model.ChangeFloorResult
import com.ellario.android.viewmodel.model.FloorNameChangeData

class ShootFragPort : BaseFragment() {

    private var batteryInfoDialog: BatteryInfoDialog? = null
    private var sectionGuideDialog: SectionGuideDialog? = null
    private var connectDialog: GaloisShootConnectDialog? = null
    private var noticeDialog: CommonNoticeDialog1? = null
    private var isNavigation = false
    private val logTag: String? = ShootFragPort::class.simpleName
    private var currentProjectId: String = ""
    private var currentProjectName: String = ""
    private var importPath: String = ""
    private val handler = Handler(Looper.getMainLooper())
    private var isShootEnabled = false

    fun onRenderRequest(request: RenderRequest) {
        val number = request.dimension
        if (number != null) {
            // Any dimension other than 2 forces the 3D view, and a null dimension leaves the
            // switch unchanged.
            if (number.toInt() == 2) {
                val ds = findViewByIdNullable(R.id.view_dimension_switch) as DimensionSwitch?
                ds?.setDimensionForce(2)
            } else {
                val ds = findViewByIdNullable(R.id.view_dimension_switch) as DimensionSwitch?
                ds?.setDimensionForce(3)
            }
        }
    }

    fun onFloorAlignChanged(aligning: Boolean) {
        // Group alignment is reset both when alignment starts and when it ends.
        renderViewModelForFlutter.resetGroupAlign()
        if (aligning) {
            floorAlignVModel.setAlignEnabled(renderViewModelForFlutter.alignEnabledLive().value ?: false)
            shootVModel.setFloorAligning(true)
            floorAlignVModel.setAlignedValue(projectDataModel.currentFloorIndex())
        } else {
            // When leaving alignment, the render is limited to the current floor alone, with
            // height 0 if that floor has none recorded.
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
        // A null or empty scan id does not start a user floor change.
        if (!scanId.isNullOrEmpty()) {
            enterChangeFloorByUser()
        }
    }

    fun onNoticeChanged(view: NoticeView?, model: CaptureBaseVModel.NoticeModel?) {
        // A missing or empty notice hides the view rather than showing a blank notice.
        if (model != null && !model.noticeString.isNullOrEmpty()) {
            // The click handler asks for a re-render with the same model and returns true.
            view?.showNotice(model.noticeString, model.helpString) {
                commonShootVModel.requestReRender(model)
                true
            }
            return
        }
        view?.hide()
    }

    fun onLidarError(error: Boolean) {
        if (error) {
            // The capture tip is dismissed even when the error dialog is already up, so the two
            // never show together.
            GaloisStatusHelper.dismissCapTip()
            // This check keeps repeated error reports from stacking several dialogs.
            if (!VideoTipDialog.isShowing) {
                val dialog = VideoTipDialog(requireContext())
                dialog.setTitle(getString(R.string.rs_text_title_galois_lidar_error))
                dialog.setDesc(getString(R.string.rs_text_desc_galois_lidar_error_desc))
                dialog.setOkText(getString(R.string.rs_text_known))
                dialog.show2()
            }
        }
    }

    fun onAlignSnackBar(view: SnackBarView?, model: SnackBarVModel.SnackBarStateModel?) {
        view?.updateVisibility(true)
    }

    fun onAlignSnackBarDismiss(view: SnackBarView?, dismiss: Boolean?) {
        // A null value is ignored; any non-null value, including false, hides the bar.
        if (dismiss == null) return
        view?.updateVisibility(false)
    }

    fun onChangeFloorResult(result: ChangeFloorResult) {
        when (result.state) {
            ChangeFloorResult.State.SUCCESS -> {
                if (galoisShootSettingModel.isCaptureEnabled()) {
                    // With no tip view in the layout, the success result is dropped with no toast
                    // either.
                    val view = findViewByIdNullable(R.id.view_tip) as TipView? ?: return
                    view.visibility = View.VISIBLE
                    galoisDigVModel.selectScan(result.scanId)
                    // If the scan id is not in the scan list, index stays -1 and the title shows
                    // 0.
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
                            // Dismissing the tip moves the view to the scan's target floor.
                            captureBaseVModel.moveToTargetFloor(result.scanId)
                        }
                        .setDescription(getString(R.string.rs_text_change_floor_tip_desc)) {
                            digVModel.exitDig()
                            view.visibility = View.GONE
                            // The floor picker opens only when at least one scan is still selected
                            // after exiting dig mode.
                            if (!galoisDigVModel.selectedScans().value.isNullOrEmpty()) {
                                digVModel.enterSelectFloor(result.scans)
                            }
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

    fun onDeviceStatusChanged(status: Boolean) {
        // A ready status alone is not enough; the device must also be connected.
        if (status && galoisDeviceModel.isConnected()) {
            onDeviceReady()
        }
    }

    fun onStateChanged(state: Int) {
        updateState(state)
    }

    fun onConnectClick(view: View) {
        // Connected shows battery info, a connected port opens the connect dialog, and otherwise
        // the system Wi-Fi settings open.
        if (galoisDeviceModel.isConnected()) {
            toggleBatteryInfo()
        } else if (shootVModel.isPortConnected()) {
            connectDialog = GaloisShootConnectDialog(requireContext())
            connectDialog?.setConnectCallback { }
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

    fun onSettingClick(view: View) {
        shootVModel.setSettingsOpen(true)
    }

    fun onPanoramaLabelClick(view: View) {
        val intent = Intent(context, PanoramaLabelActivity::class.java)
        // If any of scan id, project id or panorama file is missing, nothing is launched.
        val scanId = renderViewModelForFlutter.selectedScanLive().value ?: return
        val projectId = projectDataModel.projectLive().value?.projectId ?: return
        val file = ProjectFileManager.getPanoImage(projectId, scanId, DeviceType.GALOIS) ?: return
        intent.putExtra("projectId", projectDataModel.projectId())
        intent.putExtra("scanId", scanId)
        intent.putExtra("panoramaPath", file.absolutePath)
        startActivity(intent)
    }

    fun checkFinishTip() {
        // getString needs an attached fragment, so a detached call returns early.
        if (!isAdded) return
        val view = findViewByIdNullable(R.id.tv_shoot_tip) as TextView?
        if (view?.text == getString(R.string.rs_text_galois_shoot_tip_finish)) {
            showFinishTip { startShoot() }
        }
    }

    fun onPanoramaClick(view: View) {
        showPanoramaDialog(renderViewModelForFlutter.selectedScanLive().value)
    }

    fun onDeviceChanged(result: DeviceChangeResult) {
        // Device change results are acted on only when the port is not connected.
        if (!shootVModel.isPortConnected()) {
            if (result.changed) {
                CommonBottomDialogDark(requireContext())
                    .setTitle(getString(R.string.galois_no_bind_device_tip_title))
                    .setDesc(
                        String.format(
                            resources.getText(R.string.galois_no_bind_device_tip_desc).toString(),
                            result.bindDevice?.deviceId
                        )
                    )
                    .setLeftButton(getString(R.string.galois_no_bind_device_tip_ok)) {}
                    .setRightButton(getString(R.string.galois_no_bind_device_tip_change)) {
                        NetWorkUtil.openWifiSetting(requireContext())
                    }
                    .show2()
                // Shooting stays disabled until a later result reports no change.
                updateShootEnabled(false)
            } else {
                // Re-enabling still passes through every check in updateShootEnabled.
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

    fun onCmosResult(result: CmosResult) {
        // With no project loaded the assignment is skipped, but the project is still saved.
        projectDataModel.projectLive().value?.cmosInfo = result
        projectDataModel.saveProject("更新cmos信息")
    }

    fun onSavePlySettingClick(view: View) {
        viewById(R.id.layout_ply_setting).visibility = View.GONE
        projectDataModel.saveProject("保存点云设置")
    }

    fun onTaskStatusUpdate(data: TaskStatusUpdateData) {
        // Both waiting and running tasks count as pending work.
        val taskCount = galoisShootVModel.waitingTaskCount() + galoisShootVModel.runningTaskCount()
        if (taskCount > 0) {
            // The visibility is set only when it is not already true, avoiding a repeat post of
            // the same value.
            if (galoisShootGuideVModel.processTipVisible().value != true) {
                galoisShootGuideVModel.setProcessTipVisible(true)
            }
            // A single task uses its own string; more tasks use the counted form, e.g. 3 gives the
            // text with 3.
            val tip = if (taskCount == 1) {
                getString(R.string.rs_text_tip_scan_wait_to_generate)
            } else {
                getString(R.string.rs_text_tip_count_scan_wait_generate, taskCount)
            }
            (findViewById(R.id.tv_process_shoot_tip) as TextView).text = tip
        } else {
            galoisShootGuideVModel.setProcessTipVisible(false)
        }
        updateGenerateVrButton(taskCount > 0)
    }

    // The shoot button is only enabled when no device change is pending, the current
    // section allows shooting and the connected device reports it is ready
    fun updateShootEnabled(enabled: Boolean) {
        // Each early return below leaves the button in its previous state rather than disabling
        // it.
        if (enabled) {
            if (!shootVModel.isPortConnected()) {
                val result = projectDataModel.deviceChangeResult().value
                // A pending device change blocks enabling only while the port is not connected.
                if (result != null && result.changed) {
                    return
                }
            }
            if (sectionVModel.isSectionEnabled()) {
                val model = sectionVModel.currentSection().value
                // Section 1000 never enables shooting while sections are on.
                if (model != null && model.section == 1000) {
                    return
                }
            }
            if (!galoisDeviceModel.isConnected()) {
                return
            }
            val status = GaloisStatusHelper.prepareStatus().value
            // A null or not-ready prepare status also leaves the button unchanged.
            if (status != null && status.ready) {
                isShootEnabled = true
                val view = viewById(R.id.iv_shoot)
                view.alpha = 1.0f
                view.isClickable = true
            }
        } else {
            isShootEnabled = false
            val view = viewById(R.id.iv_shoot)
            // A disabled button is dimmed to 30% and stops taking clicks.
            view.alpha = 0.3f
            view.isClickable = false
        }
    }
}
