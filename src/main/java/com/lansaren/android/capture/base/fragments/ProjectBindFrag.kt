/*
 * Provides a screen where the user types or scans a binding code, has the server validate it,
 * enters a project name, and then starts VR generation. Text watchers keep bindCode and
 * projectName in step with the two inputs. checkBindCode runs on the Executor's background thread,
 * sets the volatile validated flag and posts one of three result handlers back to the main thread.
 * The generate button is enabled once validation has passed and the name is non-empty. The three
 * view models live in the activity's ViewModelStore and are built by a reflective factory, and the
 * observers registered in onViewModelAvailable deliver scan results, project data and generation
 * outcomes.
 */
package com.lansaren.android.capture.base.fragments

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.execute.Executor
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ValidateInfoModel
import com.lansaren.android.base.RsBase
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.CommonToastDialog
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.QrcodeScanVModel
import com.ellario.android.viewmodel.model.DoGenerateVrResult

class ProjectBindFrag : BaseTouchEventFragment() {
    /**
     * All three view models are scoped to the activity's store rather than this fragment's, so
     * they outlive this view and are shared with anything else using that activity store.
     */
    private val projectDataModel: ProjectDataModel by ViewModelLazy(
            ProjectDataModel::class, { requireActivity().viewModelStore }, { viewModelFactory() })
    private val qrcodeScanVModel: QrcodeScanVModel by ViewModelLazy(
            QrcodeScanVModel::class, { requireActivity().viewModelStore }, { viewModelFactory() })
    private val captureBaseVModel: CaptureBaseVModel by ViewModelLazy(
            CaptureBaseVModel::class, { requireActivity().viewModelStore }, { viewModelFactory() })
    /**
     * This callback is registered in onViewModelAvailable and removed in onDestroyView. Because it
     * is constructed enabled, it consumes back presses even when no fragment is found under TAG,
     * in which case it does nothing.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
                val fragment: Fragment? = fragmentManager.findFragmentByTag(TAG)
                if (null != fragment) {
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(
                                    R.anim.theme_bottom_move_in,
                                    R.anim.theme_bottom_move_out,
                                    R.anim.theme_bottom_move_in,
                                    R.anim.theme_bottom_move_out
                            )
                            .remove(fragment)
                            .commit()
                }
            }
        }
    }
    private var qrcodeInput: EditText? = null
    private var nameInput: EditText? = null
    private var nameClearIcon: ImageView? = null
    private var qrcodeClearIcon: ImageView? = null
    private var scanResultText: TextView? = null
    private var fillHintText: TextView? = null
    @Volatile
    private var validated: Boolean = false
    private var generateButton: View? = null
    /**
     * Holds the last code sent for validation when the input lost focus, so leaving an unchanged
     * field does not trigger another request. The generate click and the code clear icon reset it
     * to "" so the next focus loss validates again.
     */
    private var lastCheckedCode = ""
    /**
     * Mirrors the code input through its TextWatcher, and is overwritten with the server's
     * bindCode after a lookup.
     */
    private var bindCode = ""
    private var projectName: String = ""
    /**
     * The application context is used for network checks and toasts, so those calls do not need
     * the fragment to be attached.
     */
    private var appContext: Context = RsBase.application

    /**
     * Get a {@link ViewModelProvider.Factory} that defines the scope of this.
     */
    private fun viewModelFactory(): ViewModelProvider.Factory {
        // Each view model class must have a constructor taking a ModuleScope and public methods
        // bindStore(ViewModelStore) and bindCommonViewModel(CommonViewModel). Only
        // InstantiationException and IllegalAccessException are wrapped, so reflection errors such
        // as NoSuchMethodException propagate unchanged.
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val vm = modelClass
                        .getConstructor(ModuleScope::class.java)
                        .newInstance(getFragmentModuleScope()) as ViewModel
                    (modelClass.getMethod("bindStore", ViewModelStore::class.java)).invoke(vm, requireActivity().viewModelStore)
                    (modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)).invoke(vm, commonViewModel)
                    return vm as T
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    }

    // 校验失败
    private fun showValidateError(validateInfo: ValidateInfoModel) {
        // The handler is posted from a background thread and may run after the fragment has
        // detached, so it returns early when the fragment has no context.
        if (null == context) {
            return
        }
        // The !! relies on checkBindCode calling this only when exception is non-null. Three known
        // codes get fixed messages, and any other code shows the server's msg text.
        scanResultText?.text = when (validateInfo.exception!!.code) {
            -10019 -> "内容不能为空"
            -10018 -> "创建项目失败"
            -10017 -> "项目数据初始化失败"
            else -> validateInfo.exception!!.msg
        }
        scanResultText?.setTextColor(Color.RED)
        scanResultText?.visibility = View.VISIBLE
        fillHintText?.visibility = View.GONE
        setGenerateEnabled(false)
    }

    // 项目不存在校验失败
    private fun showProjectNotFound(validateInfo: ValidateInfoModel) {
        if (null == context) {
            return
        }
        // Stores the code echoed back by the server in bindCode; the text shown in the input is
        // left as the user typed it.
        bindCode = validateInfo.bindCode
        scanResultText?.text = "未发现该项目"
        scanResultText?.setTextColor(Color.RED)
        scanResultText?.visibility = View.VISIBLE
        fillHintText?.visibility = View.GONE
        setGenerateEnabled(false)
    }

    // 校验成功
    private fun showProjectFound(validateInfo: ValidateInfoModel) {
        if (null == context) {
            return
        }
        bindCode = validateInfo.bindCode
        scanResultText?.text = validateInfo.bindName
        scanResultText?.setTextColor(resources.getColor(R.color.rs_color_text8))
        scanResultText?.visibility = View.VISIBLE
        fillHintText?.visibility = View.VISIBLE
        // A successful lookup alone is not enough to enable the button: the name must also be
        // non-empty, and the name watcher covers the opposite order.
        if (projectName != "") {
            setGenerateEnabled(true)
        } else {
            setGenerateEnabled(false)
        }
    }

    // 项目名更改回调
    private fun onProjectNameLoaded(data: ProjectModel) {
        // Setting the text fires the name watcher, which updates projectName. A non-empty device
        // id, looked up inside runLoggedSafely, then replaces the project's stored name.
        nameInput?.setText(data.projectName)
        runLoggedSafely {
            val serialNumber = CaptureGlobal.instance.getDeviceId()
            if (serialNumber.isNotEmpty()) {
                nameInput?.setText(serialNumber)
            }
        }
    }

    // 模型生成
    private fun onGenerateResult(result: DoGenerateVrResult?) {
        if (result == null) return
        // Only FAILED is handled here: it shows a toast and passes 1031 to setFloorMode. All other
        // states are ignored by this screen.
        when (result.state) {
            DoGenerateVrResult.State.FAILED -> {
                CommonToastDialog(appContext).setText(getString(R.string.pan_shot_operation_fail)).toast()
                projectDataModel.setFloorMode(1031)
            }
            else -> {}
        }
    }

    // 拿扫码结果
    private fun onScanResult(data: String?) {
        // An empty string returns early and null is skipped by let. setText runs the code watcher
        // synchronously, so bindCode already holds the scanned value when checkBindCode runs on
        // the executor.
        if (data=="") return
        data?.let {
            qrcodeInput?.setText(it)
            qrcodeScanVModel.clearScanResult()
            // Validation requires a connected network that is not the camera hotspot. Otherwise a
            // red network message is shown and the button state is left unchanged.
            if (!NetWorkUtil.isCameraHotspot(appContext) && NetWorkUtil.isNetworkConnected(appContext)) {
                Executor.instance.execute {
                    checkBindCode()
                }
            } else {
                scanResultText?.setTextColor(Color.RED)
                scanResultText?.visibility = View.VISIBLE
                scanResultText?.text = "请检查网络设置"
                fillHintText?.visibility = View.GONE
            }
        }
    }

    // 二维码编辑状态改变
    private fun onQrcodeFocusChanged(v: View, hasFocus: Boolean) {
        // Validation runs only when the field loses focus with a non-empty code. For example,
        // after typing ABC and leaving the field, one check runs and lastCheckedCode becomes ABC;
        // refocusing and leaving again without edits skips the check.
        if (!hasFocus && !TextUtils.isEmpty(bindCode)) {
            hideSoftKeyboard(v)
            // 如果二维码输入状态时，二维码有值，立即执行一次校验
            if (lastCheckedCode != bindCode) {
                if (!NetWorkUtil.isCameraHotspot(appContext) && NetWorkUtil.isNetworkConnected(appContext)) {
                    Executor.instance.execute {
                        checkBindCode()
                    }
                    // This is recorded right after the task is submitted, not after the server
                    // answers.
                    lastCheckedCode = bindCode.trim()
                } else {
                    scanResultText?.setTextColor(Color.RED)
                    scanResultText?.visibility = View.VISIBLE
                    scanResultText?.text = "请检查网络设置"
                    fillHintText?.visibility = View.GONE
                    return
                }
            }
        }
        // 点击二维码输入框后，需要将清空图标出现
        if (hasFocus && !TextUtils.isEmpty(bindCode)) {
            qrcodeClearIcon?.visibility = View.VISIBLE
        }
    }

    // 名称编辑状态改变
    private fun onNameFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus && !TextUtils.isEmpty(projectName)) {
            nameClearIcon?.visibility = View.VISIBLE
        }
    }

    // 点击扫码结果回填名称
    private fun onFillTextClicked(v: View) {
        // After a successful lookup the result text holds the server's bindName, so tapping the
        // hint copies that name into the name input.
        nameInput?.setText(scanResultText?.text)
    }

    // 二维码输入完成
    private fun onQrcodeEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Clearing focus on DONE routes through onQrcodeFocusChanged, which triggers validation
        // for a changed code.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideSoftKeyboard(v)
            qrcodeInput?.clearFocus()
            true
        } else {
            false
        }
    }

    // 显示键盘
    private fun showNameKeyboard() {
        nameInput?.requestFocus()
        // The safe cast makes this a no-op when the fragment has no context, such as when the 100
        // ms delayed post fires after detaching.
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        inputManager.showSoftInput(nameInput, 0)
    }

    /**
     * 服务器端校验二维码
     */
    private fun checkBindCode(): Boolean {
        // Callers invoke this from Executor.execute, so validateProjectCode runs off the main
        // thread. The return value is true only when there is no exception and validateRes is set,
        // and the generate click relies on it.
        val validateInfo = captureBaseVModel.validateProjectCode(bindCode)
        if (validateInfo.exception != null) {
            Executor.instance.postToMain(Runnable { showValidateError(validateInfo) })
        } else if (!validateInfo.validateRes) {
            Executor.instance.postToMain(Runnable { showProjectNotFound(validateInfo) })
        } else {
            Executor.instance.postToMain(Runnable { showProjectFound(validateInfo) })
            validated = true
            return true
        }
        validated = false
        return false
    }

    /**
     * 关闭软键盘
     */
    private fun hideSoftKeyboard(v: View) {
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * 设置生成按钮的状态
     */
    private fun setGenerateEnabled(enabled: Boolean) {
        // A disabled button is shown at 0.3 alpha and an enabled one at full opacity.
        generateButton?.isEnabled = enabled
        if (enabled) {
            generateButton?.alpha = 1.0f
        } else {
            generateButton?.alpha = 0.3f
        }
    }

    override fun layoutRes() = R.layout.cbase_layout_fragment_project_bind
    /**
     * The callback is removed and the activity orientation is reset before super. PAN devices get
     * reverse landscape; all other device types get portrait.
     */
    override fun onDestroyView() {
        backPressedCallback.remove()
        if (projectDataModel.deviceType == DeviceType.PAN){
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        }else{
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onDestroyView()
    }

    override fun onViewModelAvailable(view: View) {
        // Registering with this fragment as lifecycle owner ties the callback to the fragment's
        // lifecycle as well as to the explicit remove in onDestroyView.
        requireActivity().onBackPressedDispatcher.addCallback(this,backPressedCallback)
        // Tapping the background clears focus from both inputs; leaving the code input this way
        // can start a validation through its focus listener.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                hideSoftKeyboard(v)
                qrcodeInput?.clearFocus()
                nameInput?.clearFocus()
            }
        })
        viewById(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Back goes through the dispatcher, so backPressedCallback handles it and removes
                // this fragment.
                requireActivity().onBackPressed()
            }
        })
        nameInput = findViewById(R.id.et_name)
        qrcodeInput = findViewById(R.id.et_qrcode)
        scanResultText = findViewById(R.id.tv_scan_res)
        fillHintText = findViewById(R.id.tv_filltext)
        nameClearIcon = findViewById(R.id.iv_delete)
        qrcodeClearIcon = findViewById(R.id.iv_qrcode_delete)
        val uploadSizeTipTv = findViewById<TextView>(R.id.tv_upload_size_tip)
        // The upload size is computed and formatted into the tip, but the tip is hidden straight
        // away by passing false.
        val uploadSize = projectDataModel.computeUploadSize()
        uploadSizeTipTv.text = RsBase.application.getString(
                R.string.project_name_upload_size_tip, uploadSize)
        uploadSizeTipTv.setVisibleOrGoneByFlag(false)
        qrcodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // An empty code hides the result and the fill hint and disables generation, so stale
            // results do not linger after the field is cleared.
            override fun afterTextChanged(s: Editable?) {
                bindCode = s.toString()
                if ("" == bindCode) {
                    scanResultText?.visibility = View.INVISIBLE
                    fillHintText?.visibility = View.GONE
                    setGenerateEnabled(false)
                    qrcodeClearIcon?.visibility = View.GONE
                } else {
                    qrcodeClearIcon?.visibility = View.VISIBLE
                }
            }
        })
        qrcodeInput?.onFocusChangeListener = OnFocusChangeListener { v, hasFocus -> onQrcodeFocusChanged(v, hasFocus) }
        nameInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The button is enabled only when the name is non-empty and validated is already true;
            // an empty name always disables it.
            override fun afterTextChanged(s: Editable?) {
                projectName = s.toString()
                if (projectName != "") {
                    if (validated) {
                        setGenerateEnabled(true)
                    } else {
                        setGenerateEnabled(false)
                    }
                    nameClearIcon?.visibility = View.VISIBLE
                } else {
                    setGenerateEnabled(false)
                    nameClearIcon?.visibility = View.GONE
                }
            }
        })
        nameInput?.onFocusChangeListener = OnFocusChangeListener { v, hasFocus -> onNameFocusChanged(v, hasFocus) }
        fillHintText?.setOnClickListener { v -> onFillTextClicked(v) }
        qrcodeInput?.setOnEditorActionListener { v, actionId, event -> onQrcodeEditorAction(v, actionId, event) }

        // 如果是osscamera就弹出键盘
        if (projectDataModel.deviceType == DeviceType.OSCCAMERA) {
            // Showing the keyboard is delayed 100 ms through the decor view so that focus is
            // requested after the view is attached.
            requireActivity().window.decorView.postDelayed({ showNameKeyboard() }, 100L)
        }

        generateButton = viewById(R.id.tv_generate)
        // The button starts disabled until a successful validation and a non-empty name enable it.
        generateButton!!.isEnabled = false
        generateButton!!.alpha = 0.3f
        generateButton!!.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (!NetWorkUtil.isCameraHotspot(appContext) && NetWorkUtil.isNetworkConnected(appContext)) {
                    // Resetting lastCheckedCode makes any later focus loss validate again.
                    lastCheckedCode = ""
                    Executor.instance.execute {
                        // The code is validated again on every click, even if an earlier check
                        // passed, and the project steps run only when that fresh check succeeds.
                        if (checkBindCode()) {
                            Executor.instance.postToMain(Runnable {
                                if (null == context) {
                                    return@Runnable
                                }
                                // 开启项目的前两个步骤，重命名项目标题，删除扫码结果
                                projectDataModel.renameProject(projectName.trim())
                                projectDataModel.saveEntityCode(bindCode.trim())
                                // 最后一个步骤，生成VR
                                captureBaseVModel.doGenerateVr(projectName.trim(), captureBaseVModel.projectModel!!)
                            })
                        }
                    }
                } else {
                    scanResultText?.setTextColor(Color.RED)
                    scanResultText?.visibility = View.VISIBLE
                    scanResultText?.text = "请检查网络设置"
                    fillHintText?.visibility = View.GONE
                }
            }
        })
        nameClearIcon?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as ImageView
                // Clearing the text fires the name watcher, which empties projectName and disables
                // generation.
                nameInput?.setText("")
                v.visibility = View.GONE
            }
        })
        qrcodeClearIcon?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as ImageView
                qrcodeInput?.setText("")
                // Clearing the code also resets lastCheckedCode, so re-entering the same code
                // validates again.
                lastCheckedCode = ""
                setGenerateEnabled(false)
                scanResultText?.visibility = View.INVISIBLE
                fillHintText?.visibility = View.GONE
                v.visibility = View.GONE
            }
        })
        viewById(R.id.iv_qrcode_scan).setOnClickListener(object : SafeClickListener(1000L) {
            override fun onSafeClick(v: View) {
                qrcodeScanVModel.openScan()
                hideSoftKeyboard(v)
            }
        })
        // 显示描述图标
        val descView = viewById(R.id.iv_desc)
        descView.visibility = View.VISIBLE
        descView.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The description dialog is a layout inside this screen, shown by visibility;
                // inputs lose focus and the keyboard is hidden so the dialog is not covered.
                viewById(R.id.layout_dialog).visibility = View.VISIBLE
                qrcodeInput?.clearFocus()
                nameInput?.clearFocus()
                hideSoftKeyboard(v)
            }
        })
        viewById(R.id.tv_know).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                viewById(R.id.layout_dialog).visibility = View.GONE
            }
        })
        // All three observers use this fragment as lifecycle owner, so LiveData delivers values to
        // them only while the fragment is active.
        projectDataModel.projectModelLive.observe(this) { data -> onProjectNameLoaded(data) }
        captureBaseVModel.generateVrLiveData.observe(this) { result -> onGenerateResult(result) }
        qrcodeScanVModel.scanResultView.observe(this) { data -> onScanResult(data) }
    }

    companion object {
        /**
         * The back callback looks this fragment up by this tag to remove it.
         */
        const val TAG = "ProjectBindFrag"
    }
}
