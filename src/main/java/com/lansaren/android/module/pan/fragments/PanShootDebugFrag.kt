/*
 * Builds a debug screen for panorama shooting that shows a live camera preview and lets the user
 * adjust focus mode, focus distance, exposure time, shoot style and shooting delay. onCreate
 * prepares the wide-camera helper, and onViewCreated wires the back, reset and save buttons.
 * onViewModelAvailable then builds a local PanShootDebugSetting from panShootVModel, reads camera
 * 0's focus capabilities, sets up the controls and opens the camera. The controls edit only the
 * local setting, and only Save writes it into panShootVModel.debugSetting. Every way out posts
 * postShootDebugSetting(false), and the camera is stopped in onDestroyView.
 */
package com.lansaren.android.module.pan.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PanShootDebugSetting
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.camera.RsCamera
import com.lansaren.android.module.pan.vm.PanShootVModel
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.ProjectDataModel

class PanShootDebugFrag : BaseFragment() {
    /**
     * These view models are scoped to the activity, so this fragment shares its instances with
     * other screens.
     */
    private val commonShootVModel by viewModelsFromActivity<CommonShootVModel>()
    /**
     * openCamera reads this helper's selectedCamera and findClosestSize only when the wide camera
     * is enabled.
     */
    private val wideCameraHelper = PanWideCameraHelper()

    private val projectDataModel by viewModelsFromActivity<ProjectDataModel>()
    private val panShootVModel by viewModelsFromActivity<PanShootVModel>()

    //最小对焦距离
    var minFocusDistance = -1f;

    //记录是否可固定焦距
    var fixedFocusAvailable = false;

    /**
     * This is the working setting that the controls edit. onViewModelAvailable replaces it, and it
     * reaches panShootVModel only on Save.
     */
    private var debugSetting = PanShootDebugSetting()

    /**
     * Created on first use. Its camera manager is initialized in onViewCreated.
     */
    private val rsCamera by lazy {
        RsCamera()
    }

    /**
     * Back press closes the screen without applying local edits, just as the back icon does. The
     * callback is registered in onViewModelAvailable and removed in onDestroyView.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                commonShootVModel.postShootDebugSetting(false)
            }
        }
    }

    // 通过反射创建带 ModuleScope 的 ViewModel，并绑定 Activity 的 ViewModelStore 与 CommonViewModel
    private inline fun <reified VM : ViewModel> viewModelsFromActivity(): Lazy<VM> =
        ViewModelLazy(VM::class, { requireActivity().viewModelStore }, {
            // The model class must have a public constructor taking ModuleScope and public
            // bindStore and bindCommonViewModel methods. Only InstantiationException and
            // IllegalAccessException are wrapped here, and any other reflection exception
            // propagates as thrown.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@PanShootDebugFrag.getFragmentModuleScope())
                        // Binding happens in a fixed order: construct with the fragment's module
                        // scope, bind the activity's store, then bind commonViewModel, all before
                        // the instance is returned to the provider.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    override fun layoutRes() = R.layout.pan_layout_fragment_shoot_debug_pan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper receives the application context and RsCamera.cameraIds, and the log records
        // how many ids there are.
        wideCameraHelper.initialize(RsBase.application, RsCamera.cameraIds.also {
            RsLog.logPan("availableCameraIds ${it.size}")
        }, true)
    }

    override fun onDestroyView() {
        // The camera is stopped and the back callback detached before the view goes away, so
        // neither outlives this view.
        releaseCamera()
        backPressedCallback.remove()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each time a view is created, rsCamera's manager is initialized with the application
        // context.
        rsCamera.initCameraManager(RsBase.application)
        requireView().findViewById<ImageView>(R.id.iv_back_shoot).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                commonShootVModel.postShootDebugSetting(false)
            }
        })

        // The empty listener makes the background clickable, so taps on it are consumed and do
        // nothing.
        requireView().findViewById<View>(R.id.view_bg).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })

        requireView().findViewById<TextView>(R.id.tv_reset).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Reset acts on the view model's setting directly, and it discards the local edits
                // instead of applying them.
                panShootVModel.debugSetting.reset()
                commonShootVModel.postShootDebugSetting(false)
            }
        })

        requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Blank or non-numeric text gives 0. A value of 0 or less keeps the previous
                // shootDelay, so "1500" stores 1500 while "abc" changes nothing.
                val delay = requireView().findViewById<EditText>(R.id.edDelayTime).text.toString().toLongOrNull() ?: 0L
                if (delay > 0) {
                    debugSetting.shootDelay = delay
                }
                // Every local field (focus, exposure, AF style, shoot style, delay) is pushed into
                // the view model's setting before the screen closes.
                panShootVModel.debugSetting.apply(debugSetting)
                commonShootVModel.postShootDebugSetting(false)
            }
        })
    }

    override fun onViewModelAvailable(view: View) {
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // The local setting is rebuilt from the view model's current values, so editing starts
        // from what was last saved.
        debugSetting = PanShootDebugSetting.from(panShootVModel.debugSetting)

        // Characteristics are read first because the focus seekbar handlers scale by
        // minFocusDistance. The camera is opened last, so it uses the loaded setting.
        readCameraCharacteristics()
        initFocusControls()
        initShootStyleSpinner()
        showShootDelay()

        openCamera()
    }

    private fun releaseCamera() {
        rsCamera.stopCamera()
    }

    /**
     * The camera stops at once, and the reopen is posted 100 ms later on the preview view. The
     * reopen is skipped if the fragment no longer has a view by then.
     */
    private fun restartCamera() {
        releaseCamera()
        requireView().findViewById<PreviewView>(R.id.camera_preview).postDelayed({ if (view != null) openCamera() }, 100)
    }

    private fun openCamera() {
        // Returns early while rsCamera reports started, so a restart depends on the stop having
        // taken effect.
        if (rsCamera.started) return
        // The flag is read once per open and captured by both filters. When it is false, both
        // filters return null.
        val enableWideCamera = commonShootVModel.panShootSetting.value?.wideCameraEnable ?: false
        RsLog.logPan("enableWideCamera = $enableWideCamera")
        rsCamera.cameraFilter = RsCamera.CameraFilter {
            if (enableWideCamera) {
                val model = wideCameraHelper.selectedCamera
                RsLog.logPan("maxfovCamera = $model")
                model
            } else null
        }
        rsCamera.resolutionFilter = RsCamera.ResolutionFilter {
            if (enableWideCamera) {
                val size = wideCameraHelper.findClosestSize(wideCameraHelper.selectedCamera?.outputSizes)
                RsLog.logPan("size = $size")
                return@ResolutionFilter size
            }
            null
        }
        val preview = requireView().findViewById<PreviewView>(R.id.camera_preview)
        // COMPATIBLE mode makes PreviewView render through a TextureView.
        preview.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        // The requested size is 3600x4800 when is16kShoot2 is true and 3000x4000 otherwise. The
        // local focus distance and exposure time are passed with it.
        rsCamera.startCamera(
            requireContext().applicationContext,
            this,
            preview.surfaceProvider,
            1,
            if (projectDataModel.is16kShoot2()) Size(360 * 10, 480 * 10) else Size(300 * 10, 400 * 10),
            debugSetting.focusDistance,
            snapshotExp = debugSetting.SENSOR_EXPOSURE_TIME
        )
    }

    private fun readCameraCharacteristics() {
        // Only camera "0" is inspected, whichever camera openCamera's filter selects.
        val cameraId = "0"
        val cameraManager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)

        // 读取最小对焦距离与对焦距离校准等级
        if (characteristics.keys.contains(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) &&
            characteristics.keys.contains(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION) &&
            characteristics[CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE] != 0f) {
            // In Camera2 a minimum focus distance of 0 marks a fixed-focus lens, so for such a
            // lens minFocusDistance stays -1 and fixedFocusAvailable stays false.
            minFocusDistance = characteristics[CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE]!!
            val adjustFocus = characteristics[CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION]

            // Both CALIBRATED and APPROXIMATE calibration enable fixed focus. UNCALIBRATED leaves
            // fixedFocusAvailable false.
            if (adjustFocus != null && adjustFocus == CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED) {
                fixedFocusAvailable = true
            } else if (characteristics[CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION] != null && characteristics[CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION] == CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_APPROXIMATE) {
                fixedFocusAvailable = true
            }
        }

        // This text shows the inspected camera id, its minimum focus distance and whether fixed
        // focus is available.
        val cameraInfo =
            "cameraId:$cameraId\n" +
                "minDistance:$minFocusDistance\n" +
                "是否可固定焦距:$fixedFocusAvailable\n"
        requireView().findViewById<TextView>(R.id.cameraInfo).text = cameraInfo
    }

    private fun initFocusControls() {
        requireView().findViewById<SeekBar>(R.id.adjustTestSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            @SuppressLint("RestrictedApi", "UnsafeOptInUsageError")
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The exposure time in nanoseconds is 1e9 / (progress × 10), with progress floored
                // at 1. For example, progress 10 gives 10,000,000 ns (10 ms), and progress 0 is
                // treated as 1, giving 100,000,000 ns.
                debugSetting.SENSOR_EXPOSURE_TIME = 1_000_000_000L / (seekBar.progress.coerceAtLeast(1) * 10)
                // Rather than restarting the camera, this calls CameraX Preview's non-public
                // onSurfaceProviderAvailable on the current preview by reflection, if a preview
                // exists. getDeclaredMethod throws if the method is not present.
                rsCamera.preview?.run {
                    Preview::class.java.getDeclaredMethod("onSurfaceProviderAvailable").apply {
                        isAccessible = true
                        invoke(this@run)
                    }
                }
            }
        })

        requireView().findViewById<SeekBar>(R.id.adjustFocusSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("RestrictedApi")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // While the user drags, the readout shows progress / 100 × minFocusDistance.
                    // For example, 25 with a minimum of 8.0 shows 2.0.
                    requireView().findViewById<TextView>(R.id.tvFocusResult).text = (progress * 1f / 100 * minFocusDistance).toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The distance is committed only when the drag ends. The camera is then restarted
                // so startCamera receives the new value.
                debugSetting.focusDistance = seekBar.progress * 1f / 100 * minFocusDistance
                restartCamera()
            }
        })

        // This reverses the slider mapping: distance 2.0 with a minimum of 8.0 gives progress 25.
        // A negative distance, meaning autofocus, resets the slider and clears the readout.
        fun updateSeekbar() {
            if (debugSetting.focusDistance >= 0) {
                requireView().findViewById<SeekBar>(R.id.adjustFocusSeekBar).progress =
                    (debugSetting.focusDistance / minFocusDistance * 100).toInt()
                requireView().findViewById<TextView>(R.id.tvFocusResult).text = debugSetting.focusDistance.toString()
            } else {
                requireView().findViewById<SeekBar>(R.id.adjustFocusSeekBar).progress = 0
                requireView().findViewById<TextView>(R.id.tvFocusResult).text = ""
            }
        }

        val spinner = requireView().findViewById<Spinner>(R.id.afStyle)
        val styles = arrayListOf("自动对焦", "固定焦距")
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, android.R.id.text1, styles)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        // The initial selection comes from the view model's afStyle label. getPosition returns -1
        // for a label that is not in the list.
        val selection = adapter.getPosition(panShootVModel.debugSetting.afStyle)
        spinner.setSelection(selection)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedValue = parent?.getItemAtPosition(position).toString()
                debugSetting.afStyle = selectedValue
                // The fixed-focus label shows the focus controls. Any other choice hides them and
                // sets focusDistance to -1. Every selection refreshes the slider and restarts the
                // camera.
                if (selectedValue == "固定焦距") {
                    requireView().findViewById<ConstraintLayout>(R.id.layoutAdjustFocus).showView()
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.layoutAdjustFocus).setViewGone()
                    debugSetting.focusDistance = -1f
                }
                updateSeekbar()
                restartCamera()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }
    }

    private fun showShootDelay() {
        // A negative stored delay is shown as 0.
        val delay = if (debugSetting.shootDelay < 0.toLong()) {
            0.toLong()
        } else debugSetting.shootDelay
        requireView().findViewById<EditText>(R.id.edDelayTime).setText(delay.toString())
    }

    private fun initShootStyleSpinner() {
        val spinner = requireView().findViewById<Spinner>(R.id.shootStyle)
        // The chosen label string itself is stored as shootStyle, and it is applied to the view
        // model only on Save.
        val styles = arrayListOf("使用截图", "使用拍照", "使用抽帧")
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, android.R.id.text1, styles)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        // The selection is matched by label, and an unknown stored label gives position -1.
        val selection = adapter.getPosition(panShootVModel.debugSetting.shootStyle)
        spinner.setSelection(selection)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedValue = parent?.getItemAtPosition(position).toString()
                debugSetting.shootStyle = selectedValue
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }
    }
}
