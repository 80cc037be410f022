/*
 * Shows one scan point's panorama in a GL viewer and lets the user delete that point, switch to
 * manual alignment, expand or shrink the card, or open a help page. `onViewModelAvailable` wires
 * the click handlers and works out which scan to show from several sources. It then loads the
 * image, preferring a Gaussian version on phone or pan devices, sends analytics events and fills
 * in the star rating. `scanId`, `scanNumber` and `captureMode` are shared by the handlers,
 * `showDeleteConfirm` and `updateActionButtons`. `fromPendingScan` and `savedFlag` are read in
 * `onDestroyView` to decide whether a pending scan stays kept.
 */
package com.lansaren.android.capture.base.fragments

import android.transition.ChangeClipBounds
import android.transition.TransitionManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.base.R
import com.lansaren.android.RsSettings
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.panoview.GLPhotoView
import com.lansaren.android.setVisibleOrInvisible
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SelectAlignVModel
import com.ellario.android.viewmodel.ShootGuideVModel
import com.ellario.android.viewmodel.model.CaptureMode
import org.json.JSONObject
import java.io.File

class PanoramaPreviewFrag : BaseFragment() {
    private val projectDataModel: ProjectDataModel by rsActivityViewModels()
    private val shootGuideVModel: ShootGuideVModel by rsActivityViewModels()
    private val selectAlignVModel: SelectAlignVModel by rsActivityViewModels()
    private val renderViewModel: RenderViewModel by rsActivityViewModels()
    private val baseAlgorithmModel: BaseAlgorithmModel by rsActivityViewModels()
    /**
     * Stays empty until a preview id is resolved; the delete, manual-align and event-reporting
     * calls all pass this value.
     */
    private var scanId = ""
    private val commonShootVModel by rsActivityViewModels<CommonShootVModel>()
    /**
     * A 1-based position in the project's scan list, or the list size plus one when the scan is
     * not in the list yet; it is shown in both the normal title and the delete title.
     */
    private var scanNumber = 0
    private var photoView: GLPhotoView? = null
    private val digVModel by rsActivityViewModels<DigVModel>()
    /**
     * Set only when the shown id came from `pendingPreviewScanId`; `onDestroyView` reads it
     * together with `savedFlag`.
     */
    private var fromPendingScan = false
    /**
     * Set when the user confirms deletion, so that `onDestroyView` does not mark the pending scan
     * as kept afterwards.
     */
    private var savedFlag = false
    /**
     * Both sets are cloned from layout resources in `onViewModelAvailable` and later applied to
     * swap between the normal and expanded card.
     */
    private val constraintSetNormal: ConstraintSet by lazy { ConstraintSet() }
    private val constraintSetExpanded: ConstraintSet by lazy { ConstraintSet() }
    /**
     * Back presses remove the fragment tagged "PanoramaPreviewFrag" from the activity's fragment
     * manager. Every `onBackPressed()` call in the click handlers below therefore closes this
     * preview. When no fragment has that tag, nothing happens.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                val supportFragmentManager = requireActivity().supportFragmentManager
                val fragment = supportFragmentManager.findFragmentByTag("PanoramaPreviewFrag")
                if(fragment != null){
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
            }
        }
    }
    /**
     * Stays null until `onViewModelAvailable` reads the settings; while null, neither the initial
     * setup nor `updateActionButtons` changes the manual-align button.
     */
    private var captureMode: CaptureMode? = null

    // Activity-scoped view model, built with the fragment's module scope and bound to the activity store
    private inline fun <reified VM : ViewModel> rsActivityViewModels(): Lazy<VM> =
        ViewModelLazy(VM::class,
            { requireActivity().viewModelStore },
            {
                // Built by reflection, so each view model class must have a constructor that takes
                // a `ModuleScope`, plus public `bindStore` and `bindCommonViewModel` methods. Only
                // `InstantiationException` and `IllegalAccessException` are wrapped; other
                // reflection exceptions pass through as they are.
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(this@PanoramaPreviewFrag.getFragmentModuleScope())
                            // Both bindings happen before the model is returned, so the first
                            // access through the lazy already sees the activity store and
                            // `commonViewModel`.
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

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_panorama_preview_phone
    }

    /**
     * Touches go to the root view first; `super` is used only when there is no view, because then
     * the safe call yields null.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val ret = view?.dispatchTouchEvent(ev)
        return ret ?: super.dispatchTouchEvent(ev)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        backPressedCallback.remove()
        // If the preview was opened from a pending scan and not deleted, the pending scan is
        // flagged as kept when the view goes away.
        if(fromPendingScan && !savedFlag) {
            commonShootVModel.setPendingScanKept(true)
        }
    }

    override fun onViewModelAvailable(rootView: View) {
        // Passing the fragment as lifecycle owner makes the dispatcher enable the callback only
        // while the fragment is active; `onDestroyView` also removes it explicitly.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        constraintSetNormal.clone(requireContext(), layoutRes())
        val layoutResExpanded = R.layout.pan_layout_fragment_panorama_preview_phone_expanded
        // With no argument bundle, null is compared with the phone value and so the score area is
        // hidden as well.
        if (arguments?.getInt("DEVICE_TYPE") != DeviceType.PHONE.value) {
            findViewByIdNullable<ViewGroup>(R.id.cl_score)?.visibility = View.GONE
        }
        constraintSetExpanded.clone(requireContext(), layoutResExpanded)
        // The format takes the scan number as a string, both here and in the cancel handler.
        val format = getString(R.string.rs_text_panorama_point)
        val tipDialog = PanoramaPreviewTipDialog(requireContext())
        val tvTitle = findViewByIdNullable<TextView>(R.id.tv_title)
        val flPanorama =
            findViewByIdNullable<FrameLayout>(R.id.fl_panorama)

        rootView.setOnClickListener( object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if(ScreenUtils.isPortrait()) {
                    shootGuideVModel.showLayoutGuideIfNeeded()
                    requireActivity().onBackPressed()
                }
            }
        })

        // The empty listener makes the card clickable, so taps inside it are consumed and do not
        // reach the root's close-on-tap listener.
        findViewByIdNullable<CardView>(R.id.content_container)?.setOnClickListener( object : SafeClickListener() {
            override fun onSafeClick(v: View) {}
        })

        findViewById<View>(R.id.iv_close).setOnClickListener(object : SafeClickListener(){
            override fun onSafeClick(v: View) {
                requireActivity().onBackPressed()
                shootGuideVModel.showLayoutGuideIfNeeded()
                shootGuideVModel.markScanGuideShown(true)
            }
        })
        findViewById<View>(R.id.tv_ok).setOnClickListener(object : SafeClickListener(){
            override fun onSafeClick(v: View) {
                // The scan is removed before closing. `savedFlag` is set so that `onDestroyView`
                // skips marking the pending scan kept, and here it is explicitly set to not kept.
                projectDataModel.removeScan(scanId)
                savedFlag = true
                if(fromPendingScan){
                    commonShootVModel.setPendingScanKept(false)
                }
                requireActivity().onBackPressed()
            }
        })

        findViewById<View>(R.id.tv_cancel).setOnClickListener(object : SafeClickListener(){
            override fun onSafeClick(v: View) {
                // Cancel reverses `showDeleteConfirm`: it hides the confirm group, restores the
                // action buttons and puts back the point title.
                findViewById<View>(R.id.group_confirm).visibility = View.GONE
                updateActionButtons(true)
                tvTitle?.text = String.format(format, scanNumber.toString())
            }
        })
        // Index 2 is used when the global capture mode is unset.
        val captureModeIndex = (CaptureGlobal.getCaptureMode() ?: 2)
        captureMode = CaptureMode.off(RsSettings(projectDataModel.deviceType).getCaptureModeSetting(captureModeIndex))
        captureMode?.let { mode ->
            findViewByIdNullable<ConstraintLayout>(R.id.cv_manual_align)?.let {
                it.setVisibleOrInvisible(!mode.isClassic)
            }
        }
        // Closes the preview, then enters manual alignment anchored at this scan; the "3" event is
        // reported only for phone and pan devices.
        findViewByIdNullable<ConstraintLayout>(R.id.cv_manual_align)?.setOnClickListener( object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                requireActivity().onBackPressed()
                commonShootVModel.setManualAlignMode(true, false)
                renderViewModel.setAlignPoint(scanId)
                if (projectDataModel.deviceType == DeviceType.PHONE
                    || projectDataModel.deviceType == DeviceType.PAN)
                    commonShootVModel.reportPreviewEvent(scanId, "3")
            }
        })

        findViewByIdNullable<ImageView>(R.id.iv_delete)?.setOnClickListener( object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                showDeleteConfirm()
            }
        })

        findViewByIdNullable<ConstraintLayout>(R.id.cv_delete)?.setOnClickListener( object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                showDeleteConfirm()
            }
        })

        // Swaps the shrink and expand icons and animates clip bounds over 1000 ms while applying
        // the normal constraints; `contentView` must be a `ConstraintLayout` or the cast throws.
        findViewByIdNullable<ImageView>(R.id.iv_shrink)?.setOnClickListener( object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                findViewByIdNullable<ImageView>(R.id.iv_shrink)?.visibility = View.INVISIBLE
                findViewByIdNullable<ImageView>(R.id.iv_expand)?.visibility = View.VISIBLE
                val clipBounds = ChangeClipBounds()
                clipBounds.duration = 1000
                TransitionManager.beginDelayedTransition(getContentViewGroup(), clipBounds)
                constraintSetNormal.applyTo(contentView as ConstraintLayout)
            }
        })
        // Mirrors the shrink handler but applies the expanded constraints, and additionally
        // reports event "1".
        findViewByIdNullable<ImageView>(R.id.iv_expand)?.setOnClickListener( object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                findViewByIdNullable<ImageView>(R.id.iv_shrink)?.visibility = View.VISIBLE
                findViewByIdNullable<ImageView>(R.id.iv_expand)?.visibility = View.INVISIBLE
                val clipBounds = ChangeClipBounds()
                clipBounds.duration = 1000
                TransitionManager.beginDelayedTransition(getContentViewGroup(), clipBounds)
                constraintSetExpanded.applyTo(contentView as ConstraintLayout)
                commonShootVModel.reportPreviewEvent(scanId, "1")
            }
        })
        shootGuideVModel.showShootTipIfNeeded()
        // Precedence of the scan id: a non-empty pending id overrides the argument, and the
        // panorama action is read only when both are empty. For example, argument "A" and pending
        // "B" show "B", set `fromPendingScan` and clear the pending id.
        var currentPreviewScanId = arguments?.getString("SCAN_ID", "")?:""
        val pendingScanId = commonShootVModel.pendingPreviewScanId.value
        pendingScanId?.let {
            if(it.isNotEmpty()){
                currentPreviewScanId = it
                fromPendingScan = true
                commonShootVModel.setPendingPreviewScanId("")
            }
        }
        if(currentPreviewScanId.isEmpty()){
            val previewId = commonShootVModel.panoramaPreviewAction.value
            previewId?.let {
                if(it.isNotEmpty()){
                    currentPreviewScanId = it
                    commonShootVModel.postPanoramaPreview("")
                }
            }
        }
        if (currentPreviewScanId.isNotEmpty()) {
            // The panorama action is cleared in every branch that shows a scan, not only when the
            // id came from it.
            commonShootVModel.postPanoramaPreview("")
            scanId = currentPreviewScanId
            projectDataModel.projectModelLive.value?.scanModels?.let {
                var index = -1
                // Linear search for the scan's index. A match at index 2 gives `scanNumber` 3; no
                // match in a list of 4 gives 5. If the scan list is null, the title is left
                // unchanged.
                loop@ for ((i, scanModel) in it.withIndex()) {
                    if(scanModel.scanId == currentPreviewScanId){
                        index = i
                        break@loop
                    }
                }
                scanNumber = index + 1
                if(index == -1) { // 点位还未生成，点位序号就是点位列表长度+1
                    scanNumber = projectDataModel.projectModelLive.value?.scanModels!!.size + 1
                }
                tvTitle?.text = String.format(format, scanNumber.toString())
            }
            // A new viewer is created each time and replaces whatever `fl_panorama` held before.
            photoView = GLPhotoView(requireContext())
            // `commonShootVModel.deviceType` must be non-null here, or `!!` throws.
            val file = ProjectFileManager.getPanoImageFile(commonShootVModel.projectId,
                currentPreviewScanId, commonShootVModel.deviceType!!)
            var panoramaPath = file?.absolutePath
            if(projectDataModel.deviceType == DeviceType.PHONE ||
                projectDataModel.deviceType == DeviceType.PAN){ // 手机采集有高斯图片，且应该展示高斯图片
                // The Gaussian image is looked for in the same folder as the panorama file. If it
                // is missing, generation is requested and the file is checked again; if it still
                // does not exist, the original panorama path is used.
                val gaussianPath = File(file?.parent, "pano_gaussian.jpg")
                if(!gaussianPath.exists()){
                    baseAlgorithmModel.generateGaussianPicture(commonShootVModel.deviceType!!,
                        commonShootVModel.projectId,
                        currentPreviewScanId)
                }
                if(gaussianPath.exists())
                    panoramaPath = gaussianPath.absolutePath
            }

            RsLog.logDefault("点位预览全景图 $panoramaPath")
            photoView?.setTexture(panoramaPath)
            photoView?.setFov(60f)
            flPanorama?.removeAllViews()
            flPanorama?.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

            val json = JSONObject()
                .put("project_id", projectDataModel.serverProjectId2)
                .put("offline_id", projectDataModel.projectModel.projectOfflineId)
                .put("scanID", currentPreviewScanId)
                .put("device_type", projectDataModel.deviceType.value)

            projectDataModel.findScanById(currentPreviewScanId)?.let {
                // "type" is 2 when the panorama file is named panoImagePreview.jpg and 1
                // otherwise, and it is added only when the scan exists in the project; in debug
                // builds on phones the file name is shown as a toast.
                json.put("type", if(file?.name ==  "panoImagePreview.jpg") 2 else 1)
                if(RsBase.isDebug()) {
                    if (projectDataModel.deviceType == DeviceType.PHONE) {
                        ToastUtil.showDialogToast("用的全景图是${file?.name}")
                    }
                }
            }
            digVModel.dig(DigRequest("onShowScanPanorama", json.toString(), "onShowScanPanorama"))

            projectDataModel.findScanById(currentPreviewScanId)?.let {
                // Star rule: the second star is filled for a score of 0 or above 80, the third at
                // 90 or more. For example, 85 fills only the second, 95 fills both, and 50 or
                // exactly 80 fills neither.
                if(it.score == 0f || it.score > 80){
                    findViewByIdNullable<ImageView>(R.id.ic_pano_star_2)?.let{ ic->
                        ic.setImageResource(R.drawable.ic_star)
                    }
                }
                if(it.score >= 90){
                    findViewByIdNullable<ImageView>(R.id.ic_pano_star_3)?.let{ ic->
                        ic.setImageResource(R.drawable.ic_star)
                    }
                }
            }
        }
        // Reports help click 8 with the connected device's display name, then opens the configured
        // help URL, falling back to the bundled string resource when none is set.
        // `currentPreviewScanId` is captured after resolution, so the final id is reported.
        findViewByIdNullable<TextView>(R.id.tv_pano_score_help_title)?.setOnClickListener( object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val connectResult =
                    commonShootVModel.connectResult.value
                val scanResultModel =
                    connectResult?.deviceInfo?.scanResultModel
                val json = JSONObject()
                    .put("project_id", projectDataModel.serverProjectId2)
                    .put("offline_id", projectDataModel.projectModel.projectOfflineId)
                    .put("device_id", scanResultModel?.displayName)
                    .put("device_type", projectDataModel.deviceType.value)
                    .put("click_name", 8)
                    .put("scanID", currentPreviewScanId)
                val digJson =
                    DigRequest("onHelpGuideClick", json.toString(), "onHelpGuideClick")
                digVModel.dig(digJson)
                val helpUrl = CaptureGlobal.getStringValue("phonesdk_point_capture_help")
                val activity = requireActivity()
                CaptureGlobal.startDownload(activity, 0,
                    helpUrl ?: getString(R.string.rs_url_pano_source_help))
            }
        })

        // The observer follows the fragment lifecycle. `post` delays showing the tip until the
        // view has been laid out, so its width and height are measured. In portrait the tip is
        // centred above the panorama; in landscape it drops down shifted right by the view's width
        // and up by half its height.
        shootGuideVModel.getPanoramaPreviewTipShowLive().observe(this) { value ->
            if (value) {
                val panoramaView = findViewById<View>(R.id.fl_panorama)
                panoramaView.post {
                    tipDialog.setTipText(getText(R.string.rs_text_panorama_point_tip).toString())
                    if (ScreenUtils.isPortrait()) {
                        tipDialog.showAboveCentered(panoramaView, 0, 0)
                    } else {
                        tipDialog.showAsDropDown(
                            panoramaView,
                            panoramaView.width,
                            -panoramaView.height / 2
                        )
                    }
                }
                // The shoot-tip flag is reset right after the tip is scheduled, without waiting
                // for the posted block to run.
                shootGuideVModel.setShootTipShow(false)
            }
        }

    }

    /**
     * Switches the card into confirm mode: hides the action buttons, shows the confirm group,
     * shows the delete title with the current number and reports event "4".
     */
    private fun showDeleteConfirm() {
        val format = getString(R.string.rs_text_panorama_point_delete)
        updateActionButtons(false)
        findViewById<View>(R.id.group_confirm).visibility = View.VISIBLE
        findViewByIdNullable<TextView>(R.id.tv_title)?.text =
            String.format(format, scanNumber.toString())
        commonShootVModel.reportPreviewEvent(scanId, "4")
    }

    /**
     * In classic mode the manual-align button is hidden whatever `isVisable` says; otherwise it
     * follows the flag. The delete button always follows the flag.
     */
    private fun updateActionButtons(isVisable: Boolean) {
        captureMode?.let {
            if (it.isClassic) {
                findViewById<View>(R.id.cv_manual_align).setVisibleOrInvisible(false)
            } else {
                findViewById<View>(R.id.cv_manual_align).setVisibleOrInvisible(isVisable)
            }

        }
        findViewById<View>(R.id.cv_delete).setVisibleOrInvisible(isVisable)

    }
}
