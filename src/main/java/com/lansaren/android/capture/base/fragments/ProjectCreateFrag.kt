/*
 * Hosts the screen where a captured project is named and either saved or sent off to generate a VR
 * result. onViewModelAvailable wires the views to five reflection-built view models:
 * `ProjectDataModel` supplies the project, `CaptureBaseVModel` runs generation and drives one
 * shared loading dialog, and `DigVModel` receives the analytics events. On rotation the fragment
 * keeps its views and animates between two `ConstraintSet`s cloned from the portrait and landscape
 * layouts. The soft keyboard watcher sets `keyboardOpened` and lifts the name field in landscape.
 * onDestroyView undoes the setup: it re-enables the shoot listener, removes the back callback and
 * the keyboard listener, and resets the activity orientation.
 */
package com.lansaren.android.capture.base.fragments

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.R
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.toDeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.setVisibleOrGone
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.SoftInputUtils
import com.lansaren.android.utils.SoftKeyboardStateWatcher
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonToastDialog
import com.lansaren.android.widget.LoadingDialog
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.GaloisShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.model.DoGenerateVrResult
import org.json.JSONObject

class ProjectCreateFrag : BaseTouchEventFragment(), SoftKeyboardStateWatcher.SoftKeyboardStateListener {

    /**
     * Created in onViewModelAvailable and unregistered in onDestroyView; null until the view
     * exists.
     */
    private var softKeyboardWatcher: SoftKeyboardStateWatcher? = null
    /**
     * Set by onKeyboardShown and cleared by onKeyboardHidden so that rotation hides an open
     * keyboard before it re-lays out the views.
     */
    private var keyboardOpened: Boolean = false
    private var rootLayout: ConstraintLayout? = null

    /**
     * All five view-model delegates use the same factory and the activity's ViewModelStore as
     * their store. The model class must have a public constructor taking a ModuleScope and public
     * bindStore and bindCommonViewModel methods. The binding methods run before the instance is
     * returned, so the model is bound before it is handed out.
     */
    private val captureBaseVModel: CaptureBaseVModel by ViewModelLazy(
        CaptureBaseVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val modelObj = modelClass.getConstructor(ModuleScope::class.java).newInstance(getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)(modelObj, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)(modelObj, commonViewModel)
                        return modelObj
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Its shoot listener is switched off while this page is shown and switched back on in
     * onDestroyView.
     */
    private val galoisShootVModel: GaloisShootVModel by ViewModelLazy(
        GaloisShootVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val modelObj = modelClass.getConstructor(ModuleScope::class.java).newInstance(getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)(modelObj, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)(modelObj, commonViewModel)
                        return modelObj
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Source of the project id, server id, device type, scan models and the editable projectModel
     * used throughout the page.
     */
    private val projectDataModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val modelObj = modelClass.getConstructor(ModuleScope::class.java).newInstance(getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)(modelObj, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)(modelObj, commonViewModel)
                        return modelObj
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Receives the page-show and button-click reports as well as the DigRequest events built in
     * sendDigAction.
     */
    private val digVModel: DigVModel by ViewModelLazy(
        DigVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val modelObj = modelClass.getConstructor(ModuleScope::class.java).newInstance(getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)(modelObj, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)(modelObj, commonViewModel)
                        return modelObj
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Used only in sendDigAction, to read the current scan id for POINCARE projects.
     */
    private val poincareDeviceVModel: PoincareDeviceVModel by ViewModelLazy(
        PoincareDeviceVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val modelObj = modelClass.getConstructor(ModuleScope::class.java).newInstance(getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)(modelObj, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)(modelObj, commonViewModel)
                        return modelObj
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Filled by clone in onViewModelAvailable from the landscape layout and applied in
     * onConfigurationChanged for landscape.
     */
    private val constraintSet1: ConstraintSet by lazy { ConstraintSet() }
    /**
     * Cloned from the portrait layout and applied when the device rotates to portrait.
     */
    private val constraintSet2: ConstraintSet by lazy { ConstraintSet() }

    /**
     * Enabled from creation. It removes the fragment only if the host FragmentManager holds one
     * under the tag "ProjectCreateFrag", using the bottom slide animations; if no fragment has
     * that tag, back press does nothing here.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val hostFragmentManager = requireActivity().supportFragmentManager
                val hostFrag = hostFragmentManager.findFragmentByTag("ProjectCreateFrag")
                hostFrag?.let {
                    hostFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.theme_bottom_move_in, R.anim.theme_bottom_move_out, R.anim.theme_bottom_move_in, R.anim.theme_bottom_move_out)
                        .remove(it)
                        .commit()
                }
            }
        }
    }

    /**
     * With no arguments, or no DEVICE_TYPE key, the value is -1 and is mapped through
     * toDeviceType. GALOIS and POINCARE always get the black2 layout. Every other type, including
     * unknown ones, gets create2 in portrait and create in landscape.
     */
    override fun layoutRes(): Int {
        val argType =
            (arguments?.getInt("DEVICE_TYPE", -1) ?: -1).toDeviceType()
        return when (argType) {
            DeviceType.PAN -> {
                if (ScreenUtils.isPortrait()) R.layout.cbase_layout_fragment_project_create2 else R.layout.cbase_layout_fragment_project_create
            }

            DeviceType.GALOIS -> R.layout.cbase_layout_fragment_project_create_black2
            DeviceType.OSCCAMERA -> {
                if (ScreenUtils.isPortrait()) R.layout.cbase_layout_fragment_project_create2 else R.layout.cbase_layout_fragment_project_create
            }
            DeviceType.PHONE -> {
                if (ScreenUtils.isPortrait()) R.layout.cbase_layout_fragment_project_create2 else R.layout.cbase_layout_fragment_project_create
            }
            DeviceType.POINCARE -> R.layout.cbase_layout_fragment_project_create_black2
            else -> {
                if (ScreenUtils.isPortrait()) R.layout.cbase_layout_fragment_project_create2 else R.layout.cbase_layout_fragment_project_create
            }
        }
    }

    /**
     * Alias read only inside onConfigurationChanged, where it is cast to ConstraintLayout for the
     * transition and applyTo.
     */
    private val contentView2 inline get() = contentView

    /**
     * Re-lays out the existing views for the new orientation instead of inflating a new layout, so
     * typed text and listeners survive the rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation

        val transition = ChangeBounds()
        transition.duration = 200
        // Read before applyTo because a ConstraintSet cloned from a layout also carries view
        // visibility. Applying it would otherwise reset whether the help dialog and the help icon
        // are shown.
        val showDialog = findViewById<View>(R.id.layout_dialog).visibility
        val showDesc = findViewById<View>(R.id.iv_desc).visibility
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (keyboardOpened) {
                hideSoftInput()
            }

            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition?) {
                    // Runs at the start of the animation, after applyTo has set the views' target
                    // state. It swaps the help images to their portrait versions and restores the
                    // two visibilities captured above.
                    findViewById<ImageView>(R.id.img_desc_content).setImageResource(R.drawable.cbase_ic_desc_content_port)
                    findViewById<ImageView>(R.id.img_desc_name).setImageResource(R.drawable.cbase_ic_desc_name_port)
                    findViewById<ImageView>(R.id.img_desc_square).visibility = View.GONE
                    findViewById<View>(R.id.layout_dialog).visibility = showDialog
                    findViewById<View>(R.id.iv_desc).visibility = showDesc
                    findViewById<View>(R.id.ll_create_vr_tip).visibility = View.GONE
                }

                override fun onTransitionEnd(transition: Transition?) {
                }

                override fun onTransitionCancel(transition: Transition?) {
                }

                override fun onTransitionPause(transition: Transition?) {
                }

                override fun onTransitionResume(transition: Transition?) {
                }

            })

            // beginDelayedTransition must come before applyTo so that the constraint change is
            // recorded and animated over 200 ms instead of snapping.
            TransitionManager.beginDelayedTransition(contentView2 as ConstraintLayout, transition)
            constraintSet2.applyTo(contentView2 as ConstraintLayout)
        } else {
            if (keyboardOpened) {
                hideSoftInput()
            }

            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition?) {
                    // The landscape variant also shows the square help image, which the portrait
                    // branch hides.
                    findViewById<ImageView>(R.id.img_desc_content).setImageResource(R.drawable.cbase_ic_desc_content_land)
                    findViewById<ImageView>(R.id.img_desc_name).setImageResource(R.drawable.cbase_ic_desc_name_land)
                    findViewById<ImageView>(R.id.img_desc_square).apply {
                        setImageResource(R.drawable.cbase_ic_desc_square)
                        visibility = View.VISIBLE
                    }
                    findViewById<View>(R.id.layout_dialog).visibility = showDialog
                    findViewById<View>(R.id.iv_desc).visibility = showDesc
                    findViewById<View>(R.id.ll_create_vr_tip).visibility = View.GONE
                }

                override fun onTransitionEnd(transition: Transition?) {
                }

                override fun onTransitionCancel(transition: Transition?) {
                }

                override fun onTransitionPause(transition: Transition?) {
                }

                override fun onTransitionResume(transition: Transition?) {
                }
            })

            TransitionManager.beginDelayedTransition(contentView2 as ConstraintLayout, transition)
            constraintSet1.applyTo(contentView2 as ConstraintLayout)
        }
        // Re-syncs the generate button and delete icon with the current text, because applying a
        // ConstraintSet can also overwrite their alpha and visibility.
        val etName = findViewById<EditText>(R.id.et_name)
        val tvGenerate = findViewById<TextView>(R.id.tv_generate)
        val ivDelete = findViewById<ImageView>(R.id.iv_delete)
        if (etName.text.isNullOrBlank()) {
            tvGenerate.apply {
                isEnabled = false
                alpha = 0.3f
            }
            ivDelete.visibility = View.GONE
        } else {
            tvGenerate.apply {
                isEnabled = true
                alpha = 1f
            }
            ivDelete.visibility = View.VISIBLE
        }
    }


    /**
     * The order here runs the teardown before super.onDestroyView, while requireActivity and the
     * views are still reachable.
     */
    override fun onDestroyView() {
        galoisShootVModel.enableShootListener(true)
        backPressedCallback.remove()
        // PAN projects return to reverse landscape. Every other device type returns to portrait,
        // undoing the sensor orientation that the projectModelLive observer may have set.
        if (projectDataModel.deviceType == DeviceType.PAN) {
            requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        } else {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        this.hideSoftInput()
        softKeyboardWatcher?.removeListener(this@ProjectCreateFrag)
        super.onDestroyView()
    }

    /**
     * Wires the whole page once view models are available. Later steps rely on the etName,
     * ivDelete and tvGenerate references captured here.
     */
    override fun onViewModelAvailable(view: View) {
        galoisShootVModel.enableShootListener(false)

        digVModel.reportProjectCreatePageShow(
            projectDataModel.projectId2,
            projectDataModel.serverProjectId2,
            projectDataModel.deviceType.value,
        )
        // Bundle.getBoolean returns false for a missing key. So the callback is registered when
        // there is no arguments bundle or the flag is true, and skipped when a bundle exists
        // without the key or with false.
        if (arguments?.getBoolean("ADD_PRESS_CALLBACK") != false) {
            // Registering with this fragment as lifecycle owner ties the callback to the
            // fragment's lifecycle; onDestroyView also removes it explicitly.
            requireActivity().onBackPressedDispatcher.addCallback(
                this@ProjectCreateFrag,
                backPressedCallback
            )
        }

        softKeyboardWatcher = SoftKeyboardStateWatcher(view, requireContext()).apply {
            addListener(this@ProjectCreateFrag)
        }
        val etName = findViewById<EditText>(R.id.et_name)
        etName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        val ivDelete = findViewById<ImageView>(R.id.iv_delete)

        findViewById<TextView>(R.id.tv_upload_size_tip).let {
            val uploadSizeMb = projectDataModel.computeUploadSize()
            val str =
                RsBase.application.getString(R.string.project_name_upload_size_tip, uploadSizeMb)
            it.text = str
            it.setVisibleOrGone(true)
        }

        // The inflated root must be a ConstraintLayout, or this cast throws.
        rootLayout = view as ConstraintLayout
        // Both sets are cloned from the two orientation layouts whatever layout layoutRes chose,
        // so rotation always applies their constraints.
        constraintSet1.clone(
            requireContext(),
            R.layout.cbase_layout_fragment_project_create
        )
        constraintSet2.clone(
            requireContext(),
            R.layout.cbase_layout_fragment_project_create2
        )

        findViewById<View>(R.id.ll_create_vr_tip).visibility = View.GONE
        // Tapping empty space hides the delete icon, drops focus and hides the keyboard.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                ivDelete.visibility = View.GONE
                etName.clearFocus()
                hideSoftInput()
            }
        })

        // Click code 1. onBackPressed goes through the dispatcher, so it reaches
        // backPressedCallback when that was registered.
        findViewById<View>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                digVModel.reportProjectCreatePageButtonClick(
                    projectDataModel.projectId2,
                    projectDataModel.serverProjectId2,
                    projectDataModel.deviceType.value,
                    1,
                )
                requireActivity().onBackPressed()
            }
        })
        // tv_save is looked up as nullable, so layouts without it simply have no save action.
        // Click code 2. The untrimmed text is saved as the name and the activity is finished.
        findViewByIdNullable<View>(R.id.tv_save)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                digVModel.reportProjectCreatePageButtonClick(
                    projectDataModel.projectId2,
                    projectDataModel.serverProjectId2,
                    projectDataModel.deviceType.value,
                    2,
                )
                projectDataModel.apply {
                    projectModel.projectName = etName.text.toString()
                    saveProject("保存退出，保存项目名称")
                }
                requireActivity().finish()
            }
        })
        // Assigning filters replaces the whole array, so after setup the field is limited to 20
        // characters.
        etName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        // Focus and the keyboard request are deferred by 100 ms on the decor view rather than run
        // during setup.
        requireActivity().window.decorView.postDelayed({ showSoftInputOnFocus(etName) }, 100L)
        // Starts disabled at 0.3 alpha. It is enabled by the text watcher, by the projectModelLive
        // observer, or by the rotation re-sync.
        val tvGenerate = findViewById<View>(R.id.tv_generate).apply {
            isEnabled = false
            alpha = 0.3f
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // Click code 3 is reported before any check, so refused taps are reported too.
                    digVModel.reportProjectCreatePageButtonClick(
                        projectDataModel.projectId2,
                        projectDataModel.serverProjectId2,
                        projectDataModel.deviceType.value,
                        3,
                    )
                    RsLog.logDefault("响应了生成vr按钮的点击事件")
                    // Any non-null generateVrLiveData value blocks a new request, whatever its
                    // state.
                    if (captureBaseVModel.generateVrLiveData.value != null) {

                        RsLog.logDefault("响应了生成vr按钮的点击事件，但正在上传，所以无反应")

                    } else {
                        // Generation is refused offline and also whenever
                        // NetWorkUtil.isLansarenDevice reports true; the error is both reported and
                        // toasted.
                        if (!NetWorkUtil.isNetworkConnected(RsBase.application) || NetWorkUtil.isLansarenDevice(RsBase.application)) {
                            val s = getString(R.string.base_error_network)
                            reportGenerateVrError(
                                errorGroup = s,
                            )
                            ToastUtil.showShortMessage(getString(R.string.base_error_network))
                        } else {
                            // The name is trimmed here, unlike in the save path, and is passed
                            // with the current projectModel.
                            captureBaseVModel.doGenerateVr(
                                etName.text.toString().trim(),
                                projectDataModel.projectModel
                            )
                        }
                    }
                }
            })
        }
        // Whitespace-only text counts as blank. For example, "  " disables generation and hides
        // the delete icon.
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (editable.isNullOrBlank()) {
                    tvGenerate.isEnabled = false
                    tvGenerate.alpha = 0.3f
                    ivDelete.visibility = View.GONE
                } else {
                    tvGenerate.isEnabled = true
                    tvGenerate.alpha = 1f
                    ivDelete.visibility = View.VISIBLE
                }
            }
        })

        // Only shows the icon. Losing focus leaves it as is, and the root-view click is what hides
        // it.
        etName.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && etName.text.toString().isNotEmpty()) {
                ivDelete.visibility = View.VISIBLE
            }
        }
        ivDelete.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Clearing the text fires the watcher above, which disables generation and hides
                // the icon.
                etName.setText("")
            }
        })
        findViewById<View>(R.id.iv_desc).apply {
            visibility = View.VISIBLE
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    findViewById<View>(R.id.layout_dialog).visibility = View.VISIBLE
                    etName.clearFocus()
                    hideSoftInput()
                }
            })
        }
        // An empty listener still makes the dialog clickable, so taps on it are consumed instead
        // of reaching the root view's click handler underneath.
        findViewById<View>(R.id.layout_dialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {

            }
        })
        findViewById<View>(R.id.tv_know).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                findViewById<View>(R.id.layout_dialog).visibility = View.GONE
            }
        })

        // Each emission enables generation first. The following setText then fires the watcher, so
        // a blank project name ends up disabled again.
        projectDataModel.projectModelLive.observe(this) {
            tvGenerate.isEnabled = true
            tvGenerate.alpha = 1f
            val name = it.projectName
            if (name.equals("未命名项目")) {
                etName.setText(name)
            } else {
                etName.setText(name)
            }
            runLoggedSafely {
                val location = CaptureGlobal.getDeviceId()
                // Only a name equal to the localized unnamed-project string is replaced by the
                // non-empty CaptureGlobal.getDeviceId() value. The replacement is posted so it
                // lands after the setText above, with the cursor at the end.
                if (location.isNotEmpty() && it.projectName == getString(R.string.rs_text_unnamed_project)) {
                    postWrapped {
                        etName.setText(location)
                        if (etName.text.isNotEmpty()) {
                            etName.setSelection(etName.text.length)
                        }
                    }
                }
            }
            // PAN projects may rotate freely while this page is open; onDestroyView picks the
            // orientation again on exit.
            if (it.deviceType == DeviceType.PAN) {
                requireActivity().requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }

        // One dialog is shared by the generation and bind-check observers, so either can dismiss
        // what the other showed.
        val loadingDialog = LoadingDialog.Builder(requireContext()).build()

        captureBaseVModel.generateVrLiveData.observe(this@ProjectCreateFrag) {
            // A null value, such as an unset LiveData, is ignored, as is a result whose state is
            // null.
            it ?: return@observe
            when (it.state) {
                DoGenerateVrResult.State.STARTED -> {
                    loadingDialog.show()
                }

                // The failure dismisses the loader and shows a dialog-style toast, without calling
                // reportGenerateVrError.
                DoGenerateVrResult.State.FAILED -> {
                    loadingDialog.dismiss()
                    CommonToastDialog(requireContext()).setText(getString(R.string.pan_shot_operation_fail)).show()
                }

                DoGenerateVrResult.State.SUCCESS -> {
                    loadingDialog.dismiss()
                }

                null -> {}
            }
        }

        // true shows the shared loader and false dismisses it; null does nothing.
        captureBaseVModel.checkDeviceBindStatusLiveData.observe(this@ProjectCreateFrag) {
            it ?: return@observe
            if (it == true) {
                loadingDialog.show()
            } else if (it == false) {
                loadingDialog.dismiss()
            }
        }


    }

    /**
     * 上报错误事件
     */
    private fun reportGenerateVrError(
        errorGroup: String,
        errorDetail: String = ""
    ) {
        // errorDetail defaults to the empty string, so the key is present even when only a group
        // is known.
        val action = JSONObject()
            .put("error_group", errorGroup)
            .put("error_detail", errorDetail)
        sendDigAction("onGenerateVrError", action)
    }

    /**
     * The context keys come first and the action parameters are then copied over them, so an
     * action key with the same name overwrites a context value. For the network error, the payload
     * holds project_id, offline_id, device_type, device_id, scanID, error_group and error_detail.
     * eventName and uiCode are both actionType.
     */
    private fun sendDigAction(actionType: String, actionParamsJson: JSONObject) {
        val scanId =
            if (projectDataModel.deviceType == DeviceType.POINCARE) {
                poincareDeviceVModel.getCurrentScanId()
            } else {
                projectDataModel.scanModels2.firstOrNull()?.scanId
            }
        // org.json's put with a null value stores no mapping, so a missing device id or scan id
        // leaves that key out of the JSON.
        val configurationJson =
            JSONObject().put("project_id", projectDataModel.serverProjectId2)
                .put("offline_id", projectDataModel.projectId2)
                .put("device_type", projectDataModel.deviceType.value)
                .put("device_id", projectDataModel.projectModel.deviceInfo?.deviceId)
                .put("scanID", scanId)

        val actionJson = actionParamsJson.keys()
        while (actionJson.hasNext()) {
            val key = actionJson.next()
            val value = actionParamsJson[key]
            configurationJson.put(key, value)
        }
        val digRequest = DigRequest(
            eventName = actionType,
            action = configurationJson.toString(),
            uiCode = actionType
        )
        digVModel.dig(digRequest)
    }

    /**
     * Moves the cursor to the end of any prefilled name. When the fragment is detached, the
     * context is null and the keyboard request is skipped.
     */
    private fun showSoftInputOnFocus(etName: EditText) {
        etName.requestFocus()
        if (etName.text.isNotEmpty()) {
            etName.setSelection(etName.text.length)
        }
        val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE)
        inputManager?.let {
            (it as InputMethodManager).showSoftInput(
                etName,
                0,
            )
        }
    }

    private fun hideSoftInput() {
        SoftInputUtils.hideSoftInput(requireActivity())
    }

    /**
     * The event is rebuilt with the fragment view's position in the window and handed to that
     * view. Every non-null event is reported as consumed, even when the view is gone.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        val array = intArrayOf(0, 0)
        view?.getLocationInWindow(array)
        val wrapX = array[0]
        val wrapY = array[1]
        val realEvent = createRealMotionEvent(event, wrapX, wrapY)
        view?.dispatchTouchEvent(realEvent)
        return true
    }

    /**
     * Undoes the landscape lift from onKeyboardShown; it runs in both orientations.
     */
    override fun onKeyboardHidden() {
        keyboardOpened = false
        val layoutParams = findViewById<View>(R.id.et_name).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = 0.dpToPxInt()
        contentView.requestLayout()
    }

    /**
     * 横屏时根据键盘高度抬高输入框
     * @param height 键盘高度
     */
    override fun onKeyboardShown(height: Int) {
        keyboardOpened = true
        RsLog.logDefault("onSoftKeyboardOpened = $height")
        val isPortrait = ScreenUtils.isPortrait()
        if (!isPortrait) {
            val tvTitle = findViewById<View>(R.id.tv_title)
            val editText = findViewById<View>(R.id.et_name)
            val titleLoc = intArrayOf(0,0)
            tvTitle.getLocationOnScreen(titleLoc)
            val titleBot = titleLoc[1] + tvTitle.height//title布局的底部
            val editLoc = intArrayOf(0,0)
            editText.getLocationOnScreen(editLoc)
            val editHeight = editText.height//编辑布局高度
            val editTextTopSpace = 15.dpToPxInt()
            val bottomSpace = 6.dpToPxInt()
            if (height > titleBot + editTextTopSpace + editHeight + bottomSpace) {//输入法唤起高度大于标题底部+编辑布局顶部距离标题的距离+编辑布局高度+底部间距
                val layoutParams = editText.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = (editLoc[1] - (titleBot + editTextTopSpace)) * 2
            } else {//否则输入框移到键盘上方
                val layoutParams = editText.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin =
                    (editLoc[1] - (height - bottomSpace - editHeight)) * 2
            }
            // Margin changes take effect only after a layout pass, so one is requested here.
            contentView.requestLayout()
        }
    }
}
