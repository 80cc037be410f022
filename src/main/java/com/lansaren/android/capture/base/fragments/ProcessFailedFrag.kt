/*
 * Shows a failed processing result on the capture screen. When processing reports failing scans,
 * it marks them with the error display status, switches to the floor of the last failing scan,
 * centres rendering on it and posts the failure message as a notice. Six view models taken from
 * the activity store supply and receive this state, each created by the reflective factory below,
 * and onViewModelAvailable registers eight handlers with j. The notice is hidden while the
 * common-shoot view is expanded or floor alignment is on, and put back afterwards through the
 * shared savedNotice field.
 */
package com.lansaren.android.capture.base.fragments

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.base.dialog.ErrorScanTipDialog
import com.lansaren.android.capture.base.dialog.TarErrorDialog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.pointcloudeditor.models.DisplayStatus
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.ProcessFailedVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.model.ProcessFailedModel

class ProcessFailedFrag : BaseFragment() {

    private val captureBaseLazy = viewModelLazy<CaptureBaseVModel>()
    val captureBaseVModel get() = captureBaseLazy.value

    private val processFailedLazy = viewModelLazy<ProcessFailedVModel>()
    val processFailedVModel get() = processFailedLazy.value

    private val projectDataLazy = viewModelLazy<ProjectDataModel>()
    val projectDataModel get() = projectDataLazy.value

    private val renderViewModelLazy = viewModelLazy<RenderViewModel>()
    val renderViewModel get() = renderViewModelLazy.value

    private val commonShootLazy = viewModelLazy<CommonShootVModel>()
    val commonShootVModel get() = commonShootLazy.value

    private val floorAlignLazy = viewModelLazy<FloorAlignVModel>()
    val floorAlignVModel get() = floorAlignLazy.value

    // Activity-scoped view model built through its ModuleScope constructor, then bound to the
    // activity's store and the common view model.
    private inline fun <reified T : ViewModel> viewModelLazy(): Lazy<T> = ViewModelLazy(
        T::class,
        { requireActivity().viewModelStore },
        {
            // Reflection requires each view model class to have a public constructor taking
            // ModuleScope, plus public bindStore and bindCommonViewModel methods. Both binds run
            // before the model is returned, so the factory hands out only bound instances.
            object : ViewModelProvider.Factory {
                override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(getFragmentModuleScope(this@ProcessFailedFrag))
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
        }
    )

    override fun layoutRes(): Int = R.layout.cbase_layout_fragment_process_failed
    /**
     * Every handler is registered with this fragment as its first argument. projectModelLive is
     * registered first, and its handler passes each project to processFailedVModel.init.
     */
    override fun onViewModelAvailable(view: View) {
        projectDataModel.projectModelLive.j(this, ::onProjectModelChanged)
        renderViewModel.scanListLive.j(this, ::highlightFailedScans)
        processFailedVModel.processFailedInfo.j(this, ::onProcessFailedChanged)
        projectDataModel.deleteScanLive.j(this, ::clearNoticeForScan)
        commonShootVModel.expandLive.j(this, ::onCommonShootNoticeToggled)
        floorAlignVModel.alignModeLive.j(this, ::onFloorAlignNoticeToggled)
        processFailedVModel.scanSelected.j(this, ::onRescanRequested)
        processFailedVModel.exceptionScanIds.j(this, ::showErrorDialog)
    }

    private fun onRescanRequested(scanId: String) {
        renderViewModel.resetRenderState()
        commonShootVModel.startRescan(scanId)
    }

    private fun showErrorDialog(errorScans: List<ScanModel>) {
        // GALOIS devices get TarErrorDialog and every other device type gets ErrorScanTipDialog.
        // The choice depends only on the device type.
        if (processFailedVModel.deviceType == DeviceType.GALOIS) {
            TarErrorDialog(requireContext()).show2()
        } else {
            ErrorScanTipDialog(requireContext()).show2()
        }
    }

    // Notice hidden while a panel or floor alignment is shown, restored afterwards
    private var savedNotice: CaptureBaseVModel.NoticeModel? = null
    /**
     * Reapplies error marks from the current processFailedInfo, not from the list argument,
     * whenever the scan list arrives. It returns early when processFailedInfo.f() gives null.
     * Statuses are set for all failed ids first, and the display is refreshed once after the loop.
     */
    private fun highlightFailedScans(list: List<ScanModel>) {
        val processFailedInfo = processFailedVModel.processFailedInfo.f() ?: return
        processFailedInfo.errorScanIds.forEach { scanId ->
            renderViewModel.setScanDisplayStatus(scanId, DisplayStatus.ERROR, false)
        }
        renderViewModel.refreshScanDisplay()
    }

    private fun onProcessFailedChanged(processFailedInfo: ProcessFailedModel) {
        // findLast picks the last match in scanModels order. With scans A, B, C and error ids {A,
        // C}, C is chosen, so its floor is switched to and rendering is centred on C. When no
        // project scan matches, no notice is posted and no floor switch happens, but the error ids
        // below are still marked.
        val failedScan = projectDataModel.scanModels.findLast { processFailedInfo.errorScanIds.contains(it.scanId) }
        if (failedScan != null) {
            captureBaseVModel.setNotice(CaptureBaseVModel.NoticeModel(processFailedInfo.msg))

            projectDataModel.switchFloor(failedScan.floorIndex)
            renderViewModel.requestRender(
                RenderRequest(centerScanId = failedScan.scanId)
            )
        }

        processFailedInfo.errorScanIds.forEach { scanId ->
            renderViewModel.setScanDisplayStatus(scanId, DisplayStatus.ERROR, false)
        }
        renderViewModel.refreshScanDisplay()
    }

    private fun onProjectModelChanged(projectModel: ProjectModel) {
        processFailedVModel.init(projectModel)
    }

    /**
     * Handles values from deleteScanLive. A notice with extraInfo is cleared only when extraInfo
     * equals the given scanId. Otherwise the notice is cleared only once no project scan is listed
     * in errorScanIds. Example: error ids {A, B} with A still in scanModels keeps the notice.
     */
    private fun clearNoticeForScan(scanId: String?) {
        val scan = projectDataModel.scanModels.find { processFailedVModel.processFailedInfo.f()?.errorScanIds?.contains(it.scanId) == true }
        val extraInfo = captureBaseVModel.noticeLiveData.f()?.extraInfo
        if (extraInfo != null) {
            if (extraInfo == scanId) captureBaseVModel.setNotice(null)
        } else if (scan == null) captureBaseVModel.setNotice(null)
    }

    /**
     * Only a non-empty notice is saved and hidden. Collapsing restores it once and clears
     * savedNotice, so a second collapse does nothing.
     */
    private fun onCommonShootNoticeToggled(expend: Boolean) {
        if (expend) {
            if (captureBaseVModel.noticeLiveData.f()?.noticeString?.isNotEmpty() == true) {
                savedNotice = captureBaseVModel.noticeLiveData.f()
                captureBaseVModel.setNotice(null)
            }
        } else {
            if (savedNotice != null) {
                captureBaseVModel.setNotice(savedNotice)
                savedNotice = null
            }
        }
    }

    /**
     * Shares savedNotice with onCommonShootNoticeToggled. If the expanded view has already hidden
     * the notice, turning floor alignment on finds an empty notice and saves nothing. Whichever of
     * the two switches off first restores the notice.
     */
    private fun onFloorAlignNoticeToggled(isFloorAlign: Boolean) {
        if (isFloorAlign) {
            if (captureBaseVModel.noticeLiveData.f()?.noticeString?.isNotEmpty() == true){
                savedNotice = captureBaseVModel.noticeLiveData.f()
                captureBaseVModel.setNotice(null)
            }
        } else {
            if (savedNotice != null) {
                captureBaseVModel.setNotice(savedNotice)
                savedNotice = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
