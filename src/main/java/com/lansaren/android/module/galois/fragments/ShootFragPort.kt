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

class ShootFragPort : BaseFragment() {
    private var batteryInfoDialog: BatteryInfoDialog? = null
    private var sectionGuideDialog: SectionGuideDialog? = null
    private var connectDialog: GaloisShootConnectDialog? = null
    private var noticeDialog: CommonNoticeDialog1? = null
    private var lastDisconnectDialog: CommonNoticeDialog1? = null

    private var isDeviceConnected: Boolean = false
    private var toolsDialog: ToolsDialog? = null
    private var manualBottomDialog: ManualBottomDialog? = null

    // viewmodel
    private val extUtilsVModel: ExtUtilsVModel by rsActivityViewModels()
    private val galoisDeviceModel: GaloisDeviceModel by rsActivityViewModels()
    val projectDataModel: ProjectDataModel by rsActivityViewModels()
    private val renderViewModelForFlutter: RenderViewModelForFlutter by rsActivityViewModels()
    private val shootVModel: ShootVModel by rsActivityViewModels()
    private val sectionVModel: SectionVModel by rsActivityViewModels()
    private val galoisShootGuideVModel: GaloisShootGuideVModel by rsActivityViewModels()
    private val floorAlignVModel: FloorAlignVModel by rsActivityViewModels()
    private val commonShootVModel: CommonShootVModel by rsActivityViewModels()
    private val galoisDigVModel: GaloisDigVModel by rsActivityViewModels()
    val snackBarVModel: SnackBarVModel by rsActivityViewModels()
    private val flutterShootVModel: FlutterShootVModel by rsActivityViewModels()
    private val digVModel: DigVModel by rsActivityViewModels()
    private val galoisShootVModel: GaloisShootVModel by rsActivityViewModels()
    private val galoisAlgorithmModel: GaloisAlgorithmModel by rsActivityViewModels()
    private val galoisVMGroup: GaloisVMGroup by rsActivityViewModels()
    private val baseAlgorithmModel: BaseAlgorithmModel by rsActivityViewModels()
    private val galoisShootSettingModel: GaloisShootSettingModel by rsActivityViewModels()
    private val captureBaseVModel: CaptureBaseVModel by rsActivityViewModels()
    private val tarTransferTipVModel: TarTransferTipVModel by rsActivityViewModels()

    /**
     * Read once when the fragment is constructed, so later changes to the global value are not
     * seen.
     */
    private val pendingProjectId: String? = CaptureGlobal.getStringValue("galoissdk_capture_modeset_help")
    private var currentProjectId: String = ""
    private var currentProjectId2: String = ""
    private var scanPath: String = ""
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private val handler = Handler()
    private var shootButtonEnabled = true

    /**
     * Back always finishes the whole activity instead of popping the fragment. The callback is
     * enabled from the moment it is created.
     */
    private val mBackToMainCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().finish()
            }
        }
    }

    /**
     * This is lazy because requireContext() only succeeds once the fragment is attached.
     */
    private val connectDetailWindow by lazy {
        PopupWindow(requireContext())
    }

    /**
     * Initialised at construction time, not when the view is created.
     */
    private var lastTimestamp = System.currentTimeMillis()

    companion object {
        // These restore the default density (100) and point size (50) on the seek bars.
        private fun ShootFragPort.resetSeekBars() {
            findViewById<SeekBar>(R.id.density_seekbar).progress = 100
            findViewById<SeekBar>(R.id.point_size_seekbar).progress = 50
        }

        // This is a private extension on the fragment, so it can reach the fragment's view models
        // and views while living in the companion. It maps each shoot stage to UI changes, and
        // unlisted stages are ignored.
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

                    hideOperationViews()
                    applyThemeColor("#141D37")
                    // The scan id is paired with the current device Wi-Fi name as soon as shooting
                    // starts, before any progress arrives.
                    projectDataModel.saveScanDevice(result.scanId, galoisDeviceModel.deviceWifiName)
                    // Device progress is a 0–100 percentage, while the animation takes a fraction.
                    // For example, 45 becomes 0.45.
                    val progress = result.progress.toFloat() / 100
                    findViewById<GaloisShootLottie>(R.id.iv_shoot).run {
                        playStartAnimation()
                        updateProgress(progress, animate = true)
                    }

                    updateControlsEnabled()
                    updateGenerateVrButton(true)
                }
                // Controls are refreshed on every progress event, so their enabled state follows
                // each update.
                ShootResult.Stage.SHOOTING -> {
                    updateControlsEnabled()
                    updateGenerateVrButton(true)
                    findViewById<GaloisShootLottie>(R.id.iv_shoot).updateProgress(result.progress.toFloat() / 100, animate = true)
                }
                ShootResult.Stage.SHOOTING_DONE -> {
                    findViewById<GaloisShootLottie>(R.id.iv_shoot).reset(true)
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

                    // When the connection status has no value yet, it is treated as disconnected.
                    findViewById<GaloisShootLottie>(R.id.iv_shoot).reset(galoisDeviceModel.connectStatusLive.value?.connected ?: false)
                    findViewById<TextView>(R.id.tv_scan_count).text = String.format(
                        getText(R.string.rs_text_g_scan_size).toString(),
                        ((renderViewModelForFlutter.changeSectionLiveData.value as List<PointCloudObject>?)?.size ?: 0)
                    )

                    // A new dialog is built on every failure and replaces the stored reference.
                    // For 400010 and 400038 it is built but never shown.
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
                                ?.setCancelable6(true)?.show2()
                        }
                        400038 -> {
                            // 切层提醒
                            ToastUtil.showShortMessage(getString(R.string.rs_text_shoot_tip_change_floor))
                        }
                        else -> {
                            // Known device codes get a specific message, plus a camera-specific
                            // title for camera errors. Unknown codes fall through to the generic
                            // text with the raw code.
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
                                    ?.setCancelable6(true)?.show2()
                            } else {
                                // galois error code 不管什么错误都给用户提示-只给出默认提示
                                lastDisconnectDialog?.setShowCloseIcon(true)?.setTitle(getString(R.string.galois_text_exception_to_shoot_fail))
                                    ?.setContent(String.format(getString(R.string.galois_text_exception_to_shoot_fail_content), result.exception?.code))
                                    ?.setButton(getString(R.string.already_know)) { }
                                    ?.setCancelable6(true)?.show2()
                            }
                        }
                    }
                    // This runs after the dialog branch, so the shoot button always ends in the
                    // reset(true) state, whatever connection state was passed earlier in this
                    // branch.
                    findViewById<GaloisShootLottie>(R.id.iv_shoot).reset(true)
                    // The loading dialog is dismissed only in the failure branch. Other stages
                    // leave it as it is.
                    loadingDialog.dismiss2()
                    findViewByIdNullable<ViewGroup>(R.id.cv_shoot_tip)?.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }
}
