/*
 * Runs a screen where the user picks which scan point to align the currently selected scan
 * against. The screen has two modes, chosen by selectAlignFlag, and both number the subtitle from
 * the selected point's position among the project's scan models. The view models are
 * activity-scoped, so the selected point, operate mode and align result set here are shared with
 * the render view and other screens of the same activity. The confirm button is enabled only while
 * a non-empty be-aligned point exists, and pressing it records a positive result before triggering
 * the align action. Back presses either undo the selection mode or are swallowed, depending on the
 * mode.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.pan.R
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.rsActivityViewModels
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.PanDeviceVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SelectAlignVModel
import org.json.JSONObject

class SelectAlignFrag : BaseFragment() {

    override fun layoutRes(): Int = R.layout.pan_layout_fragment_shoot_select_align

    val selectAlignVModel by rsActivityViewModels<SelectAlignVModel>()

    private val renderViewModel by rsActivityViewModels<RenderViewModel>()

    private var helpUrl = ""

    private val projectDataModel by rsActivityViewModels<ProjectDataModel>()

    private val commonShootVModel by rsActivityViewModels<CommonShootVModel>()

    val digVModel by rsActivityViewModels<DigVModel>()

    val panDeviceVModel by rsActivityViewModels<PanDeviceVModel>()

    /**
     * Leaves selection mode in a fixed order: it marks the result negative, clears the align mode
     * flag, switches the render back to DISPLAY and then restores the display.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                renderViewModel.setSelectBeAlignResult(false)
                selectAlignVModel.setSelectAlignMode(false)
                renderViewModel.setOperateMode(OperateMode.DISPLAY)
                renderViewModel.restoreDisplay()
            }
        }
    }
    /**
     * While enabled and registered, this empty handler stops back presses from reaching earlier
     * callbacks or the activity's default handling.
     */
    private val noBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Consumes the back press without doing anything
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback was registered with the fragment as lifecycle owner, which outlives the
        // view, so it is detached here when the view goes away.
        backPressedCallback.remove()
    }

    override fun onViewModelAvailable(view: View) {
        helpUrl = getString(R.string.rs_url_help_change_align_point)

        if (selectAlignVModel.selectAlignFlag){
            // Callbacks added last run first, so this one handles back before callbacks that were
            // already registered.
            requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
            findViewByIdNullable<TextView>(R.id.tv_cancel)?.isVisible = true
            findViewByIdNullable<TextView>(R.id.tv_cancel)?.setOnClickListener {
                // Cancel goes through the dispatcher, so it runs the same reset as a hardware back
                // press.
                requireActivity().onBackPressed()
            }
            // The subtitle shows a 1-based scan number: a match at index 2 shows 3, and an id
            // missing from 4 models shows 5, counting it as the next scan. Nothing is set if the
            // selected point or the model list is null.
            selectAlignVModel.selectedPointLive.value?.let { scanId ->
                projectDataModel.projectModelLive.value?.scanModels?.let { models ->
                    models.indexOfFirst { it.scanId == scanId }.let { index ->
                        var devIndex = index + 1
                        if (index == -1) {
                            devIndex = projectDataModel.projectModelLive.value!!.scanModels!!.size + 1
                        }
                        findViewByIdNullable<TextView>(R.id.tv_selectAlign_subtitle)?.apply {
                            text = String.format(getString(R.string.rs_text_select_align_page_title_cancelable), devIndex)
                        }
                    }
                }
            }
        }else{
            // In this mode the user cannot leave the screen with back, only by confirming.
            requireActivity().onBackPressedDispatcher.addCallback(this, noBackPressedCallback)
            findViewByIdNullable<TextView>(R.id.tv_cancel)?.isVisible = false
            findViewByIdNullable<TextView>(R.id.tv_cancel)?.setOnClickListener {
                requireActivity().onBackPressed()

            }
            // The numbering is the same as in the cancelable branch, with a title string that has
            // no cancel wording.
            selectAlignVModel.selectedPointLive.value?.let { scanId ->
                projectDataModel.projectModelLive.value?.scanModels?.let { models ->
                    models.indexOfFirst { it.scanId == scanId }.let { index ->
                        var devIndex = index + 1
                        if (index == -1) {
                            devIndex = projectDataModel.projectModelLive.value!!.scanModels!!.size + 1
                        }
                        findViewByIdNullable<TextView>(R.id.tv_selectAlign_subtitle)?.apply {
                            text = String.format(getString(R.string.rs_text_select_align_page_title), devIndex)
                        }
                    }
                }
            }

        }



        findViewByIdNullable<TextView>(R.id.tv_selectAlign_ok)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The result is set to true before the action fires, so code reacting to the
                // trigger already sees the positive result.
                renderViewModel.setSelectBeAlignResult(true)
                selectAlignVModel.triggerSelectAlignAction()
            }
        })
        findViewByIdNullable<ImageView>(R.id.iv_help_button)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The device id depends on the device type: the pan uid, the phone's model name,
                // or otherwise the connected scanner's display name, which may be null.
                when (projectDataModel.deviceType) {
                    DeviceType.PAN -> {
                        panDeviceVModel.panUid
                    }

                    DeviceType.PHONE -> {
                        android.os.Build.MODEL
                    }

                    else -> {
                        commonShootVModel.connectResult.value?.deviceInfo?.scanResultModel?.displayName
                    }
                }.let {
                    // Builds the help-click event, and scanID falls back to an empty string when
                    // no point is selected.
                    JSONObject()
                        .put("project_id", projectDataModel.serverProjectId2)
                        .put("offline_id", projectDataModel.projectModel.projectOfflineId)
                        .put("device_id", it)
                        .put("device_type", projectDataModel.deviceType.value)
                        .put(
                            "click_name", 5

                        )
                        .put("scanID", selectAlignVModel.selectedPointLive.value ?: "")
                        .let { json ->
                            digVModel.dig(DigRequest("onHelpGuideClick", json.toString(), uiCode = "onHelpGuideClick"))
                        }
                }
                // Opens the help URL after the event is sent, whatever dig does with it.
                CaptureGlobal.startDownload(requireActivity(), 0, helpUrl)
            }
        })
        if (BuildConfig.IS_CAPTURE_SDK) {
            // isInvisible hides the button but keeps its layout space, so the surrounding views do
            // not shift.
            findViewByIdNullable<ImageView>(R.id.iv_help_button)?.isInvisible = true
        }
        // Each change of the selected point pushes the point to the render view and re-enters
        // SELECT_BE_ALiGN mode, and a null id becomes an empty string.
        selectAlignVModel.selectedPointLive.observe(this) { scanId ->
            renderViewModel.setSelectedPoint(scanId ?: "")
            renderViewModel.setOperateMode(OperateMode.SELECT_BE_ALiGN)
        }
        // Clears any earlier choice before observing, so the confirm button starts disabled.
        selectAlignVModel.setBeAlignedPoint("")
        selectAlignVModel.beAlignedPointLive.observe(this) { scanId ->
            findViewByIdNullable<TextView>(R.id.tv_selectAlign_ok)?.apply {
                // Confirm is enabled only for a non-null, non-empty point id.
                isEnabled = !scanId.isNullOrEmpty()
            }
        }
    }
}
