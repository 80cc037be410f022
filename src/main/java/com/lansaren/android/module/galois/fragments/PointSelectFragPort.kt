/*
 * Lets the user choose the scan point that a closeup picture is bound to, showing the closeup over
 * the rendered project and recording each outcome as a dig event. onAttach reads the closeup and
 * the entry path from the arguments. onViewCreated wires the buttons and the render's
 * point-selection feed, then picks a starting point about 200 ms later. Taps on points in the
 * render and floor changes from the spinner update selectedScan and the overlay. Add binds through
 * projectDataModel, while cancel and back report a non-success; all three then leave through
 * exitPointSelect, and onDestroyView switches the render back to 2D display.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.Material
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.FromPage
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RenderMode
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.vm.ShootVModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ui.model.FloorCardModel
import com.lansaren.android.ui.view.FloorSpinner
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.utils.toJson
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import org.json.JSONObject

/**
 * Activity-scoped view model whose instance is built with the fragment's module scope
 * and then bound to the activity's store and the common view model.
 */
private inline fun <reified VM : ViewModel> BaseFragment.rsActivityViewModels(): Lazy<VM> =
    ViewModelLazy(VM::class, { requireActivity().viewModelStore }) {
        // Builds the model by reflection, so every class obtained through this delegate needs a
        // public constructor taking ModuleScope and public bindStore and bindCommonViewModel
        // methods. Only instantiation and access errors are wrapped here.
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(getFragmentModuleScope())
                    // Both binds run after construction and before the model is returned, so the
                    // model is bound before any caller uses it.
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

class PointSelectFragPort : BaseFragment() {
    /**
     * All five models live in the activity's store, so code using that store with the same class
     * gets the same instance.
     */
    private val renderVModel: RenderViewModelForFlutter by rsActivityViewModels()
    private val shootVModel: ShootVModel by rsActivityViewModels()
    private val projectDataModel: ProjectDataModel by rsActivityViewModels()
    private val galoisDigVModel: DigVModel by rsActivityViewModels()
    private val controllerVModel: RenderControllerMethodChannelVModel by rsActivityViewModels()

    /**
     * Chooses which screens exitPointSelect restores. It stays true when the argument is missing.
     */
    private var isFromShoot = true
    /**
     * Created lazily, registered in onViewModelAvailable and removed in onDestroyView. Back
     * reports a non-success and exits with discardCloseup left false.
     */
    private val mBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {

            override fun handleOnBackPressed() {

                reportBindResult(selectedScan?.scanId, closeupModel?.name, pairScanId, false)
                exitPointSelect(false)
            }
        }
    }

    /**
     * Current candidate for binding, set by pickPointResource, by taps in the render and by
     * showScan.
     */
    var selectedScan: ScanModel? = null
    /**
     * Scan shown or bound when the screen opened. It is sent as pair_scanID in every report.
     */
    var pairScanId: String? = null
    var closeupModel: CloseupModel? = null

    private fun onAddClick(view: View) {
        // Without a closeup there is nothing to bind, so the tap does nothing.
        val ca = closeupModel ?: return
        val scan = selectedScan
        if (scan == null) {
            ToastUtil.showShortMessage(getString(R.string.rs_text_point_select_title))
            // This failure report takes pic_id from closeupShootResultModel rather than from
            // closeupModel.
            reportBindResult(
                selectedScan?.scanId,
                projectDataModel.closeupShootResultModel?.name,
                pairScanId,
                true,
                "点位未选择"
            )
            return
        }
        //当前点位绑定的刚好有当前选择的
        val pointWithBind: ScanModel? = projectDataModel.findCloseupScan(ca.name)
        // Choosing the scan the closeup is already bound to exits as a success, without a report
        // or a rebind.
        if (pointWithBind != null && pointWithBind.scanId == scan.scanId) {
            exitPointSelect(true)
            return
        }
        // When the scan has no room for another closeup, the failure is reported and the screen
        // stays open with no toast.
        if (!Material.hasCloseupSpace(scan.scanId, projectDataModel.projectModel)) {
            reportBindResult(
                selectedScan?.scanId,
                projectDataModel.closeupShootResultModel?.name,
                pairScanId,
                true,
                "超过限制"
            )
            return
        }

        // The success is reported before the bind is stored.
        reportBindResult(scan.scanId, closeupModel?.name, pairScanId, true)
        projectDataModel.bindCloseupToPoint(scan, ca)
        // The message is chosen by whether closeupModel.position is null when this line runs: null
        // picks the bind-success text, anything else the point-change text.
        ToastUtil.showShortMessage(getString(if (closeupModel?.position == null) R.string.rs_text_closeup_bind_point_success else R.string.rs_text_closeup_point_change))

        exitPointSelect(true)

    }

    private fun onScanIdChanged(id: String?) {
        // Events are ignored while the fragment is hidden or when the id is null or empty. An
        // unknown id is only logged, together with the whole scan list.
        if (!isHidden && id != null && id.isNotEmpty()) {

            val scanModel = projectDataModel.findScanById(id)
            if (scanModel != null) {
                selectedScan = scanModel
                showScan(scanModel)
            } else {
                RsLog.logDefault("scanModel 为空 $id projectDataModel:" + projectDataModel.scanModels2.toJson())
            }
        }
    }

    private fun pickPointResource() {
        // First scan on the current floor, or null if that floor has none.
        val shownScan: ScanModel? =
            projectDataModel.getScansOnFloor(projectDataModel.currentFloor).firstOrNull()
        val name = closeupModel?.name
        if (name.isNullOrEmpty()) {
            val scanId = shownScan?.scanId
            RsLog.logDefault("Point select resource name is null isFromShoot:$isFromShoot scanId:$scanId")
            return
        }

        val resource = Material.getSourcePath(projectDataModel.projectId2, name)

        val pointWithBind = projectDataModel.findCloseupScan(name)
        // An existing binding wins: the render switches to that scan's floor, with the height
        // falling back to 0f when the database has none.
        if (pointWithBind != null) {
            //切换到绑定当前近景的楼层
            val floorIndex = projectDataModel.getScanFloorIndex(pointWithBind.scanId)
            renderVModel.setFloorAndRanges(
                projectDataModel.getFloorHeightFromDb(floorIndex) ?: 0f,
                intArrayOf(floorIndex)
            )
            refreshFloorSpinner()

            renderVModel.renderCloseupToPoint(requireContext(), resource, pointWithBind)
            controllerVModel.moveNodeToVisible(pointWithBind.scanId)
            selectedScan = pointWithBind
            pairScanId = pointWithBind.scanId
        } else {
            // With no binding, the first scan on the current floor is used. If there is none, the
            // render gets a null scan and both selectedScan and pairScanId become null.
            renderVModel.renderCloseupToPoint(requireContext(), resource, shownScan)
            shownScan?.let { controllerVModel.moveNodeToVisible(it.scanId) }
            selectedScan = shownScan
            pairScanId = shownScan?.scanId
        }


    }

    override fun layoutRes(): Int {
        return R.layout.galois_layout_point_select
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Defaults to true whether the key is missing or there are no arguments.
        isFromShoot = arguments?.getBoolean("isFromShoot", true) ?: true
        // A missing closeup leaves this null, which makes add, the starting pick and showScan do
        // nothing.
        closeupModel = arguments?.getSerializable("closeupModel") as CloseupModel?
    }

    override fun onDestroyView() {
        // The back callback is removed first. The render is then put into 2D display on the
        // current floor, and a request is posted to reset the closeup position.
        mBackPressedCallback.remove()
        renderVModel.setRenderMode(
            RenderMode(type = RenderMode.Type.DISPLAY_2D, RenderMode.Extra().apply {
                this.isNeedChangeFloor = true
                this.isNeedHandlerShootState = true
                this.setFloor = projectDataModel.currentFloor
            })
        )
        renderVModel.postRenderRequest(
            RenderRequest(
                mode = 2,
                changeMode = true,
                resetCloseupPos = true
            )
        )
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.point_select_tv_cancel).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {

                reportBindResult(selectedScan?.scanId, closeupModel?.name, pairScanId, false)
                // Cancel, unlike back, passes discardCloseup = true. That flag only matters on the
                // from-shoot non-success path.
                exitPointSelect(false, true)
            }
        })
        view.findViewById<View>(R.id.point_select_tv_add).setOnClickListener(this::onAddClick)
        // Bound to the view lifecycle, so taps on points stop arriving after onDestroyView.
        renderVModel.selectPointLiveData.observe(viewLifecycleOwner) { holder: String? -> onScanIdChanged(holder) }
        // Runs once, 200 ms after the view is created, to choose the starting point.
        view.postDelayed({ pickPointResource() }, 200)
    }

    private fun reportBindResult(
        scanId: String?,
        picId: String?,
        pairId: String?,
        success: Boolean,
        failReason: String? = null
    ) {
        // Example payload for a success: project_id, offline_id, pair_scanID "s0", scanID "s1",
        // pic_id "c1", action_type 1. fail_reason and pic_id are added only when non-empty.
        JSONObject().apply {
            this.put("project_id", projectDataModel.serverProjectId2)
            this.put("offline_id", projectDataModel.projectModel.projectOfflineId)
            // In org.json, putting a null value stores no key, so a null pairId or scanId is left
            // out of the payload.
            this.put("pair_scanID", pairId)
            this.put("scanID", scanId)
            failReason?.takeIf { it.isNotEmpty() }?.let { this.put("fail_reason", it) }
            picId?.takeIf { it.isNotEmpty() }?.let { this.put("pic_id", it) }
            this.put("action_type", if (success) 1 else 0)
            galoisDigVModel.dig(
                DigRequest("onBindCloseupToPoint", this.toString(), "onBindCloseupToPoint")
            )
        }
    }

    override fun onViewModelAvailable(view: View) {
        // Passing this fragment as the owner ties the callback to its lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, mBackPressedCallback)
        val spinner = findViewById(R.id.view_floor) as FloorSpinner
        spinner.hideFloorManage()
        spinner.chooseCallback = object : FloorSpinner.FloorChooseCallback {
            override fun onFloorSelected(floorIndex: Int) {
                renderVModel.setFloorAndRanges(
                    projectDataModel.getFloorHeightFromDb(floorIndex) ?: 0f,
                    intArrayOf(floorIndex)
                )
                refreshFloorSpinner()
                //切换楼层后隐藏该点位
                val scan = selectedScan ?: return
                if (projectDataModel.getScanFloorIndex(scan.scanId) == floorIndex) {
                    showScan(scan)
                } else {
                    showScan(null)
                }

            }

            override fun onDismissed() {
            }

            override fun onManageClicked() {
            }

        }
        refreshFloorSpinner()
    }

    private fun showScan(scan: ScanModel?) {
        // A null scan clears the closeup overlay and leaves selectedScan unchanged.
        if (scan == null) {
            renderVModel.renderCloseupToPoint(requireContext(), null, null)
            return
        }

        // Without a closeup nothing is rendered and selectedScan is not updated.
        val ca = closeupModel ?: return
        selectedScan = scan
        val resource = Material.getSourcePath(projectDataModel.projectId2, ca.name)
        // Scan alignment starts before the closeup is rendered at the scan.
        renderVModel.startScanAlign(scan.scanId)
        renderVModel.renderCloseupToPoint(requireContext(), resource, scan)
    }

    private fun exitPointSelect(bindSucceeded: Boolean, discardCloseup: Boolean = false) {
        // The overlay is cleared and the project reloaded on every exit, whatever the result.
        renderVModel.renderCloseupToPoint(requireContext(), null, null)
        renderVModel.loadProject(projectDataModel.deviceType, projectDataModel.projectModel)

        if (bindSucceeded) {
            // From the shoot flow, a success hides the link and discards the pending closeup shoot
            // without passing a flag.
            if (isFromShoot) {
                //完成近景采集操作
                shootVModel.showCloseupLink(false)
                projectDataModel.discardCloseupShoot()
            } else {
                shootVModel.showCloseupLink(false)
                shootVModel.postShowCloseupList(true)
            }
        } else {
            // From the shoot flow, a non-success discards with the cancel flag and shows the
            // closeup screen again. The two non-shoot branches do the same thing: hide the link
            // and post the closeup list.
            if (isFromShoot) {
                projectDataModel.discardCloseupShoot(discardCloseup)
                shootVModel.showCloseup(true, FromPage.SHOOT)
                shootVModel.showCloseupLink(false)
            } else {
                shootVModel.showCloseupLink(false)
                shootVModel.postShowCloseupList(true)
            }
        }
        // Clears the selected point name on every exit.
        renderVModel.setSelectedPointName("")

    }

    private fun refreshFloorSpinner() {
        val spinner = findViewById(R.id.view_floor) as FloorSpinner
        // Does nothing until the project has been loaded into projectModelLive.
        if (projectDataModel.projectModelLive.value != null) {
            val items = buildFloorModels(projectDataModel.projectModel, renderVModel.currentFloor).map {
                FloorCardModel().apply {
                    this.floorTotal = it.floor
                    this.label = it.floorName
                    this.floorIndex = it.scanSize
                    this.selected = it.selected
                }
            }
            // Entries whose floor is 1000 are not counted but are still passed to updateData.
            // Example: floors 1, 2 and 1000 count as 2, so the spinner is shown with all 3 items.
            val floors = items.filterNot { it.floorTotal == 1000 }
            if (floors.size <= 1) {
                spinner.setVisibleOrGoneByFlag(false)
            } else {
                spinner.setVisibleOrGoneByFlag(true)
                spinner.updateData(items)
            }
        }
    }

    /**
     * Makes a new FloorModel for each project floor, keeping floor, scanSize and floorName. An
     * entry is marked selected when its floor equals currentFloor, which the callers take from
     * renderVModel.
     */
    private fun buildFloorModels(data: ProjectModel, currentFloor: Int): MutableList<FloorModel> {
        val floors = data.floors
        val new = mutableListOf<FloorModel>()
        floors.forEach {
            new.add(FloorModel().apply {
                this.floor = it.floor
                this.scanSize = it.scanSize
                this.selected = it.floor == currentFloor
                this.floorName = it.floorName
            })
        }
        return new
    }

}
