package com.lansaren.android.module.galois.fragments

import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.device.DownloadResult
import com.lansaren.android.device.GaloisBasePrepareStatus
import com.lansaren.android.dpToPxInt
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.BatteryInfoDialog
import com.lansaren.android.module.galois.dialogs.PanoramaDialog
import com.lansaren.android.module.galois.views.BatteryView2
import com.lansaren.android.module.galois.views.CommonTipBottomDialog
import com.lansaren.android.module.galois.views.GaloisShootConnectDialog
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLogged
import com.lansaren.android.showView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog
import com.lansaren.android.ui.model.FloorCardModel
import com.lansaren.android.ui.view.FloorSpinner
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonNoticeDialog1
import com.ellario.android.viewmodel.GaloisStatusHelper

class ShootFragPort : BaseFragment() {
    @JvmField
    var batteryInfoDialog: BatteryInfoDialog? = null
    @JvmField
    var connectDialog: GaloisShootConnectDialog? = null
    @JvmField
    var noticeDialog: CommonNoticeDialog1? = null
    @JvmField
    var lastDisconnectDialog: CommonNoticeDialog1? = null  //上次是否显示过断连弹框
    @JvmField
    var isDeviceConnected = false
    lateinit var currentProjectId2: String
    @JvmField
    var shootButtonEnabled = false
    @JvmField
    var lastTimestamp = 0L


    fun initSectionVM() {
        val updateSection = {
            updateFloorSpinner()
        }
        sectionVModel.sectionEnabledLive.observe(this) { enable: Boolean? -> updateSectionEnabled(enable) }
        sectionVModel.sectionLive.observe(this) { updateSection() }
        sectionVModel.sectionListLive.observe(this) { updateSection() }
        sectionVModel.sectionScanListLive.observe(this) { updateSection() }
        // sectionLive has a second observer above; every section change both refreshes the floor
        // spinner and runs onSectionSelected.
        sectionVModel.sectionLive.observe(this) { section -> onSectionSelected(section) }
        galoisShootGuideVModel.guideVisibleLive.observe(this) { visible: Boolean? -> onSectionGuideVisibilityChanged(visible) }
        galoisDeviceModel.scanListLive.observe(this) { scans: List<ScanModel>? -> updateShootProgress(scans) }
        // Unlike the other observers, this one is bound to viewLifecycleOwner, so this method must
        // run after the view exists, or the getter throws.
        galoisDeviceModel.flagLive.observe(viewLifecycleOwner) { isSuccess: Boolean? -> onFlagChanged(isSuccess) }
        captureBaseVModel.renderResultLive.observe(this) { result -> onRenderResultUploaded(result) }
        galoisShootGuideVModel.uploadToggledLive.observe(this) { toggled: Boolean? -> onUploadToggled(toggled) }
        galoisShootGuideVModel.uploadStateLive.observe(this) { enable: Boolean -> onUploadStateChanged(enable) }

        renderViewModelForFlutter.statusRefreshLive.observe(this) { projectId: String? ->
            onStatusRefreshed(
                projectId
            )
        }
        commonShootVModel.statusLive.observe(this) { status: Boolean? ->
            onStatusChanged(
                status
            )
        }
    }

    fun showAlignFailedDialog(
        projectId: String, floor: String, sdkParams: FloatArray, onCancelAlign: () -> Unit
    ) {
        // floor must be a decimal integer string; toInt() throws NumberFormatException otherwise.
        projectDataModel.selectFloor(floor.toInt())
        if (!galoisShootSettingModel.isManualAlign) {
            runLogged { uploadAlignFailedData(projectId, floor) }
            object : RsUiCommon2ButtonBottomDialog(requireContext()) {}.setCloseButton(true) { }.setTitle(
                getString(R.string.rs_text_capture_failed_tip_classic)
            ).setDesc(getString(R.string.rs_text_capture_failed_tip_desc_classic))
                .setCancelButton("") {  //取消
                }.setConfirmButton(getString(R.string.rs_text_phone_shoot_again)) {  //重新对齐
                }.show3()
        } else {
            // Both dialogs below share these actions, so each path runs the same manual-align and
            // cancel logic.
            val doManualAlign = { startManualAlign(projectId, floor, sdkParams, onCancelAlign) }
            val doCancel = { cancelAlign(projectId, floor) }
            if (galoisShootVModel.needsImport(projectId)) {
                CommonTipBottomDialog(requireContext()).setTitle(getString(R.string.galois_align_failed_title))
                    .setDescription(getString(R.string.rs_text_diallog_align_fail_desc_import))
                    .setSubTitle(getString(R.string.rs_text_manual_align_title))
                    .setCancelText(getString(R.string.rs_text_skip))
                    .setCancelAction { doCancel() }
                    .setConfirmAction { doManualAlign() }.show()
            } else {
                // Here the cancel button starts manual alignment and the confirm button cancels,
                // the reverse of the import dialog above.
                CommonTipBottomDialog(requireContext()).setCancelAction { doManualAlign() }
                    .setConfirmAction { doCancel() }.show()
            }
        }
    }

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
        // No-op until batteryInfoDialog has been assigned.
        val dialog = batteryInfoDialog ?: return
        if (!dialog.isShowing) {
            // The arrow is turned 180° while the dialog is open and reset when it closes.
            findViewByIdNullable<ImageView>(R.id.iv_arrow)?.rotation = 180f
            // An unknown battery level is shown as 0.
            dialog.setBatteryLevel(galoisDeviceModel.batteryLevel.value ?: 0)
            dialog.showBelow(viewById(R.id.cl_connect_status), dpToPxInt(8))
        } else {
            findViewByIdNullable<ImageView>(R.id.iv_arrow)?.rotation = 0f
            dialog.dismiss()
        }
    }

    /**
     * Nothing is shown if scanId is null, there is no current project, or no panorama image
     * exists. The point number is the 1-based position of the scan: the third scan gives 3, and an
     * unlisted scan gives 0.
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
        // While alignment runs, settings, back, floor and section are dimmed to 0.2 and disabled
        // so the user cannot leave or switch context.
        if (isAlignStarted) {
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
        if (status.connected) {
            // 找到设备，调用 galois设备流量接口
            projectDataModel.setShootDevice(
                status.shootDeviceInfo
            )
            // Digging starts only when the current project exists and explicitly allows traffic
            // upload.
            if (projectDataModel.currentProject.value?.allowTrafficUpload == true) {
                galoisDigVModel.startDig()
            }
            // The power icon appears only once a battery level has been reported.
            if (galoisDeviceModel.batteryLevel.value != null) {
                findViewById<View>(R.id.iv_power).visibility = View.VISIBLE
            }
            updatePrepareStatus(GaloisStatusHelper.prepareStatus.value)
            viewById(R.id.iv_connect_error).visibility = View.INVISIBLE
            updateShootEnabled(true)
            isDeviceConnected = true
            connectDialog?.let {
                // The "connected" toast is shown only when the connect dialog was actually on
                // screen.
                if (it.isShowing2) {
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

            // Read before updateShootEnabled(false) runs, so the disconnect dialog below depends
            // on the state from before this call.
            val prevShootEnabled = shootButtonEnabled
            updateShootEnabled(false)

            // A new dialog replaces noticeDialog before the duplicate check, so the reference is
            // renewed even when the method returns early.
            noticeDialog = CommonNoticeDialog1(requireContext())
            // 不重复弹出断开链接提示弹框
            if (lastDisconnectDialog != null && lastDisconnectDialog!!.isShowing2 && lastDisconnectDialog?.getTitle() == getString(
                    R.string.rs_text_device_disconnected
                )
            ) return
            // The reconnect dialog opens only if the exception code is not 30007, the shoot button
            // was enabled, and this fragment's parent is the last fragment in the activity's
            // manager.
            if (status.exception?.code != 30007 && prevShootEnabled && activity?.supportFragmentManager?.fragments?.last() == parentFragment) {
                noticeDialog?.let {
                    it.setTitle(getString(R.string.galois_text_device_already_disconnected))?.setContent(
                        getString(
                            R.string.rs_text_device_disconnected_when_shoot_tip
                        )
                    )?.setButton(
                        getString(R.string.rs_text_galois_re_connect)
                    ) { reconnectDevice() }?.setShowCloseIcon(true)?.setCancelable6(false)?.show2()
                }
            }
        }
    }

    fun updateDeviceBattery(batteryLevel: Int) {
        batteryInfoDialog?.setBatteryLevel(batteryLevel)
        // The battery view takes the new level only when the prepare status is ready. Otherwise
        // the loading spinner stays.
        GaloisStatusHelper.prepareStatus.value?.let {
            if (it.ready) {
                findViewById<ProgressBar>(R.id.iv_battery_progress).visibility = View.INVISIBLE
                findViewById<BatteryView2>(R.id.iv_power).apply {
                    visibility = View.VISIBLE
                    progress = batteryLevel
                }
            }
        }
        // Below 5 (e.g. 4) the low-power notice shows once. Clearing isDeviceConnected stops it
        // from repeating on every battery update until a connected status sets the flag again.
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
        findViewById<FloorSpinner>(R.id.view_floor).updateData(
            projectDataModel.floors.map { floor ->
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
        val nextBtn = viewById(R.id.btn_generateVR)
        val count = scanList.size
        findViewById<TextView>(R.id.tv_scan_count).text =
            String.format(getText(R.string.rs_text_g_scan_size).toString(), count)
        nextBtn.apply {
            // Generating VR requires at least one scan; an empty list dims the button to 0.3 and
            // disables it.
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
        val exception = galoisDeviceModel.downloadResults.value?.get(scan.scanId)
        // The last argument pair is derived from the download result stored for this scan. A scan
        // with no entry is treated as Success. The flag is true only when the state's ordinal is
        // at or before Progress in DownloadResult.State.
        renderViewModelForFlutter.updateOrAddScan(
            DeviceType.GALOIS,
            projectDataModel.projectInfo.serverProjectId,
            projectId,
            scan,
            sdkParams,
            (exception?.state?.ordinal ?: DownloadResult.State.Success.ordinal) <= DownloadResult.State.Progress.ordinal,
            exception?.isManualRedownload ?: false,
        )
    }

    fun updatePrepareStatus(status: GaloisBasePrepareStatus?) {
        // A null status counts as not ready.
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
            if (galoisDeviceModel.batteryLevel.value != null) {
                power.visibility = View.VISIBLE
                power.progress = galoisDeviceModel.batteryLevel.value!!
            }
            // Re-reads visibility so the spinner is hidden whenever the power view is visible,
            // even if an earlier call made it visible.
            if (findViewById<BatteryView2>(R.id.iv_power).visibility == View.VISIBLE) {
                findViewById<ProgressBar>(R.id.iv_battery_progress).visibility = View.INVISIBLE
            }
        }

    }
}
