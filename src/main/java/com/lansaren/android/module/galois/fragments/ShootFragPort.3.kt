package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.ForceChangeFloorResult
import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.algorithm.ManualAlignResult
import com.lansaren.android.device.GaloisBasePrepareStatus
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.BatteryInfoDialog
import com.lansaren.android.module.galois.dialogs.ToolsDialog
import com.lansaren.android.module.galois.views.GaloisShootConnectDialog
import com.lansaren.android.module.galois.views.GaloisShootLottie
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.ui.view.FloorSpinner
import com.lansaren.android.utils.GeneralUtil
import com.lansaren.android.utils.RSTimer
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.TopTextButton
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.CommonNoticeDialog1
import com.ellario.android.viewmodel.ShootStatusFailureData
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Fragment that turns shoot, align, floor-change and selection updates into dialogs, control
 * states and render requests.
 */
class ShootFragPort : BaseFragment() {

    private var batteryInfoDialog: BatteryInfoDialog? = null

    private var connectDialog: GaloisShootConnectDialog? = null

    private var noticeDialog: CommonNoticeDialog1? = null

    private var toolsDialog: ToolsDialog? = null

    private val pendingProjectId: String? = null

    private var currentProjectId2: String = ""

    private var shootButtonEnabled = false

    private var lastTimestamp: Long = 0

    private fun onShootStatusFailure(checkDeviceConnectTimer: RSTimer, data: ShootStatusFailureData) {
        // The selection is cleared for every failure code, before any dialog opens.
        renderViewModel.clearSelectedScanId()
        if (data.code == 400039) {
            val s = data.scanId
            val string1 = getString(R.string.rs_text_shoot_data_sync_fail2)
            val string2 = getString(com.ellario.android.viewmodel.R.string.rs_text_content_shoot_data_sync_fail2)
            val s1 = String.format(string2, data.detail)
            // In this branch the scan is failed only through the dialog's first action; the other
            // action opens the connect dialog.
            showConfirmDialog(
                string1, s1, "\u53d6\u6d88\u961f\u5217", "\u53bb\u8fde\u63a5", s,
                { scanId -> galoisShootVModel.handleScanFailure(scanId) },
                { connectDialog?.show() }, checkDeviceConnectTimer
            )
        } else if (data.code == 400002) {
            val s = data.scanId
            val string1 = getString(R.string.rs_text_device_disconnected)
            val string2 = getString(R.string.rs_text_desc_dialog_device_disconnect_when_generate_scan)
            val string3 = getString(R.string.rs_text_to_connect)
            // The empty label leaves a single-action dialog text, with the same two callbacks as
            // above.
            showConfirmDialog(
                string1, string2, "", string3, s,
                { scanId -> galoisShootVModel.handleScanFailure(scanId) },
                { connectDialog?.show() }, checkDeviceConnectTimer
            )
        } else {
            // Any other code fails the scan at once, with no dialog.
            galoisShootVModel.handleScanFailure(data.scanId)
        }
    }

    private fun onIncrementalAlignResult(result: IncrementalAlignResult) {
        when (result.state) {
            AlgorithmState.Started -> {
                galoisShootGuideVModel.setAligning(true)
                updateControlsEnabled()
                updateGenerateVrButton(true)
                // The guide flag and buttons are updated before this, so they change even when no
                // preview fragment is found.
                val fragment = requireActivity().supportFragmentManager.findFragmentByTag("PreviewFrag") ?: return
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                val themeBottomMoveIn = R.anim.theme_bottom_move_in
                val themeBottomMoveOut = R.anim.theme_bottom_move_out
                // The same pair is used for enter/exit and for pop enter/pop exit.
                transaction.setCustomAnimations(themeBottomMoveIn, themeBottomMoveOut, themeBottomMoveIn, themeBottomMoveOut)
                    .r(fragment).i()
            }
            AlgorithmState.Failed -> {
                updateControlsEnabled()
                updateGenerateVrButton(false)
                resetShootState()
                galoisShootGuideVModel.setAligning(false)
                (findViewById(R.id.iv_shoot) as GaloisShootLottie).updateShootState(true)
                showAlignFailedDialog(result.scanId, result.errorMessage, result.matrix) {
                    galoisShootVModel.handleScanFailure(result.scanId)
                }
            }
            AlgorithmState.Success -> {
                // Sync only runs when no reset is needed; the relocate handler syncs regardless of
                // needResetShoot.
                if (!result.needResetShoot) {
                    if (galoisDeviceModel.isConnected()) {
                        galoisShootVModel.syncScan(result.scanId)
                    }
                    ToastUtil.showShort(getString(R.string.stage_shoot_ply_finished))
                } else {
                    resetShootState(true)
                }
                updateControlsEnabled()
                updateGenerateVrButton(false)
                galoisShootGuideVModel.setAligning(false)
                (findViewById(R.id.iv_shoot) as GaloisShootLottie).updateShootState(true)
                // Stored before the distance check below, which reads model2.matrix.
                projectDataModel.updateScanAlignInfo(result.scanId, result.alignInfo)
                projectDataModel.updateScanMatrix(result.scanId, result.matrix)
                // Without a scan model, nothing is rendered and no range check runs, but the align
                // info and matrix above are already stored.
                val model = projectDataModel.getScanModel(result.scanId) ?: return
                if (!galoisShootSettingModel.isPointCloudHidden()) {
                    // The aligned mark is only set while point clouds are shown; a scan with no
                    // matching object is skipped.
                    renderViewModel.getPointCloudObjects().value
                        ?.firstOrNull { result.scanId == it.scanId }
                        ?.setAligned(true)
                }
                renderScan(result.pointCloudId, model, result.matrix)
                galoisShootGuideVModel.onScanAligned()
                // A null show-point-cloud value counts as false; the forced flag can still turn
                // the cloud on.
                val z = commonShootVModel.getShowPointCloud().value == true || shootVModel.isForcePointCloudVisible()
                renderViewModel.render(RenderRequest(showPointCloud = z))
                val model1 = projectDataModel.getProjectModel().value
                // The distance guide is shown once per project; the flag is set and saved after
                // the first success, so later successes skip it.
                if (model1 != null && !model1.hasShowCollectDistanceGuideFlag) {
                    checkGaloisRange(true, null)
                    projectDataModel.getProjectModel().value?.hasShowCollectDistanceGuideFlag = true
                    projectDataModel.saveProject("\u66f4\u65b0\u9879\u76eehasShowCollectDistanceGuideFlag\u4fe1\u606f")
                }
                val model2 = projectDataModel.getScanModel(result.scanId) ?: return
                // An empty id or "-1" counts as no nearest scan, and the scan's referredScanId is
                // used as the pair instead.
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
                // A scan paired with itself would give distance 0, so no range check is made.
                if (s == model2.scanId) return
                // Distance is only reported for two scans on the same floor.
                if (!projectDataModel.isSameFloor(s, model2.scanId)) return
                RsLog.i("checkGaloisRange \u4e24\u4e2a\u70b9\u4f4d\u5728\u540c\u4e00\u697c\u5c42")
                val fs = GeneralUtil.parseMatrix(model2.matrix)
                val fs1 = GeneralUtil.parseMatrix(model3.matrix)
                // distance between the translation parts of the two 4x4 matrices
                val f = fs[12] - fs1[12]
                val f1 = fs[13] - fs1[13]
                val f2 = fs[14] - fs1[14]
                // Straight-line distance between the two scans' translations, e.g. (1, 2, 2)
                // against (0, 0, 0) gives sqrt(1 + 4 + 4) = 3.
                val f3 = sqrt(f.pow(2) + f1.pow(2) + f2.pow(2))
                // indexOfFirst returns -1 when the scan is absent, so the +1 makes positions
                // 1-based with 0 meaning not found; the first scan in the list reports as 1.
                val i2 = projectDataModel.getProject().scanModels.indexOfFirst { it.scanId == model2.scanId } + 1
                val i4 = projectDataModel.getProject().scanModels.indexOfFirst { it.scanId == model3.scanId } + 1
                checkGaloisRange(false, Triple(i2, i4, f3))
            }
            else -> Unit
        }
    }

    /**
     * Same flow as onIncrementalAlignResult, using the relocating flag instead of the aligning
     * flag.
     */
    private fun onRelocateAlignResult(result: IncrementalAlignResult) {
        when (result.state) {
            AlgorithmState.Started -> {
                updateControlsEnabled()
                updateGenerateVrButton(true)
                val fragment = requireActivity().supportFragmentManager.findFragmentByTag("PreviewFrag") ?: return
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                val themeBottomMoveIn = R.anim.theme_bottom_move_in
                val themeBottomMoveOut = R.anim.theme_bottom_move_out
                transaction.setCustomAnimations(themeBottomMoveIn, themeBottomMoveOut, themeBottomMoveIn, themeBottomMoveOut)
                    .r(fragment).i()
            }
            AlgorithmState.Failed -> {
                updateControlsEnabled()
                updateGenerateVrButton(false)
                resetShootState()
                galoisShootGuideVModel.setRelocating(false)
                (findViewById(R.id.iv_shoot) as GaloisShootLottie).updateShootState(true)
                showAlignFailedDialog(result.scanId, result.errorMessage, result.matrix) {
                    galoisShootVModel.handleScanFailure(result.scanId)
                }
            }
            AlgorithmState.Success -> {
                // Syncs whenever the device is connected, even when the shoot is reset.
                if (galoisDeviceModel.isConnected()) {
                    galoisShootVModel.syncScan(result.scanId)
                }
                if (result.needResetShoot) {
                    resetShootState(true)
                } else {
                    ToastUtil.showShort(getString(R.string.stage_shoot_ply_finished))
                }
                updateControlsEnabled()
                updateGenerateVrButton(false)
                galoisShootGuideVModel.setRelocating(false)
                (findViewById(R.id.iv_shoot) as GaloisShootLottie).updateShootState(true)
                projectDataModel.updateScanAlignInfo(result.scanId, result.alignInfo)
                projectDataModel.updateScanMatrix(result.scanId, result.matrix)
                val model = projectDataModel.getScanModel(result.scanId) ?: return
                if (!galoisShootSettingModel.isPointCloudHidden()) {
                    renderViewModel.getPointCloudObjects().value
                        ?.firstOrNull { result.scanId == it.scanId }
                        ?.setAligned(true)
                }
                renderScan(result.pointCloudId, model, result.matrix)
                galoisShootGuideVModel.onScanAligned()
                val z = commonShootVModel.getShowPointCloud().value == true || shootVModel.isForcePointCloudVisible()
                renderViewModel.render(RenderRequest(showPointCloud = z))
                val model1 = projectDataModel.getProjectModel().value
                if (model1 != null && !model1.hasShowCollectDistanceGuideFlag) {
                    checkGaloisRange(true, null)
                    projectDataModel.getProjectModel().value?.hasShowCollectDistanceGuideFlag = true
                    projectDataModel.saveProject("\u66f4\u65b0\u9879\u76eehasShowCollectDistanceGuideFlag\u4fe1\u606f")
                }
                val model2 = projectDataModel.getScanModel(result.scanId) ?: return
                val s = if (result.nearestScanId.isNotEmpty() && result.nearestScanId != "-1") {
                    result.nearestScanId
                } else {
                    model2.referredScanId
                }
                val model3 = projectDataModel.getScanModel(s) ?: return
                if (s == model2.scanId) return
                if (!projectDataModel.isSameFloor(s, model2.scanId)) return
                RsLog.i("checkGaloisRange \u4e24\u4e2a\u70b9\u4f4d\u5728\u540c\u4e00\u697c\u5c42")
                val fs = GeneralUtil.parseMatrix(model2.matrix)
                val fs1 = GeneralUtil.parseMatrix(model3.matrix)
                // distance between the translation parts of the two 4x4 matrices
                val f = fs[12] - fs1[12]
                val f1 = fs[13] - fs1[13]
                val f2 = fs[14] - fs1[14]
                val f3 = sqrt(f.pow(2) + f1.pow(2) + f2.pow(2))
                val i2 = projectDataModel.getProject().scanModels.indexOfFirst { it.scanId == model2.scanId } + 1
                val i4 = projectDataModel.getProject().scanModels.indexOfFirst { it.scanId == model3.scanId } + 1
                checkGaloisRange(false, Triple(i2, i4, f3))
            }
            else -> Unit
        }
    }

    /**
     * A null status is ignored, so the last shown status stays.
     */
    private fun onPrepareStatusChanged(status: GaloisBasePrepareStatus?) {
        if (status != null) {
            updatePrepareStatus(status)
        }
    }

    private fun onManualAlignResult(loadingDialog: CommonLoadingDialog, result: ManualAlignResult) {
        when (result.state) {
            AlgorithmState.Started -> {
                val string1 = getString(R.string.galois_text_processing_align)
                loadingDialog.setMessage(string1)
                loadingDialog.showDialog()
            }
            // Both end states close the loader; any other state leaves it as it is.
            AlgorithmState.Failed, AlgorithmState.Success -> loadingDialog.dismissDialog()
            else -> Unit
        }
    }

    private fun onForceChangeFloorResult(loadingDialog: CommonLoadingDialog, result: ForceChangeFloorResult) {
        when (result.state) {
            AlgorithmState.Started -> {
                val string1 = getString(R.string.galois_text_processing_align)
                loadingDialog.setMessage(string1)
                loadingDialog.showDialog()
            }
            // Failure closes the loader silently; only success shows the floor toast.
            AlgorithmState.Failed -> loadingDialog.dismissDialog()
            AlgorithmState.Success -> {
                loadingDialog.dismissDialog()
                val string1 = getString(R.string.galois_text_already_change_to_which_floor)
                val s = String.format(string1, result.floorName)
                ToastUtil.showLong(s)
            }
            else -> Unit
        }
    }

    private fun onSelectedScanChanged(s: String?) {
        // Selection changes are ignored while floor alignment or editing is running.
        if (floorAlignVModel.isAligning()) return
        if (renderViewModel.isEditing()) return
        // Null or empty means nothing is selected. The floor spinner and section view are only
        // re-enabled when no alignment has started.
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
            // 0.3 alpha gives the disabled look, 1.0 restores it.
            view.alpha = 0.3f
            // Selecting the scan is only forwarded in DISPLAY mode when neither measuring nor
            // cropping.
            if (renderViewModel.getOperateMode().value == OperateMode.DISPLAY &&
                !renderViewModel.isMeasuring() && !renderViewModel.isCropping()
            ) {
                commonShootVModel.selectScan(s)
            }
            // The be-align button is only usable with more than one floor. It may be absent from
            // the layout, so null is skipped.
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

    private fun onShootingStateChanged(b: Boolean) {
        // Controls are only refreshed when shooting ends.
        if (!b) {
            updateControlsEnabled()
        }
    }

    private fun onScanDetailVisibleChanged(b: Boolean) {
        if (b) {
            val s = renderViewModel.getSelectedScanId()
            if (s != null) {
                shootVModel.showScanDetail(s)
            }
        } else if (renderViewModel.getSelectedScanId() != null) {
            shootVModel.hideScanDetail()
            renderViewModel.clearSelectedScanId()
        }
    }

    private fun onEditModeChanged(b: Boolean) {
        // Controls refresh only when leaving edit mode, but the value is passed on in both cases.
        if (b == false) {
            updateControlsEnabled()
        }
        val data: RsMutableLiveData<Boolean> = renderViewModel.getEditModeLiveData()
        data.q(b)
    }
}
