/*
 * Builds a debug settings screen. onCreate inflates the layout, wires buttons to handlers in the
 * companion object, then runs setup methods. Each setup method reads a stored value into a switch,
 * text field or spinner and attaches a listener that writes changes back under the same key. Most
 * values live in the "debug_options_share_data" preference file. The three text-and-button inputs
 * use SPUtils calls with no file name, and the capture mode goes through RsSettings. Spinners go
 * through initSpinner, which reorders the list so the stored value shows first. A QR scan view
 * model, built reflectively, emits scan results that initListener copies to the clipboard.
 */
package com.lansaren.dimensionplus.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.RsSettings
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.observeInActivity
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.Debug
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.debug.activity.ReadProjectInfoActivity
import com.lansaren.dimensionplus.debug.view.DebugChooseView
import com.lansaren.dimensionplus.debug.view.DebugInputView
import com.lansaren.dimensionplus.debug.view.DebugSwitchView
import com.lansaren.dimensionplus.debug.view.DebugTipView
import com.lansaren.dimensionplus.filemanage.FileManagerActivity
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.share.ShareDialogItem
import com.lansaren.dimensionplus.view.ShareDialog
import com.ellario.android.viewmodel.GaloisShootGuideVModel
import com.ellario.android.viewmodel.QrcodeScanVModel
import com.ellario.android.viewmodel.ShootGuideVModel
import java.io.File

/**
 * The activity keeps a single field, the scan view model. Every other setting is read from or
 * written to preferences when needed, so the screen holds no other state between calls.
 */
class DebugActivity : BaseActivity() {
    // The view model is created reflectively with the activity's module scope and bound to its store.
    private val scanViewModel: QrcodeScanVModel by ViewModelLazy(
        QrcodeScanVModel::class,
        { this@DebugActivity.viewModelStore },
        {
            // The factory ignores any other constructor and always builds the class through the
            // single-argument ModuleScope constructor, then binds the store and common view model
            // before handing the instance out.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // getConstructor only finds a public constructor taking exactly
                        // ModuleScope. If there is none, a NoSuchMethodException is thrown, which
                        // neither catch clause handles, so it propagates unwrapped.
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@DebugActivity.getActivityModuleScope())
                        // bindStore and bindCommonViewModel are looked up by name and exact
                        // parameter type, so both must be public. They are invoked in this order,
                        // store first, on the new instance.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, this@DebugActivity.viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, this@DebugActivity.commonViewModel)
                        // The instance is returned only after both bind calls succeed. Any
                        // exception from invoke escapes without a half-bound model being returned.
                        return model
                    } catch (e: InstantiationException) {
                        // Only InstantiationException and IllegalAccessException are wrapped in a
                        // RuntimeException that names the class. Other reflection failures keep
                        // their own type.
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    //-------------------------------------------------------------------------------------------------------------OPEN

    fun openPanCameraSettingsActivity(view: View) {
        // The public signature with a single View parameter is the one an XML android:onClick
        // handler needs.
        startActivity(Intent(this, PanCameraSettingActivity::class.java))
    }

    private fun setupStorageTip() {
        // The value is read from the default SPUtils file, not the debug file, and converted with
        // toString. The field therefore shows whatever text was saved, or nothing when no value
        // exists.
        val deviceStorageTipSize = SPUtils.get("deviceStorageTipLevel", "").toString()
        // Inside apply, findViewById searches only this DebugInputView's children. That is why
        // editText and bt01 can reuse the same ids in the column and row inputs without clashing.
        findViewById<DebugInputView>(R.id.storageTipLevel).apply {
            findViewById<AppCompatEditText>(R.id.editText).setText(deviceStorageTipSize)
            findViewById<AppCompatButton>(R.id.bt01).setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    val text: Editable? = findViewById<AppCompatEditText>(R.id.editText).text
                    if (text != null) {
                        try {

                            // toInt throws on empty text, non-digits or numbers outside the Int
                            // range. The catch below turns all of these into an error toast, and
                            // nothing is stored.
                            val value = text.toString().toInt()
                            // The accepted range is 0 to 99 inclusive. For example, 100 or -1 only
                            // shows a toast, while 42 is stored as the string "42".
                            if (value < 0) {
                                ToastUtil.showShortMessage("请输入0到99之间的数字")
                            } else if (value > 99) {
                                ToastUtil.showShortMessage("请输入0到99之间的数字")
                            } else {
                                // The number is stored as a string, matching the toString read at
                                // the top of this method.
                                SPUtils.put("deviceStorageTipLevel", "${value}")
                                ToastUtil.showShortMessage("设置成功")
                            }

                        } catch (e: Exception) {

                            ToastUtil.showShortMessage("请输入正确的数字")

                        }
                    }
                }
            })
        }
    }


    private fun setup16kPermission() {
        // The cast requires a Boolean under this key. A value of another type stored there would
        // make the cast throw during setup.
        val is16k = SPUtils.get("16k_switch", false, "debug_options_share_data") as Boolean
        findViewById<DebugSwitchView>(R.id._16kPermission).findViewById<SwitchCompat>(R.id.switchBtn)
            .apply {
                this.isChecked = is16k
                // The listener is attached only after isChecked is restored, so restoring the
                // stored state does not write it back.
                setOnCheckedChangeListener { _, isChecked -> on16kPermissionChanged(isChecked) }
            }
    }


    private fun setupPanShootColumn() {
        val value = SPUtils.get("panShootColumn", "").toString()
        findViewById<DebugInputView>(R.id.panShootColumn).apply {
            findViewById<AppCompatEditText>(R.id.editText).setText(value)
            findViewById<AppCompatButton>(R.id.bt01).setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    val text: Editable? = findViewById<AppCompatEditText>(R.id.editText).text
                    if (text != null) {
                        try {

                            // As with the storage tip, any parse failure falls through to the
                            // catch and leaves the stored value unchanged.
                            val columns = text.toString().toInt()
                            // Any value below 1 clears the setting by storing an empty string. For
                            // example, 0 or -3 clears it, and 12 is stored as "12". There is no
                            // upper bound.
                            if (columns < 1) {
                                SPUtils.put("panShootColumn", "")
                                ToastUtil.showShortMessage("已清除云台每圈张数设置")
                            } else {
                                SPUtils.put("panShootColumn", "${columns}")
                                ToastUtil.showShortMessage("设置成功")
                            }

                        } catch (e: Exception) {

                            ToastUtil.showShortMessage("请输入正确的数字")

                        }
                    }
                }
            })
        }
    }

    private fun setupPanShootRow() {
        val value = SPUtils.get("panShootRow", "").toString()
        findViewById<DebugInputView>(R.id.panShootRow).apply {
            findViewById<AppCompatEditText>(R.id.editText).setText(value)
            findViewById<AppCompatButton>(R.id.bt01).setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    val text: Editable? = findViewById<AppCompatEditText>(R.id.editText).text
                    if (text != null) {
                        try {

                            // Same rule as the column count: a value below 1 clears the key with
                            // an empty string, and a positive value is stored as its decimal
                            // string.
                            val rows = text.toString().toInt()
                            if (rows < 1) {
                                SPUtils.put("panShootRow", "")
                                ToastUtil.showShortMessage("已清除云台圈数设置")
                            } else {
                                SPUtils.put("panShootRow", "${rows}")
                                ToastUtil.showShortMessage("设置成功")
                            }

                        } catch (e: Exception) {

                            ToastUtil.showShortMessage("请输入正确的数字")

                        }
                    }
                }
            })
        }
    }


    private fun setupAppEnvSpinner() {

        // The environment tip is filled before the spinner exists. The spinner's listener calls
        // showDeviceInfo again after each environment selection.
        showDeviceInfo()

        // For "appEvn", this order only sets the order of the other entries. The default comes
        // from Debug.getDefaultEnvironment(), not from the first element.
        val environment = ArrayList<String>().apply {
            add("release")
            add("debug")
            add("qa")
        }
        val appEnvs: Spinner = findViewById<DebugChooseView>(R.id.appEnvChoose).findViewById(R.id.spinner)


        // "appEvn" is the one element that initSpinner treats as its own key, with a default from
        // Debug rather than from the list.
        initSpinner("appEvn", appEnvs, environment)

    }

    private fun setupHosts() {
        // Each of the four lists is optional. A missing key leaves its spinner with no adapter and
        // no listener.
        val hostLists = NetWorkAddressConfig.getHostLists()

        val newHosts = hostLists["HOST_NEW"]
        if (null != newHosts) {
            val spinner_new_host: Spinner =
                findViewById<DebugChooseView>(R.id.hostChooseNew).findViewById(R.id.spinner)
            // The first entry of each host list becomes the preference key, so a selection here is
            // saved under that first entry, not under "HOST_NEW".
            initSpinner("HOST_NEW", spinner_new_host, newHosts)
        }

        val otherHosts = hostLists["HOST_OTHER"]
        if (null != otherHosts) {
            val spinner_other_host: Spinner =
                findViewById<DebugChooseView>(R.id.hostChoosOther).findViewById(R.id.spinner)
            initSpinner("HOST_OTHER", spinner_other_host, otherHosts)
        }

        val uploadHosts = hostLists["UPLOAD_HOST"]
        if (null != uploadHosts) {
            val uploadHostSpinner: Spinner =
                findViewById<DebugChooseView>(R.id.uploadHostChoose).findViewById(R.id.spinner)
            initSpinner("UPLOAD_HOST", uploadHostSpinner, uploadHosts)
        }

        val h5Hosts = hostLists["H5_ORIGIN"]
        if (null != h5Hosts) {
            val spinner_h5host: Spinner =
                findViewById<DebugChooseView>(R.id.h5HostChoose).findViewById(R.id.spinner)
            initSpinner("H5_ORIGIN", spinner_h5host, h5Hosts)
        }

        val etCustomGatewayHost = findViewById<EditText>(R.id.et_custom_gateway_host)
        // The field is pre-filled from the same key and file that the button below writes, so the
        // last saved custom gateway host reappears.
        etCustomGatewayHost.setText(SPUtils.get("https://app-gateway.lansaren.cn", "", "debug_options_share_data") as String)
        findViewById<Button>(R.id.btn_custom_gateway_host).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The gateway host is both pushed into NetWorkAddressConfig right away and
                // persisted. The custom upload host below is only persisted.
                NetWorkAddressConfig.putGatewayHost(findViewById<EditText>(R.id.et_custom_gateway_host)
                        .text.toString())
                // The text is read from the field again, not from the etCustomGatewayHost local,
                // so the saved value is whatever is in the view at click time.
                SPUtils.put("https://app-gateway.lansaren.cn", findViewById<EditText>(R.id.et_custom_gateway_host).text.toString(), "debug_options_share_data")
                ToastUtil.showDialogToast("成功")
            }
        })

        val etCustomUploadHost = findViewById<EditText>(R.id.et_custom_upload_host)
        etCustomUploadHost.setText(SPUtils.get("rsDebugUploadHost", "", "debug_options_share_data") as String)
        findViewById<Button>(R.id.btn_custom_upload_host).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The upload host is stored as typed, with no format check. An empty field stores
                // an empty string.
                SPUtils.put("rsDebugUploadHost",findViewById<EditText>(R.id.et_custom_upload_host).text.toString(), "debug_options_share_data")
                ToastUtil.showDialogToast("成功")
            }
        })
    }

    private fun showDeviceInfo() {
        // The three values are joined with " - " separators in the order model, brand, hardware.
        val deviceInfo = Build.MODEL + " - " + Build.BRAND + " - " + Build.HARDWARE
        findViewById<DebugTipView>(R.id.deviceInfo).findViewById<TextView>(com.core.util.R.id.title).text = deviceInfo

        // This text is a fixed literal set at build time, not read from the device or from
        // preferences.
        findViewById<DebugTipView>(R.id.commitTip).findViewById<TextView>(com.core.util.R.id.title).text =
                "89e634b42/update version 3.54.2/Tue Jul 8 18:26:15 2025 +0800/dev-user"

        // This line reads the stored environment with an empty default. Until the spinner has
        // written a selection, it can show no value even though the spinner already displays the
        // default environment.
        findViewById<DebugTipView>(R.id.evnTip).findViewById<TextView>(com.core.util.R.id.title).text =
            "当前运行环境：${SPUtils.get("appEvn", "", "debug_options_share_data") as String}"

        // The description line always shows the build's default environment, independent of the
        // stored selection.
        findViewById<DebugTipView>(R.id.evnTip).findViewById<TextView>(R.id.des).text =
            Debug.getDefaultEnvironment() + "包"

    }


    private fun setupGaloisOrientation() {
        val orientationGalois = SPUtils.get("galois_orientation_switch", false, "debug_options_share_data") as Boolean
        findViewById<DebugSwitchView>(R.id.orientationSwitch).findViewById<SwitchCompat>(R.id.switchBtn).apply {
            this.isChecked = orientationGalois
            setOnCheckedChangeListener { _, isChecked -> onGaloisOrientationChanged(isChecked) }
        }
    }





    private fun setupPanShootFocus() {
        val boolean = SPUtils.get("pan_shoot_focus_switch", false, "debug_options_share_data")
                as Boolean
        findViewById<DebugSwitchView>(R.id._panShootFocus).findViewById<SwitchCompat>(R.id.switchBtn).apply {
            this.isChecked = boolean
            setOnCheckedChangeListener { _, isChecked -> onPanShootFocusChanged(isChecked) }
        }
    }

    private fun setupCaptureMode() {
        // Unlike the other switches, this state comes from RsSettings for this device type, and
        // the change handler writes it through the same object.
        val userCaptureMode = RsSettings(DeviceType.GALOIS).isCaptureModeEnabled()
        findViewById<DebugSwitchView>(R.id._captureMode).findViewById<SwitchCompat>(R.id.switchBtn).apply {
            this.isChecked = userCaptureMode
            setOnCheckedChangeListener { _, isChecked -> onGaloisCaptureModeChanged(isChecked) }
        }
    }

    private fun setupSectionSwitch() {
        // This switch is the only one here that defaults to true when nothing is stored.
        val open = SPUtils.get("section_switch",true, "debug_options_share_data") as Boolean
        findViewById<DebugSwitchView>(R.id.sectionSwitch).findViewById<SwitchCompat>(R.id.switchBtn).apply {
            this.isChecked = open
            setOnCheckedChangeListener { button, isChecked -> onSectionSwitchChanged(button, isChecked) }
        }
    }


    private fun setupSectionLimitSwitch() {
        val open = SPUtils.get("section_limit_switch",false, "debug_options_share_data") as Boolean
        findViewById<DebugSwitchView>(R.id.sectionLimitSwitch).findViewById<SwitchCompat>(R.id.switchBtn).apply {
            this.isChecked = open
            setOnCheckedChangeListener { button, isChecked -> onSectionLimitSwitchChanged(button, isChecked) }
        }
    }


    private fun setupLansarenSwitch() {
        val open = SPUtils.get("lansaren_switch", false, "debug_options_share_data")
                as Boolean
        findViewById<DebugSwitchView>(R.id.lansarenSwitch).findViewById<SwitchCompat>(R.id.switchBtn).apply {
            this.isChecked = open
            setOnCheckedChangeListener { button, isChecked -> onLansarenSwitchChanged(button, isChecked) }
        }
    }


    /**
     * For host lists, the first entry is both the preference key and the default value. For
     * "appEvn", the key is "appEvn" and the default is Debug.getDefaultEnvironment(). The stored value is
     * moved to index 0 so the spinner, which starts on position 0, shows it as selected. A stored
     * value missing from the list is inserted at the front, so custom values survive. Example:
     * list [a, b, c] with key a and stored "b" becomes [b, a, c].
     */
    private fun initSpinner(element: String, spinner: Spinner, list: List<String>) {

        var key: String
        var defaultValue: String
        // The copy keeps the caller's list, such as a host list from NetWorkAddressConfig, from
        // being reordered or grown by the steps below.
        val codeList = ArrayList(list).toMutableList()
        // The list must be non-empty, because an empty list makes this index throw before any
        // preference is read.
        key = codeList[0]
        defaultValue = key
        if ("appEvn" == element) {
            key = element
            defaultValue = Debug.getDefaultEnvironment()
        }
        // The cast assumes a String is stored under the key. For host lists the default is the
        // first entry, so a fresh install selects it.
        val selectedCode = SPUtils.get(key, defaultValue, "debug_options_share_data") as String
        // indexOf returns the first match, so with duplicate entries only the first copy is moved
        // to the front.
        val index: Int = codeList.indexOf(selectedCode)
        if (index >= 0 && codeList[index] != null) {
            val remove = codeList.removeAt(index)
            // For example, with [a, b, c] and stored "c", removing index 2 gives [a, b], and
            // inserting at 0 gives [c, a, b].
            codeList.add(0, remove)
        } else if (index == -1) {
            // For example, a stored "x" absent from [a, b, c] gives [x, a, b, c]. The list grows
            // by one, and the original entries keep their order.
            codeList.add(0, selectedCode)
        }
        val adapter = ArrayAdapter(
            this,
            R.layout.layout_spinner_item,
            codeList
        )
        adapter.setDropDownViewResource(R.layout.layout_spinner_dropdown_item)
        // The adapter is set before the listener, and position 0 now holds the stored or default
        // value.
        spinner.adapter = adapter
        // The first selection event at position 0 writes back the value already stored or
        // defaulted, so it leaves the setting unchanged.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                v: View?,
                position: Int,
                id: Long
            ) {
                // The saved value is the adapter item, which is the text shown in layout_spinner_item.
                val selected = parent?.getItemAtPosition(position)?.toString() ?: return
                // The key was fixed before the reorder. For example, with key a, picking c stores
                // "c" under a, even though the list now starts with another entry.
                SPUtils.put(key, selected, "debug_options_share_data")
                if ("appEvn" == element) {
                    // Refreshing the tips here keeps the shown environment in step with the value
                    // just saved.
                    showDeviceInfo()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    fun initListener() {
        // Every value emitted by scanResultView is passed to copyUrlToClipboard, which does
        // nothing for null.
        observeInActivity(scanViewModel.scanResultView) { url -> copyUrlToClipboard(url) }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_debug)

        // These handlers live in the companion object. Handlers that need views receive the
        // activity explicitly instead of using this.
        findViewById<Button>(R.id.btn_reset_guide).setOnClickListener { onResetGuideClick(it) }
        findViewById<Button>(R.id.btn_reset_section_guide).setOnClickListener { onSectionResetGuideClick(it) }


        findViewById<Button>(R.id.btn_read_project_info).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val intent = Intent(this@DebugActivity, ReadProjectInfoActivity::class.java)
                startActivity(intent)
            }
        })


        // The log handlers get the activity because they start FileManagerActivity from it.
        findViewById<Button>(R.id.btn_open_log_export).setOnClickListener { onLogExportClick(this, it) }
        findViewById<Button>(R.id.btn_open_log_dir).setOnClickListener { onOpenLogDirClick(this, it) }

        findViewById<Button>(R.id.btn_algorithm_test).setOnClickListener { onAlgorithmTestClick(it) }


        findViewById<Button>(R.id.btn_continuous_shoot).setOnClickListener { onContinuousShootClick(this, it) }

        findViewById<Button>(R.id.btn_share_dialog).setOnClickListener { onShareDialogClick(this, it) }

        findViewById<Button>(R.id.btn_privacy_policy).setOnClickListener { onPrivacyPolicyClick(this, it) }
        findViewById<Button>(R.id.btn_active_space).setOnClickListener { onActiveSpaceClick(it) }

        // The storage tip size is kept as a string with default "5". The pan delay is kept as a
        // Long with default 200, and toString turns each into field text.
        findViewById<EditText>(R.id.et_storage_setting).setText(
            SPUtils.get("storage_tip_size", "5", "debug_options_share_data").toString()
        )
        findViewById<EditText>(R.id.et_pan_shoot_delay_setting).setText(
            SPUtils.get("pan_shoot_delay", 200L, "debug_options_share_data").toString()
        )

        // Both buttons save whatever their field holds when clicked. The values restored above are
        // shown but not saved again until a click.
        findViewById<Button>(R.id.btn_storage_setting).setOnClickListener { onStorageClick(this, it) }
        findViewById<Button>(R.id.btn_pan_shoot_delay_setting).setOnClickListener { onPanDelayClick(this, it) }

        findViewById<TextView>(R.id.restartTv).setOnClickListener { onRestartTvClick(it) }

        findViewById<Button>(R.id.btn_wifi_test).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                startActivity(Intent(this@DebugActivity, WifiTestActivity::class.java))
            }
        })

        findViewById<Button>(R.id.flutter_test).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                this@DebugActivity.startActivity(Intent(this@DebugActivity, FlutterTestActivity::class.java))
            }
        })

        findViewById<ImageView>(R.id.scan_qrcode_view).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val scanViewModel = this@DebugActivity.scanViewModel
                // Only the scan is started here. The result comes back through scanResultView,
                // observed in initListener.
                scanViewModel.openScan()
            }
        })

        // setupAppEnvSpinner runs first and fills the environment tip. Each later setup reads and
        // binds its own key.
        setupAppEnvSpinner()
        setupHosts()
        setupGaloisOrientation()
        setupSectionSwitch()
        setupSectionLimitSwitch()
        setupLansarenSwitch()
        setup16kPermission()
        setupCaptureMode()
        setupPanShootFocus()
        setupPanShootColumn()
        initListener()
        setupPanShootRow()
        setupStorageTip()

    }

    fun copyUrlToClipboard(url: String?) {
        // A null url skips everything, including the toast.
        url?.apply {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "Label" is only the clip's description. The pasted content is the url itself.
            val clip: ClipData = ClipData.newPlainText("Label", url)
            clipboard.setPrimaryClip(clip)
            ToastUtil.showShortMessage("url 直接粘贴可用 ")
        }
    }

    /**
     * The companion holds only handler functions and no fields. All state they touch lives in
     * preferences, RsSettings or the passed activity.
     */
    companion object {

        // Debug参数--重置拍摄引导
        fun onResetGuideClick(view: View) {
            ToastUtil.showLongToast("已重置")
            // Reset clears the shoot guide state through ShootGuideVModel and also removes the
            // preference file named "performanceTipsShowTime".
            ShootGuideVModel.resetAll()
            SPUtils.removeFile("performanceTipsShowTime")
        }

        // Debug参数--重置伽罗华拍摄引导
        fun onSectionResetGuideClick(view: View) {
            GaloisShootGuideVModel.reset()
            ToastUtil.showLongToast("已重置")
        }

        fun onLogExportClick(activity: DebugActivity, view: View) {
            // The export always targets the same path under the project root directory.
            val file = File(ProjectFileManager.getRootDir(), "logexport/log.log")

            val parentFile = file.getParentFile()
            // mkdirs creates the logexport folder if needed. Its result is ignored, so a failure
            // to create it only shows up when the copy fails.
            parentFile?.mkdirs()
            ToastUtil.showShortMessage("导出日志文件")
            // The copy runs inside runLoggedSafely. Follow-up UI work, toasts and the activity
            // start, is done through postWrapped in both the success and failure branches.
            runLoggedSafely {
                try {
                    // createLogFile supplies the source file. Any exception from it or from the
                    // copy reaches the catch and produces the failure toast with its message.
                    FileUtils.copyFile(RsLog.createLogFile(), file)
                    postWrapped {
                        ToastUtil.showShortMessage("导出成功")
                        val intent = Intent(activity, FileManagerActivity::class.java)
                        // The file manager is opened on the folder that holds the export, not on
                        // the log file itself.
                        intent.putExtra("filePath", file.getParentFile()?.absolutePath)
                        activity.startActivity(intent)
                    }
                } catch (e: Exception) {
                    postWrapped {
                        ToastUtil.showShortMessage("导出失败:" + e.message)
                    }
                }
            }
        }

        fun onOpenLogDirClick(activity: DebugActivity, view: View) {

            val intent = Intent(activity, FileManagerActivity::class.java)
            // This opens the live log root from RsLog, not the exported copy.
            intent.putExtra("filePath", RsLog.getLogRoot().absolutePath)
            activity.startActivity(intent)
        }

        fun onActiveSpaceClick(view: View) {
        }

        fun onAlgorithmTestClick(view: View) {
        }

        fun onStorageClick(activity: DebugActivity, view: View) {
            val storageSize =
                activity.findViewById<EditText>(R.id.et_storage_setting).text.toString()
            // The text is stored as typed, as a string, matching how onCreate reads it back with
            // toString.
            SPUtils.put("storage_tip_size", storageSize, "debug_options_share_data")
            ToastUtil.showDialogToast("成功")
        }

        fun onPanDelayClick(activity: DebugActivity, view: View) {
            val delay =
                activity.findViewById<EditText>(R.id.et_pan_shoot_delay_setting).text.toString()
            // The raw field text is parsed before anything is stored; invalid text stores nothing.
            val delayValue = delay.toLongOrNull()
            if (delayValue == null) {
                ToastUtil.showShortMessage("请输入正确的数字")
                return
            }
            // The delay is stored as a Long, matching the 200L default read in onCreate. For
            // example, "350" stores 350L, and "3.5" is rejected above.
            SPUtils.put("pan_shoot_delay", delayValue, "debug_options_share_data")
            ToastUtil.showDialogToast("成功")
        }

        //Debug参数--重启app
        fun onRestartTvClick(view: View) {
            // Exiting the process ends every activity at once with status 0.
            System.exit(0)
        }

        fun onContinuousShootClick(activity: DebugActivity, view: View) {
            val num = activity.findViewById<EditText>(R.id.et_num).text.toString()
            // Empty input is checked first, with its own message.
            if (num == "") {
                Toast.makeText(activity, "请输入数字", Toast.LENGTH_SHORT).show()
                return
            }
            // Non-integer text falls back to 0 so it fails the range check. For example, "abc" and
            // "0" are rejected, "1000" is accepted, and "1001" is rejected.
            val number = num.toIntOrNull() ?: 0
            // Values below 1 and above 1000, and text that is no integer, are rejected before the
            // shoot screen opens.
            if (number < 1 || number > 1000) {
                ToastUtil.showLongToast("清输入1~1000以内的整数！")
                return
            }
            val intent = Intent(activity, ContinuousShootActivity::class.java)
            // The count goes to ContinuousShootActivity as an Int extra named "num".
            intent.putExtra("num", number)
            // The field is cleared before the new screen starts, so returning here shows it empty.
            activity.findViewById<EditText>(R.id.et_num).setText("")
            activity.startActivity(intent)
        }

        fun onShareDialogClick(activity: DebugActivity, view: View) {
            // The items are added in this order, so the list passed to ShareDialog has five
            // entries, with index 0 being the first one added.
            val items = java.util.ArrayList<ShareDialogItem>()
            items.add(ShareDialogItem(R.drawable.ic_share_wechat, "微信"))
            items.add(ShareDialogItem(R.drawable.ic_share_wx_circle, "朋友圈"))
            items.add(ShareDialogItem(R.drawable.ic_share_weibo, "微博"))
            items.add(ShareDialogItem(R.drawable.ic_share_link, "复制链接"))
            items.add(ShareDialogItem(R.drawable.ic_share_generate_video, "生成视频"))
            val shareDialog = ShareDialog(activity, items)
            shareDialog.setListener(object : ShareDialog.OnClickShareDialogItem {
                override fun onShareItemClick(dialogItem: ShareDialogItem?, position: Int) {
                    // The clicked item's text is shown in a toast, and the dialog is then closed
                    // with dismiss2, the counterpart of show2 below.
                    ToastUtil.showShortToast(dialogItem?.text)
                    shareDialog.dismiss2()
                }
            })
            shareDialog.show2()
        }

        //Debug参数--隐私政策
        fun onPrivacyPolicyClick(activity: DebugActivity, view: View) {
            val intent = Intent(activity, PrivacyPolicyActivity::class.java)
            activity.startActivity(intent)
        }

        //Debug参数
        fun onLansarenSwitchChanged(button: CompoundButton, isChecked: Boolean) {
            // Each toggle is written at once, under the same key and file that setupLansarenSwitch
            // reads.
            SPUtils.put("lansaren_switch", isChecked, "debug_options_share_data")
        }

        //Debug参数
        fun onSectionLimitSwitchChanged(button: CompoundButton, isChecked: Boolean) {
            // Each toggle is written at once, to the same key and file that
            // setupSectionLimitSwitch reads.
            SPUtils.put("section_limit_switch", isChecked, "debug_options_share_data")
        }

        //Debug参数
        fun onSectionSwitchChanged(button: CompoundButton, isChecked: Boolean) {
            // The key and file match setupSectionSwitch, whose read default is true.
            SPUtils.put("section_switch", isChecked, "debug_options_share_data")
        }

        fun on16kPermissionChanged(isChecked: Boolean) {
            // Each toggle is stored at once, to the same key and file read by setup16kPermission.
            SPUtils.put("16k_switch", isChecked, "debug_options_share_data")
        }

        //Debug参数--相机方向
        fun onGaloisOrientationChanged(isChecked: Boolean) {
            // Each toggle is stored at once, to the key and file read by setupGaloisOrientation.
            SPUtils.put("galois_orientation_switch", isChecked, "debug_options_share_data")
        }

        //Debug参数--相机采集模式
        fun onGaloisCaptureModeChanged(isChecked: Boolean) {
            // A new RsSettings for the same device type is created on each toggle. The value is
            // written through it, the same path setupCaptureMode reads.
            RsSettings(DeviceType.GALOIS).setCaptureModeEnabled(isChecked)
        }

        //Debug参数
        fun onPanShootFocusChanged(isChecked: Boolean) {
            // Each toggle is stored at once, to the key and file read by setupPanShootFocus.
            SPUtils.put("pan_shoot_focus_switch", isChecked, "debug_options_share_data")
        }


    }
}
