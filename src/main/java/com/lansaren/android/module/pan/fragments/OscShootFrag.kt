/*
 * Runs the shooting screen for an OSC camera, with every view model created in the activity's
 * ViewModelStore by a reflective factory, so other fragments of that activity share the same
 * instances. When the view model is ready, the fragment sets the device type, loads the project's
 * settings, starts device watching and init, then subscribes to LiveData. A shoot action calls
 * startCapture, which sends the shoot command. The device's ShootResult stages then drive sounds,
 * error dialogs and completion, and completion hands device info to oscShootVModel. Its
 * RECORD_INFO result adds the scan to the project and requests alignment, and a finished alignment
 * on a calibrated device starts AVIF encoding.
 */
package com.lansaren.android.module.pan.fragments

import android.opengl.Matrix
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.InitResult
import com.lansaren.android.device.OscShootResult
import com.lansaren.android.device.ShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.OscShootSetting
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.views.BatteryView
import com.lansaren.android.module.pan.vm.OscShootVModel
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.MediaHelper
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.widget.CommonNoticeDialog
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.OscDeviceVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.model.ShootProcessResult
import org.json.JSONObject

/**
 * 在 Activity 的 ViewModelStore 中创建 ViewModel：
 * 通过 ModuleScope 构造，并以反射绑定 store 与 CommonViewModel
 */
private inline fun <reified VM : ViewModel> BaseFragment.rsActivityViewModels(): Lazy<VM> {
    // The fragment is captured because both lambdas run later, when the lazy value is first read,
    // and must reach the fragment's activity then.
    val fragment = this
    // The store lambda returns the activity's store, so each VM class gets one instance per
    // activity, not per fragment.
    return ViewModelLazy(
        VM::class,
        { fragment.requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                /**
                 * The model class needs a public constructor taking ModuleScope and public
                 * bindStore and bindCommonViewModel methods. Otherwise reflection throws
                 * NoSuchMethodException, which is not caught here, and only InstantiationException
                 * and IllegalAccessException are wrapped.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(fragment.getFragmentModuleScope())
                        // The model is bound to the same activity store it is created in, then to
                        // the fragment's commonViewModel, before it is returned to the provider.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, fragment.requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, fragment.commonViewModel)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )
}

/**
 * Osc 拍摄页面
 */
class OscShootFrag : BaseFragment() {
    /**
     * Each delegate creates its model on first access, which first happens in
     * onViewModelAvailable. Reading one before the fragment is attached fails in requireActivity.
     */
    private val commonShootVModel: CommonShootVModel by rsActivityViewModels()
    private val oscDeviceVModel: OscDeviceVModel by rsActivityViewModels()
    private val projectDataModel: ProjectDataModel by rsActivityViewModels()
    private val oscShootVModel: OscShootVModel by rsActivityViewModels()
    private val digVModel: DigVModel by rsActivityViewModels()
    private val captureBaseVModel: CaptureBaseVModel by rsActivityViewModels()
    private val baseAlgorithmModel: BaseAlgorithmModel by rsActivityViewModels()
    /**
     * Stays empty until onViewModelAvailable runs. While it is empty, every error dialog hides its
     * "know more" link.
     */
    private var helpUrl: String = ""
    override fun layoutRes(): Int {
        return R.layout.osc_camera_layout_fragment_shoot
    }

    override fun onViewModelAvailable(view: View) {
        // The string resource is used only when CaptureGlobal returns null. An empty returned
        // value is kept as is, which disables the help link.
        helpUrl = CaptureGlobal.getStringValue("panoramasdk_capture_fail_help")
            ?: getString(R.string.rs_url_help_osc_shoot_failed)

        // The shot's project (for its device info) and the camera's shoot setting (its exposure).
        commonShootVModel.updateDeviceType(DeviceType.OSCCAMERA)
        // Settings load for projectId2 before the device watches start, so the shoot setting that
        // startCapture reads can already be populated.
        commonShootVModel.loadProjectSettings(projectDataModel.projectId2)
        oscDeviceVModel.watchConnectResult()
        oscDeviceVModel.watchBatteryUpdate()
        // Init starts after both watches are set up, so connect and battery updates from init are
        // not missed.
        oscDeviceVModel.initDevice()

        // The fragment itself, not its view lifecycle, is the owner, so observers stay active for
        // the fragment's whole lifetime.
        oscDeviceVModel.initResultLiveData.observe(this) { onInitResult(it) }
        oscDeviceVModel.connectResultLiveData.observe(this) { onConnectResult(it) }

        oscDeviceVModel.batteryUpdateLiveData.observe(this) { onStatusChanged(it) }
        // The battery view is looked up on every emission, using the view passed in rather than a
        // stored reference.
        commonShootVModel.battery.observe(this) { view.findViewById<BatteryView>(R.id.iv_power).progress = it }
        oscDeviceVModel.shootResultLiveData.observe(this) { onShootResult(it) }
        oscShootVModel.shootResult.observe(this) { onOscShootResult(it) }
        commonShootVModel.shootAction.observe(this) { onShootAction(it) }
        baseAlgorithmModel.alignPanoramaResult.observe(this) { onPanoramaAligned(it) }
    }

    /**
     * Init results are observed but ignored.
     */
    private fun onInitResult(result: InitResult) {
    }

    private fun onConnectResult(result: ConnectResult) {
        commonShootVModel.setConnectResult(result)
    }

    private fun onStatusChanged(status: Int) {
        commonShootVModel.setBatteryLevel(status)
    }

    /**
     * SHOOTING and unknown stages do nothing. Only FILE_CREATED, DONE and FAILED change the shoot
     * process.
     */
    private fun onShootResult(result: ShootResult) {
        when (result.stage) {
            ShootResult.Stage.SHOOTING -> {}
            ShootResult.Stage.FILE_CREATED -> {
                // The process is marked STARTED before the sound plays. runLoggedSafely guards
                // requireContext, which throws if the fragment is detached.
                commonShootVModel.updateShootProcess(ShootProcessResult.State.STARTED)
                runLoggedSafely {
                    val context = requireContext()
                    MediaHelper.playRawResource(
                        context,
                        R.raw.shoot_file_created
                    )
                }
            }

            ShootResult.Stage.DONE -> {
                commonShootVModel.finishShoot()
                // Device info shorter than five characters counts as missing. For example, a
                // four-character value triggers fetchDeviceInfo, and the fetched value is checked
                // against the same length rule.
                if (oscDeviceVModel.deviceInfo.length < 5) {
                    oscDeviceVModel.fetchDeviceInfo { deviceInfo ->
                        if (deviceInfo.length < 5) {
                            val ex = RsException(
                                msg = "未获取到设备信息oscDeviceInfo"
                            )
                            MediaHelper.playRawResource(
                                requireContext(),
                                R.raw.shot_pan_fail
                            )
                            // The help link shows only outside capture-SDK builds and only when
                            // helpUrl is non-empty.
                            val showKnowMore = !BuildConfig.IS_CAPTURE_SDK && helpUrl.isNotEmpty()
                            val noticeDialog =
                                CommonNoticeDialog(requireContext()).setOkButton(getString(R.string.ok))
                            noticeDialog
                                .setTitle(getString(R.string.rs_text_osc_error))
                                .setContent(getString(R.string.rs_text_tar_hash_not_match_dialog_desc))
                                .setKnowMore(showKnowMore, { openHelpGuide() })
                                .show2()
                            // The failure is reported with code 400002 after the sound and dialog.
                            commonShootVModel.updateShootProcess(
                                ShootProcessResult.State.FAILED,
                                RsException(400002, "为获取到设备信息")
                            )
                        } else {
                            // Completion carries the fetched info plus the project and scan ids
                            // currently held by commonShootVModel.
                            oscShootVModel.onShootCompleted(
                                info = deviceInfo,
                                projectId = commonShootVModel.projectId,
                                scanId = commonShootVModel.currentShootingScanId,
                            )
                        }
                    }
                } else {
                    oscShootVModel.onShootCompleted(
                        info = oscDeviceVModel.deviceInfo,
                        projectId = commonShootVModel.projectId,
                        scanId = commonShootVModel.currentShootingScanId,
                    )
                }
            }

            ShootResult.Stage.FAILED -> {
                // Computed before the code switch, so every dialog below shares the same link
                // rule.
                val showKnowMore = !BuildConfig.IS_CAPTURE_SDK && helpUrl.isNotEmpty()
                MediaHelper.playRawResource(
                    requireContext(),
                    R.raw.shot_pan_fail
                )
                val noticeDialog =
                    CommonNoticeDialog(requireContext()).setOkButton(getString(R.string.ok))
                // A null exception or an unlisted code shows no dialog. The fail sound still plays
                // and FAILED is still reported.
                when (result.exception?.code) {
                    30011 -> // 设备存储空间已满
                        noticeDialog
                            .setTitle(getString(R.string.rs_text_osc_error))
                            .setContent(getString(R.string.rs_text_osc_no_space_error_content))
                            .setKnowMore(showKnowMore, { openHelpGuide() })
                            .show2()


                    30012 -> // 设备未激活
                        noticeDialog
                            .setTitle(getString(R.string.rs_text_osc_error))
                            .setContent(getString(R.string.rs_text_osc_not_active_error_content))
                            .setKnowMore(showKnowMore, { openHelpGuide() })
                            .show2()


                    -10000 -> // 设备断开
                        noticeDialog
                            .setTitle(getString(R.string.rs_text_osc_error))
                            .setContent(getString(R.string.rs_text_osc_disconnected_error_content))
                            .setKnowMore(showKnowMore, { openHelpGuide() })
                            .show2()

                    30013 -> //拍摄超时
                        noticeDialog
                            .setTitle(getString(R.string.rs_text_osc_error))
                            .setContent(getString(R.string.rs_text_osc_timeout_error_content))
                            .setKnowMore(showKnowMore, { openHelpGuide() })
                            .show2()

                    30014 -> //设备固件错误
                        noticeDialog
                            .setTitle(getString(R.string.rs_text_osc_error))
                            .setContent(getString(R.string.rs_text_osc_firmware_error_content))
                            .setKnowMore(showKnowMore, { openHelpGuide() })
                            .show2()

                    // Unlike most codes, 30009 and 30010 give a dialog with no help link.
                    30009 -> // 电量过低
                        noticeDialog
                            .setTitle(getString(R.string.rs_text_osc_battery_error))
                            .setContent(getString(R.string.rs_text_osc_battery_error_content))
                            .show2()

                    30010 -> // 设备模式
                        noticeDialog
                            .setTitle(getString(R.string.rs_text_osc_mode_error))
                            .setContent(getString(R.string.rs_text_osc_mode_error_content))
                            .show2()
                    30008 -> // 移动网络开启时设备连接错误
                        noticeDialog
                            .setTitle(getString(R.string.rs_text_osc_error))
                            .setContent(getString(R.string.rs_text_device_connect_error_when_mobile_on))
                            .setKnowMore(showKnowMore, { openHelpGuide() })
                            .show2()


                }

                // Reported for every failure code, passing the exception through even when it is
                // null.
                commonShootVModel.updateShootProcess(ShootProcessResult.State.FAILED, result.exception)
            }

            else -> Unit
        }
    }

    private fun onOscShootResult(result: OscShootResult) {
        // The whole result is logged before any handling.
        RsLog.logDefault(result.toString())
        // Any exception marks the process FAILED, whatever the state. For RECORD_INFO, it also
        // blocks adding the scan below.
        result.exception?.let {
            commonShootVModel.updateShootProcess(ShootProcessResult.State.FAILED, it)
        }
        when (result.state) {
            OscShootResult.State.RECORD_INFO -> {
                // The record info is shown for RECORD_INFO even when an exception was reported.
                commonShootVModel.showRecordInfo()
                // As on the Pan page: the shot's panorama joins the project as a scan, which is
                // then aligned into it.
                if (result.exception == null) {
                    // A 4x4 identity matrix in the array layout that android.opengl.Matrix uses,
                    // so the scan joins the project with no pose offset.
                    val matrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
                    projectDataModel.addScan(result.scanId, matrix, false, true)
                    commonShootVModel.updateShootProcess(ShootProcessResult.State.SUCCESS)
                    // SUCCESS is set before alignment is requested. The result comes back through
                    // alignPanoramaResult into onPanoramaAligned.
                    commonShootVModel.postAlignPanorama(false, result.scanId)
                }
            }

            else -> Unit
        }
    }

    private fun onShootAction(action: CommonShootVModel.ShootAction) {
        // Actions whose action flag is false are ignored.
        if (!action.action) return
        startCapture()
    }

    private fun onPanoramaAligned(result: PanoramaAlignResult) {
        // Only the end states Success and Failed go on. A failed alignment still triggers
        // encoding.
        if (result.algorithmState != AlgorithmState.Success &&
            result.algorithmState != AlgorithmState.Failed
        ) return
        // Encoding runs only for a calibrated OSC camera, and its completion callback does
        // nothing.
        if (CaptureGlobal.isDeviceCalibrated(deviceType = DeviceType.OSCCAMERA)) {
            oscShootVModel.encodeOscAvif(
                projectID = result.projectId,
                scanID = result.scanId
            ) { }
        }
    }


    private fun startCapture() {
        // The frame id is whole seconds since the epoch. For example, 1700000000123 ms becomes
        // "1700000000".
        val frameId = (System.currentTimeMillis() / 1000).toString()
        // DARK maps to -0.3, NORMAL to 0.3 and LIGHT to 1.0. A missing setting or level falls back
        // to 0.3, the same as NORMAL.
        val evValue = when (commonShootVModel.oscShootSetting.value?.exposeLevel) {
            OscShootSetting.ExposeLevel.DARK -> -0.3  //暗
            OscShootSetting.ExposeLevel.NORMAL -> 0.3  //普通
            OscShootSetting.ExposeLevel.LIGHT -> 1.0  //亮
            else -> 0.3
        }
        // With no shoot setting loaded, the current gain and ISO are used by default.
        val useCurrentGainIso =
            commonShootVModel.oscShootSetting.value?.clearCameraPhotoEnable ?: true

        oscDeviceVModel.shoot(
            projectDataModel.projectId2,
            frameId,
            evValue,
            useCurrentGainIso
        )


    }

    private fun openHelpGuide() {
        // Null when the connect result, device info or scan model is absent. org.json's put with a
        // null value stores no device_id key.
        val deviceName =
            commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.displayName
        val param = JSONObject()
            .put("project_id", projectDataModel.projectId2)
            .put("offline_id", projectDataModel.projectModel.projectOfflineId)
            .put("device_id", deviceName)
            .put("device_type", projectDataModel.deviceType.value)
            .put("click_name", 3)
            .put("scanID", projectDataModel.scanModels2.firstOrNull()?.scanId ?: "")
            .toString()
        // The click event is sent before the download starts, so it is recorded even if opening
        // the help page fails.
        digVModel.dig(
            DigRequest(
                eventName = "onHelpGuideClick",
                action = param,
                uiCode = "onHelpGuideClick"
            )
        )
        // The help page opens with helpUrl, which callers only make reachable when it is
        // non-empty.
        CaptureGlobal.startDownload(
            requireActivity(),
            0,
            helpUrl
        )
    }
}
