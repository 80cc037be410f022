/*
 * Builds a debug screen of buttons and toggle switches. onCreate wires each button to a
 * SafeClickListener that opens another debug activity or runs a tool, then calls one init method
 * per switch. Each init method reads the stored flag, sets its switch, and only then attaches a
 * handler that writes the new value back; some handlers also send a device report through
 * DigHelper. Flags are stored in three ways: SPUtils.putDebug/getDebug, SPUtils.put/get with the
 * "debug_options_share_data" file, and plain SPUtils.put/get. The project tools read a project id
 * from the clipboard, show a CommonLoadingDialog and hand that dialog to an action object run
 * through runLoggedSafely.
 */
package com.lansaren.dimensionplus.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ScanModel
import com.lansaren.dimensionplus.permissionext.RPermissionCheck
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.OSUtils
import com.lansaren.android.utils.PermissionUtils
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.base.RsBaseActivity
import com.lansaren.dimensionplus.debug.activity.AnalysisActivity
import com.lansaren.dimensionplus.debug.activity.DataRecoverActivity
import com.lansaren.dimensionplus.debug.activity.PointCheckActivity
import com.lansaren.dimensionplus.debug.activity.ShellActivity
import com.lansaren.dimensionplus.debug.view.DebugSwitchView
import com.lansaren.dimensionplus.mediapicker.IPicker
import com.lansaren.dimensionplus.mediapicker.RsMediaPicker
import com.lansaren.dimensionplus.utils.ClipboardUtils
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.widget.CommonBottomDialog
import com.calroto.android.commonutils.SafeClickListener
import java.io.File

/**
 * Debug settings activity whose layout comes from getLayoutId. Every view it uses is resolved
 * through findCachedView and then cast, so each id used in onCreate and in the init methods must
 * exist in that layout; otherwise the cast of a null view throws.
 */
class ReleaseDebugActivity : RsBaseActivity() {

    /**
     * Views found so far, keyed by resource id and filled lazily by findCachedView. Ids that
     * resolve to null are never stored, so lookups for those ids run again on every call.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int {
        return R.layout.activity_release_debug
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (findCachedView(R.id.bt_recover) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                startActivity(Intent(this@ReleaseDebugActivity, DataRecoverActivity::class.java))
            }

        })
        (findCachedView(R.id.bt_project_import) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                importProject()
            }

        })
        (findCachedView(R.id.bt_shell) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                startActivity(Intent(this@ReleaseDebugActivity, ShellActivity::class.java))
            }
        })

        (findCachedView(R.id.bt_analysis) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                startActivity(Intent(this@ReleaseDebugActivity, AnalysisActivity::class.java))
            }
        })

        (findCachedView(R.id.cameraSetting) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                startActivity(Intent(this@ReleaseDebugActivity, PanCameraSettingActivity::class.java))
            }
        })

        (findCachedView(R.id.originDataRecover) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                tryToRecoverOriginData()
            }
        })

        (findCachedView(R.id.pointChecker) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                openPointCheckActivity()
            }
        })

        (findCachedView(R.id.printFileTreeAndShare) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                shareFileTree()
            }
        })
        (findCachedView(R.id.bt_open_setting_write) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // If the app can already write system settings, only a toast is shown. Otherwise
                // the system screen for granting that right is opened, and the outcome is not
                // checked when the user returns.
                if (ScreenUtils.canWriteSettings(this@ReleaseDebugActivity)) {
                    ToastUtil.showShortMessage("已开启")
                    return
                }
                startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS))
            }
        })
        (findCachedView(R.id.dumpShootRecord) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The dialog is shown before the export starts and is passed to
                // ShootRecordExportAction. Nothing in this handler dismisses it.
                val progressDialog = CommonLoadingDialog(this@ReleaseDebugActivity)
                progressDialog.show2()
                runLoggedSafely(ShootRecordExportAction(this@ReleaseDebugActivity, progressDialog))
            }
        })
        (findCachedView(R.id.plyChecker) as TextView).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The project id comes from the clipboard. Null or empty text stops with a toast
                // before any lookup is made.
                val projectCode = ClipboardUtils.getText(this@ReleaseDebugActivity)
                if (projectCode.isNullOrEmpty()) {
                    ToastUtil.showShortMessage("请复制项目id后再试")
                    return
                }
                // Unlike doRecoverOriginData, this uses the clipboard text directly as the key for
                // getProjectModel, with no getMappedProjectId step, so the copied text must
                // already be the stored key.
                val projectModel = ProjectDataManager.getProjectModel(projectCode.toString())
                if (projectModel == null) {
                    ToastUtil.showShortMessage("没有找到项目 $projectCode")
                    return
                }
                // The loading dialog is labelled as point-cloud generation, shown before
                // PlyGenerationAction runs, and handed to that action. Nothing here dismisses it.
                val loading = CommonLoadingDialog(this@ReleaseDebugActivity)
                loading.setDesc("点云生成中...")
                loading.show2()
                runLoggedSafely(PlyGenerationAction(projectModel, loading))
            }
        })
        // Each init call binds one DebugSwitchView row to its own key, so the calls do not depend
        // on one another and their order does not matter. A new switch needs both a call here and
        // a row in the layout.
        initPanRotateSwitch()
        initPhoneShootAnimateGuideSwitch()
        initPhoneShootFocusSwitch()
        initAvifShootSwitch()
        initPanShootFocusSwitch()
        initPhoneShootDefaultCameraSwitch()
        initUseCellularSwitch()
        initUseExpandCameraSwitch()
        initPlySettingSwitch()
        initUseCameraHdrSwitch()
        initUsePanoramaChooseSwitch()
        initShootDebugSwitch()
        initShootCoverSwitch()
        initAutoScanDeviceSwitch()
        initFrameShootPhoneSwitch()
        initCameraSettingPanSwitch()
        initTopShootWithSensorSwitch()
        initOpenShootWithoutNetSwitch()
        initTarDeleteSwitch()
        initSaveScanDeviceSwitch()
        initP4ShootInFlutterSwitch()
        initLocalCertSwitch()
    }

    /**
     * Writes through SPUtils.putDebug under the same key and store that initTarDeleteSwitch reads,
     * so the two must change together.
     */
    private fun onTarDeleteChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SPUtils.putDebug("tar_delete", isChecked)
    }

    private fun initTarDeleteSwitch() {
        // The default is true, so this row shows as on when nothing has been stored yet.
        val open = SPUtils.getDebug("tar_delete", true)
        val tarDeleteSwitch = findCachedView(R.id.tarDeleteSwitch) as DebugSwitchView
        // Every row uses the same R.id.switchBtn, so the switch is looked up inside this row. An
        // activity-wide lookup would return only the first matching switch, and findCachedView
        // would then cache that one switch for every row.
        val switchCompat: SwitchCompat = tarDeleteSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        // The checked state is set before the listener is attached. Because of this, restoring the
        // stored value does not call the handler, which would otherwise write the value back or
        // send a report.
        switchCompat.isChecked = open
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked ->
            onTarDeleteChanged(buttonView, isChecked)
        }
    }

    /**
     * Shares the putDebug/getDebug store with tar_delete, save_scan_device,
     * open_shoot_without_net_switch, pan_top_shoot_with_sensor, camera_setting_show_pan,
     * frame_shoot_enable_phone_switch and p4_shoot_in_flutter.
     */
    private fun onLocalCertChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SPUtils.putDebug("local_cert", isChecked)
    }

    private fun initLocalCertSwitch() {
        // The default is false, so this row shows as off until it has been turned on once.
        val open = SPUtils.getDebug("local_cert", false)
        val localCertSwitch = findCachedView(R.id.localCertSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = localCertSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = open
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onLocalCertChanged(buttonView, isChecked) }
    }

    private fun onSaveScanDeviceChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SPUtils.putDebug("save_scan_device", isChecked)
    }

    private fun initSaveScanDeviceSwitch() {
        // The default is true, the same as tar_delete, so this row shows as on when nothing is
        // stored.
        val open = SPUtils.getDebug("save_scan_device", true)
        val saveScanDeviceSwitch = findCachedView(R.id.saveScanDeviceSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = saveScanDeviceSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = open
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onSaveScanDeviceChanged(buttonView, isChecked) }
    }

    private fun onOpenShootWithoutNetChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SPUtils.putDebug("open_shoot_without_net_switch", isChecked)
    }

    private fun initOpenShootWithoutNetSwitch() {
        // The default is false. The row id is openShootWithoutNet, while the key adds a "_switch"
        // suffix.
        val open = SPUtils.getDebug("open_shoot_without_net_switch", false)
        val openShootWithoutNetSwitch = findCachedView(R.id.openShootWithoutNet) as DebugSwitchView
        val switchCompat: SwitchCompat = openShootWithoutNetSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = open
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onOpenShootWithoutNetChanged(buttonView, isChecked) }
    }


    private fun onTopShootWithSensorChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SPUtils.putDebug("pan_top_shoot_with_sensor", isChecked)
    }


    private fun initTopShootWithSensorSwitch() {
        // The default is false. Reads the same key that onTopShootWithSensorChanged writes.
        val open = SPUtils.getDebug("pan_top_shoot_with_sensor", false)
        val topShootWithSensorSwitch = findCachedView(R.id.topShootWithSensorSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = topShootWithSensorSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = open
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onTopShootWithSensorChanged(buttonView, isChecked) }
    }


    private fun onCameraSettingPanChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SPUtils.putDebug("camera_setting_show_pan", isChecked)
    }

    private fun initCameraSettingPanSwitch() {
        // The default is false. Reads the same key that onCameraSettingPanChanged writes.
        val open = SPUtils.getDebug("camera_setting_show_pan", false)
        val cameraSettingPanSwitch = findCachedView(R.id.cameraSettingPanSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = cameraSettingPanSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = open
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onCameraSettingPanChanged(buttonView, isChecked) }
    }


    private fun onFrameShootPhoneChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SPUtils.putDebug("frame_shoot_enable_phone_switch", isChecked)
    }

    private fun initFrameShootPhoneSwitch() {
        // The default is false. Reads the same key that onFrameShootPhoneChanged writes.
        val open = SPUtils.getDebug("frame_shoot_enable_phone_switch", false)
        val frameShootPhoneSwitch = findCachedView(R.id.frameShootPhoneSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = frameShootPhoneSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = open
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onFrameShootPhoneChanged(buttonView, isChecked) }
    }

    private fun onUseExpandCameraChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The toast asks the user to restart the app. This handler only stores the value and
        // applies nothing to the running app.
        ToastUtil.showShortMessage("设置成功，请重启应用")
        SPUtils.put("use_expand_camera", isChecked, "debug_options_share_data")
    }

    private fun initUseExpandCameraSwitch() {
        // The initial state comes from Debug.isUseExpandCameraEnabled, not from SPUtils.get, while
        // the handler writes "use_expand_camera" to "debug_options_share_data". The row therefore
        // shows whatever Debug reports.
        val enable = Debug.isUseExpandCameraEnabled()
        val usePanoramaTiffSwitch = findCachedView(R.id.useExpandCamera) as DebugSwitchView
        val switchCompat: SwitchCompat = usePanoramaTiffSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onUseExpandCameraChanged(buttonView, isChecked) }
    }

    private fun onUseCellularChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // As with the expand camera switch, the toast asks for a restart and the value is only
        // stored.
        ToastUtil.showShortMessage("设置成功，请重启应用")
        SPUtils.put("use_cellular", isChecked, "debug_options_share_data")
    }

    private fun initUseCellularSwitch() {
        // The initial state comes from Debug.isUseCellularEnabled, while the handler writes
        // "use_cellular" to "debug_options_share_data".
        val enable = Debug.isUseCellularEnabled()
        val useCellularSwitch = findCachedView(R.id.useCellular) as DebugSwitchView
        val switchCompat: SwitchCompat = useCellularSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onUseCellularChanged(buttonView, isChecked) }
    }

    private fun onAutoScanDeviceChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SPUtils.put("auto_scan_device_close_switch", isChecked, "debug_options_share_data")
    }

    private fun initAutoScanDeviceSwitch() {
        // SPUtils.get returns an untyped value that is cast to Boolean. The false default keeps
        // the cast valid when nothing is stored, but a non-Boolean value stored under this key
        // would make the cast throw.
        val enable = SPUtils.get("auto_scan_device_close_switch", false, "debug_options_share_data") as Boolean
        val autoScanDeviceSwitch = findCachedView(R.id.autoScanDeviceSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = autoScanDeviceSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onAutoScanDeviceChanged(buttonView, isChecked) }
    }

    private fun onShootCoverChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // No toast and no report. The value is only stored in "debug_options_share_data".
        SPUtils.put("shoot_cover_switch", isChecked, "debug_options_share_data")
    }

    private fun initShootCoverSwitch() {
        // The default is true, so this row shows as on when nothing is stored.
        val enable = SPUtils.get("shoot_cover_switch", true, "debug_options_share_data") as Boolean
        val shootCoverSwitch = findCachedView(R.id.shootCoverSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = shootCoverSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onShootCoverChanged(buttonView, isChecked) }
    }

    private fun onShootDebugChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Stored without a toast or a report. initShootDebugSwitch reads this key with a false
        // default.
        SPUtils.put("shoot_debug_switch", isChecked, "debug_options_share_data")
    }

    private fun initShootDebugSwitch() {
        val enable = SPUtils.get("shoot_debug_switch", false, "debug_options_share_data") as Boolean
        val shootDebugSwitch = findCachedView(R.id.shootDebugSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = shootDebugSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onShootDebugChanged(buttonView, isChecked) }
    }

    /**
     * 使用拍摄 hdr
     */
    private fun onUseCameraHdrChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The toast asks for a camera restart rather than an app restart. The value is only stored
        // here.
        ToastUtil.showShortMessage("设置成功，请重启相机")
        SPUtils.put("use_camera_hdr", isChecked, "debug_options_share_data")
    }

    /**
     * 使用拍摄 hdr
     */
    private fun initUseCameraHdrSwitch() {
        // The default is true, unlike most switches in this file.
        val enable = SPUtils.get("use_camera_hdr", true, "debug_options_share_data") as Boolean
        val useCameraHdr = findCachedView(R.id.useCameraHdr) as DebugSwitchView
        val switchCompat: SwitchCompat = useCameraHdr.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onUseCameraHdrChanged(buttonView, isChecked) }
    }

    private fun onUsePanoramaChooseChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Stored without a toast or a report. initUsePanoramaChooseSwitch reads this key with a
        // false default.
        SPUtils.put("use_panorama_choose", isChecked, "debug_options_share_data")
    }

    private fun initUsePanoramaChooseSwitch() {
        val enable = SPUtils.get("use_panorama_choose", false, "debug_options_share_data") as Boolean
        val usePanorama = findCachedView(R.id.usePanorama) as DebugSwitchView
        val switchCompat: SwitchCompat = usePanorama.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onUsePanoramaChooseChanged(buttonView, isChecked) }
    }


    private fun onPlySettingChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SPUtils.put("ply_setting_switch", isChecked, "debug_options_share_data")
        // Turning the switch on sends a report labelled "开启点云调节" carrying the brand, model and OS
        // version. Turning it off only stores the value.
        if (isChecked) {
            DigHelper.instance.uploadCustomizedError("开启点云调节", "", "${Build.BRAND} ${Build.MODEL} ${OSUtils.getOsVersion()}", "")
        }
    }

    private fun initPlySettingSwitch() {
        val enable = SPUtils.get("ply_setting_switch", false, "debug_options_share_data") as Boolean
        val fluidVersion = findCachedView(R.id.plySettingSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = fluidVersion.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onPlySettingChanged(buttonView, isChecked) }
    }

    private fun onPhoneShootFocusChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Unlike most switches here, this flag is written with plain SPUtils.put and no file name.
        // initPhoneShootFocusSwitch reads it the same way, so both sides must change together.
        SPUtils.put("phoneShootFocus", isChecked)
        if (isChecked) {
            DigHelper.instance.uploadCustomizedError("phoneShootFocus", "phoneShootFocus",
                    "${Build.BRAND} ${Build.MODEL} ${OSUtils.getOsVersion()}", "")
        }
    }

    private fun initPhoneShootFocusSwitch() {
        // Plain SPUtils.get with no file name, matching the write in onPhoneShootFocusChanged. The
        // default is false.
        val enable = SPUtils.get("phoneShootFocus", false) as Boolean
        val panShootFocus = findCachedView(R.id.phoneShootFocusSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = panShootFocus.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onPhoneShootFocusChanged(buttonView, isChecked) }
    }

    private fun onPhoneShootDefaultCameraChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Plain SPUtils.put with no file name, like phoneShootFocus and panShootFocus. A report is
        // sent only when the switch is turned on.
        SPUtils.put("phoneShootDefaultCamera", isChecked)
        if (isChecked) {
            DigHelper.instance.uploadCustomizedError("phoneShootDefaultCamera", "phoneShootDefaultCamera",
                    "${Build.BRAND} ${Build.MODEL} ${OSUtils.getOsVersion()}", "")
        }
    }

    private fun initPhoneShootDefaultCameraSwitch() {
        val enable = SPUtils.get("phoneShootDefaultCamera", false) as Boolean
        val phoneShootDefaultCamera = findCachedView(R.id.phoneShootDefaultCameraSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = phoneShootDefaultCamera.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onPhoneShootDefaultCameraChanged(buttonView, isChecked) }
    }

    private fun onPhoneShootAnimateGuideChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SPUtils.put("phone_shoot_animate_guide", isChecked, "debug_options_share_data")
        // This is the reverse of the other reporting switches: the report is sent only when the
        // guide is turned off, and initPhoneShootAnimateGuideSwitch gives the guide a default of
        // true.
        if (!isChecked) {
            DigHelper.instance.uploadCustomizedError("phoneShootAnimateGuide", "phoneShootAnimateGuideClose",
                    "${Build.BRAND} ${Build.MODEL} ${OSUtils.getOsVersion()}", "")
        }
    }

    private fun initPhoneShootAnimateGuideSwitch() {
        val enable = SPUtils.get("phone_shoot_animate_guide", true, "debug_options_share_data") as Boolean
        val panShootFocus = findCachedView(R.id.phoneShootAnimateGuideSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = panShootFocus.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onPhoneShootAnimateGuideChanged(buttonView, isChecked) }
    }

    private fun onPanShootFocusChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Plain SPUtils.put with no file name. initPanShootFocusSwitch reads it the same way, with
        // a false default.
        SPUtils.put("panShootFocus", isChecked)
        if (isChecked) {
            DigHelper.instance.uploadCustomizedError("panShootFocus", "panShootFocus",
                    "${Build.BRAND} ${Build.MODEL} ${OSUtils.getOsVersion()}", "")
        }
    }

    private fun initPanShootFocusSwitch() {
        val enable = SPUtils.get("panShootFocus", false) as Boolean
        val panShootFocus = findCachedView(R.id.panShootFocusSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = panShootFocus.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onPanShootFocusChanged(buttonView, isChecked) }
    }

    private fun onPanRotateChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SPUtils.put("pan_rotate_switch", isChecked, "debug_options_share_data")
        // The report labels "panRotateRight" and "panShoot" differ from the stored key. A report
        // is sent only when the switch is turned on.
        if (isChecked) {
            DigHelper.instance.uploadCustomizedError("panRotateRight", "panShoot",
                    "${Build.BRAND} ${Build.MODEL} ${OSUtils.getOsVersion()}", "")
        }
    }

    private fun initPanRotateSwitch() {
        val enable = SPUtils.get("pan_rotate_switch", false, "debug_options_share_data") as Boolean
        val panShootFocus = findCachedView(R.id.panRotateSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = panShootFocus.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onPanRotateChanged(buttonView, isChecked) }
    }

    private fun onAvifShootChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SPUtils.put("shoot_avif_switch", isChecked, "debug_options_share_data")
        // A report labelled "shootAvifAlwaysClose" is sent when the switch is turned on. Turning
        // it off only stores the value.
        if (isChecked) {
            DigHelper.instance.uploadCustomizedError("shootAvifAlwaysClose", "shootAvifAlwaysClose",
                    "${Build.BRAND} ${Build.MODEL} ${OSUtils.getOsVersion()}", "")
        }
    }

    private fun initAvifShootSwitch() {
        val enable = SPUtils.get("shoot_avif_switch", false, "debug_options_share_data") as Boolean
        val panShootFocus = findCachedView(R.id.avifShootSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = panShootFocus.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = enable
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onAvifShootChanged(buttonView, isChecked) }
    }

    private fun onP4ShootInFlutterChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SPUtils.putDebug("p4_shoot_in_flutter", isChecked)
    }

    private fun initP4ShootInFlutterSwitch() {
        // The default is true, read through SPUtils.getDebug, the same store that
        // onP4ShootInFlutterChanged writes.
        val open = (SPUtils.getDebug("p4_shoot_in_flutter", true))
        val p4ShootInFlutterSwitch = findCachedView(R.id.p4ShootInFlutterSwitch) as DebugSwitchView
        val switchCompat: SwitchCompat = p4ShootInFlutterSwitch.findViewCached(R.id.switchBtn) as SwitchCompat
        switchCompat.isChecked = open
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onP4ShootInFlutterChanged(buttonView, isChecked) }
    }

    private fun shareFileTree() {
        // The dialog cannot be cancelled and is shown before any work starts. It stays on screen
        // until ShareTreeLogAction receives it.
        val commonLoadingDialog = CommonLoadingDialog(this)
        commonLoadingDialog.setCancelable(false)
        commonLoadingDialog.show2()
        runLoggedSafely {
            // getExternalFilesDir(null) and externalCacheDir can be null when external storage is
            // unavailable. Each tree is printed only when its directory exists; a missing
            // directory is skipped along with its header.
            val externalFilesDir = getExternalFilesDir(null)
            externalFilesDir?.let {
                // Each tree is framed by a blank line, a header naming the directory and a closing
                // rule, so the dumps can be told apart in the log.
                RsLog.logDefault("\n")
                RsLog.logDefault("------------------------ExternalFilesDir---------------------")
                // printTree is called with an empty first argument for each root. The trees go to
                // RsLog in a fixed order: external files, external cache, internal files, then
                // internal cache.
                FileUtils2.instance.printTree("", it)
                RsLog.logDefault("-------------------------------------------------------------")
            }
            val externalCacheDir = externalCacheDir
            externalCacheDir?.let {
                RsLog.logDefault("\n")
                RsLog.logDefault("------------------------ExternalCacheDir---------------------")
                FileUtils2.instance.printTree("", it)
                RsLog.logDefault("-------------------------------------------------------------")
            }
            val filesDir = filesDir
            (filesDir)?.let {
                RsLog.logDefault("\n")
                RsLog.logDefault("------------------------filesDir---------------------")
                FileUtils2.instance.printTree("", it)
                RsLog.logDefault("-------------------------------------------------------------")
            }
            val cacheDir = cacheDir
            (cacheDir)?.let {
                RsLog.logDefault("\n")
                RsLog.logDefault("------------------------cacheDir---------------------")
                FileUtils2.instance.printTree("", it)
                RsLog.logDefault("-------------------------------------------------------------")
            }
            // The block waits two seconds after the last tree is printed, then posts
            // ShareTreeLogAction, which receives the activity and the dialog that is still
            // showing.
            Thread.sleep(2000L)
            postWrapped(ShareTreeLogAction(this, commonLoadingDialog))
        }
    }

    private fun openPointCheckActivity() {
        startActivity(Intent(this, PointCheckActivity::class.java))
    }

    private fun tryToRecoverOriginData() {
        // The clipboard text is logged before it is checked, so null or empty clipboard content
        // also appears in the log.
        val text = ClipboardUtils.getText(this)
        RsLog.logDefault("tryToRecoverOriginData 剪切板内容为 $text")
        if (text.isNullOrEmpty()) {
            ToastUtil.showShortMessage("请先复制项目ID")
            return
        }
        // The confirmation dialog shows the copied id, and only the right button goes on. Any
        // exception from doRecoverOriginData is caught and only logged, so the user sees no
        // message for it.
        CommonBottomDialog(this)
                .setTitle("确认项目")
                .setDesc("请确认要恢复的项目ID是否正确：\n$text\n如果不正确，请复制正确的项目ID")
                .setLeftButton("取消", EmptyRecoverAction)
                .setRightButton("确认恢复") {
                    try {
                        doRecoverOriginData(text.toString())
                    } catch (e: Exception) {
                        RsLog.logDefault("doRecoverOriginData 操作失败 ${e.message}")
                    }
                }
                .show2()
    }

    private fun doRecoverOriginData(projectCode: String) {
        // The clipboard id is first mapped to the stored project key. Every later lookup,
        // including the project folder, uses dataKey, while RecoverOriginDataTask also receives
        // the original projectCode.
        val dataKey = ProjectDataManager.getMappedProjectId(projectCode)
        if (dataKey.isNullOrEmpty()) {
            ToastUtil.showShortMessage("没有找到对应的项目")
            return
        }
        val projectModel = ProjectDataManager.getProjectModel(dataKey)
        if (projectModel == null) {
            ToastUtil.showShortMessage("没有找到对应的项目!")
            return
        }
        // Only projects whose deviceType is DeviceType.OSCCAMERA continue. Any other type stops
        // with a toast before anything is changed.
        if (projectModel.deviceType != DeviceType.OSCCAMERA) {
            ToastUtil.showShortMessage("只支持操作全景相机项目!")
            return
        }
        // Every scan is marked available again, with error code 0 and an empty message, and the
        // project is saved at once. This happens before the folder check, so these resets stay
        // saved even when the folder lookup below fails.
        projectModel.scanModels.forEach {
            it.isUnavailableScan = false
            it.unavailableErrorCode = 0
            it.unavailableErrorMsg = ""
        }
        ProjectDataManager.saveProject("恢复数据", projectModel)

        val localFolderPath = ProjectFileManager.getProjectDir(dataKey)
        // A null project directory ends the flow with a toast. No dialog has been shown at this
        // point.
        if (localFolderPath == null) {
            ToastUtil.showShortMessage("项目路径不存在")
            return
        }
        // The task receives the ALIGN subfolder of the project directory and an empty ScanModel
        // list. File only builds the path, so the folder does not have to exist here.
        val alignFolderFile = File(localFolderPath, "ALIGN")
        val originalSrcFiles = ArrayList<ScanModel>()

        val progressDialog = CommonLoadingDialog(this)
        // Unlike the file tree dialog, this one can be cancelled by the user. It is handed to
        // RecoverOriginDataTask together with the activity.
        progressDialog.setCancelable(true)
        progressDialog.show2()

        runLoggedSafely(RecoverOriginDataTask(projectModel, dataKey, alignFolderFile, originalSrcFiles, progressDialog, projectCode, this))
    }

    private fun importProject() {
        // The dialog has only a left button, for choosing a file. Its text says that only raw
        // project data, named as the project id plus .zip, can be imported.
        CommonBottomDialog(this)
                .setTitle("提示")
                .setDesc("只支持导入项目原始数据，文件命名如下\n项目id.zip")
                .setLeftButton("选择文件导入") {
                    doImport()
                }.show2()
    }

    private fun doImport() {
        // The storage permission array is spread into RPermissionCheck. The lambda opens the media
        // picker with a default IPicker.Config and passes results to ImportPickerCallback, which
        // is bound to this activity.
        RPermissionCheck(this, *PermissionUtils.getStoragePermissions()) {
            RsMediaPicker.getPicker().pick(this, IPicker.Config(), ImportPickerCallback(this))
        }
    }

    /**
     * Looks up a view by id, caching it for later lookups.
     */
    fun findCachedView(id: Int): View? {
        // A cache hit returns at once. On a miss, findViewById is called and only a non-null
        // result is stored, so an id missing from the layout returns null every time.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
