/*
 * Lets the user move the floor height lines drawn over the rendered scene. On view creation the
 * page stores the renderer's current floor, calls changeFloor with a fixed list and sends a render
 * request. After a one-second delay it builds one adjust view per floor in the view data, placing
 * each one by projecting its negated height to screen space. Dragging a handle clamps the line
 * between its neighbouring floors and writes the new height back into that floor's model. Cancel,
 * back and save become intents to the page's view model, and onDestroyView restores the stored
 * floor.
 */
package com.lansaren.android.module.poincare.page

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.poincare.R
import com.lansaren.android.module.poincare.view.FloorYHeightAdjustView
import com.lansaren.android.base.Float2
import com.lansaren.android.base.Float3
import com.lansaren.android.model.DigRequest
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.setViewInvisible
import com.lansaren.android.showView
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.BasePage
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel2.poincare.flooryheight.FloorYHeightViewData
import com.ellario.android.viewmodel2.poincare.flooryheight.FloorYHeightViewEvent
import com.ellario.android.viewmodel2.poincare.flooryheight.FloorYHeightViewIntent
import com.ellario.android.viewmodel2.poincare.flooryheight.FloorYHeightViewModel
import com.ellario.android.viewmodel2.poincare.flooryheight.FloorYHeightViewState
import org.json.JSONObject

class FloorYHeightPage : BasePage<FloorYHeightViewModel, FloorYHeightViewState, FloorYHeightViewData, FloorYHeightViewEvent, FloorYHeightViewIntent>() {

    /**
     * The render model is shared through the activity's ViewModelStore. The factory reflectively
     * calls a constructor that takes a ModuleScope, then calls bindStore and bindCommonViewModel.
     * Only InstantiationException and IllegalAccessException are wrapped; any other reflection
     * failure, such as a missing method, propagates unchanged.
     */
    private val renderViewModelLazy = ViewModelLazy(RenderViewModel::class, { requireActivity().viewModelStore }) {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val constructor = modelClass.getConstructor(ModuleScope::class.java)
                    val vm = constructor.newInstance(getFragmentModuleScope())
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(vm, requireActivity().viewModelStore)
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(vm, commonViewModel)
                    return vm
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    }

    /**
     * This uses the same reflective factory as the render model, scoped to the activity store, for
     * the model that receives the drag-distance dig request.
     */
    private val digViewModelLazy = ViewModelLazy(DigVModel::class, { requireActivity().viewModelStore }) {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val constructor = modelClass.getConstructor(ModuleScope::class.java)
                    val vm = constructor.newInstance(getFragmentModuleScope())
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(vm, requireActivity().viewModelStore)
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(vm, commonViewModel)
                    return vm
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    }

    /**
     * This uses the same factory pattern again for the project model, which supplies the ids sent
     * with each dig request.
     */
    private val projectDataModelLazy = ViewModelLazy(ProjectDataModel::class, { requireActivity().viewModelStore }) {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val constructor = modelClass.getConstructor(ModuleScope::class.java)
                    val vm = constructor.newInstance(getFragmentModuleScope())
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(vm, requireActivity().viewModelStore)
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(vm, commonViewModel)
                    return vm
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    }

    /**
     * On first access each delegate builds or fetches its model through requireActivity(), so it
     * must not be read before the fragment is attached.
     */
    private val renderViewModel by renderViewModelLazy
    private val digViewModel by digViewModelLazy
    private val projectDataModel by projectDataModelLazy

    /**
     * The callback is enabled from creation, so back presses always cancel editing while it is
     * registered.
     */
    private val backPressedCallbackLazy = lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cancelEditing()
            }
        }
    }
    private val backPressedCallback by backPressedCallbackLazy

    /**
     * The page's own model is created directly with the fragment's module scope rather than
     * through the activity store.
     */
    override fun createViewModel(): FloorYHeightViewModel {
        return FloorYHeightViewModel(getFragmentModuleScope())
    }

    override fun layoutRes(): Int = R.layout.poincare_layout_fragment_flooryheight

    /**
     * This holds renderViewModel.currentFloor so that onDestroyView can pass it back to
     * changeFloor.
     */
    private var savedRenderState: Int = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The current floor must be read before changeFloor replaces it; otherwise the restore
        // would pass back the page's own setting.
        savedRenderState = renderViewModel.currentFloor
        renderViewModel.changeFloor(0f, intArrayOf(1000))
        renderViewModel.notifyRequest(RenderRequest(1))

        val layoutAdjustViews = requireView().findViewById<FrameLayout>(R.id.layout_adjust_views)
        // renderData returns early while this layer is not VISIBLE, so data that arrives during
        // the delay is dropped. The delayed block then renders whatever viewData holds at that
        // moment.
        layoutAdjustViews.visibility = View.INVISIBLE
        // Show the adjust views only after the render view has settled
        layoutAdjustViews.postDelayed({
            // If the view is destroyed within the second, the block stops before touching views or
            // data that no longer belong to a live layout.
            if (this.view == null) return@postDelayed
            layoutAdjustViews.visibility = View.VISIBLE
            renderData(viewData)
        }, 1000)
        // Each screenY is recomputed from the view's floorY. The block reuses the last world
        // point, or the origin, with y set to the negated height. For example, floorY 3 projects
        // the world y -3.
        renderViewModel.runAfterRender {
            adjustViews.forEach {
                val worldPoint = renderViewModel.getLastWorldPoint() ?: Float3(0f, 0f, 0f)
                worldPoint.y = -it.floorY
                it.screenY = renderViewModel.worldToScreen(worldPoint).y
            }
        }
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)

        // Cancel and back both route through cancelEditing, so the two exits send the same intent.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                cancelEditing()
            }
        })
        requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Saving only sends an intent. The page keeps its views, and any navigation is
                // left to whatever handles the intent.
                sendIntent(FloorYHeightViewIntent.FloorYHeightSave)
            }
        })
    }

    /**
     * This list is rebuilt by each renderData call in the order of viewData.floors. Neighbours are
     * found in it by floor number ±1.
     */
    private val adjustViews = mutableListOf<FloorYHeightAdjustView>()

    /**
     * This acts as a single-drag lock. ACTION_DOWN is refused while any view is selected, and
     * MOVE/UP/CANCEL are ignored unless they come from the selected view.
     */
    private var selectedAdjustView: FloorYHeightAdjustView? = null

    override fun onDestroyView() {
        // The render request goes out first, then the stored floor is restored, both before the
        // base class tears down the view.
        renderViewModel.notifyRequest(RenderRequest(3))
        renderViewModel.changeFloor(0f, intArrayOf(savedRenderState))
        super.onDestroyView()
    }


    /**
     * View state is not used by this page.
     */
    override fun renderState(viewState: FloorYHeightViewState) {

    }

    private fun cancelEditing() {
        sendIntent(FloorYHeightViewIntent.FloorYHeightCancel)
    }

    /**
     * Every call discards all adjust views, along with their touch listeners, and recreates them
     * from viewData.floors.
     */
    override fun renderData(viewData: FloorYHeightViewData) {
        if (requireView().findViewById<View>(R.id.layout_adjust_views).visibility != View.VISIBLE) {
            return
        }
        requireView().findViewById<FrameLayout>(R.id.layout_adjust_views).removeAllViews()
        adjustViews.clear()
        for (floorYModel in viewData.floors) {
            val floorYView = FloorYHeightAdjustView(requireContext(), null)
            requireView().findViewById<FrameLayout>(R.id.layout_adjust_views).addView(floorYView)
            floorYView.setFloorYModel(floorYModel)
            // addView has already given the child FrameLayout params, so layoutParams is non-null
            // here.
            floorYView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            adjustViews.add(floorYView)

            // When there is no last world point, the origin is used. Only y is replaced, with the
            // negated floor height, before projecting.
            val worldPoint = renderViewModel.getLastWorldPoint() ?: Float3(0f, 0f, 0f)
            worldPoint.y = -floorYModel.y
            val screenPoint = renderViewModel.worldToScreen(worldPoint)
            floorYView.screenY = screenPoint.y
            // Floor 1 is drawn pinned and gets no touch listener, so it cannot be dragged.
            if (floorYModel.floor == 1) {
                floorYView.setIsPinedUI(true)
            } else {
                // These are captured per view and hold the touch-down y and the floor height at
                // the start of the current drag.
                var dragInitEventY = 0f
                var dragInitFloorHeight = 0f
                (floorYView.findViewById<View>(R.id.view_handle) as ImageView).setOnTouchListener { view, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            if (selectedAdjustView != null) {
                                return@setOnTouchListener false
                            }
                            // Every other view's handle is shown. The second argument is true only
                            // for the floor directly below the dragged one.
                            adjustViews.forEach {
                                if (it.floor != floorYModel.floor) {
                                    it.updateHandleVisibility(true, it.floor == floorYModel.floor - 1)
                                }
                            }
                            floorYView.isSelected = true
                            // This static flag stops point-cloud touches for the whole drag. UP
                            // and CANCEL clear it.
                            RenderViewModel.disablePointCloudTouchEvent = true
                            dragInitEventY = event.y
                            dragInitFloorHeight = floorYModel.y
                            // The top mask is shown with its height set to the upper neighbour's
                            // screenY. The bottom mask is moved to the lower neighbour's screenY.
                            // When no floor numbered ±1 exists, that mask stays hidden.
                            var upperView = adjustViews.firstOrNull { it.floor == floorYModel.floor + 1 }
                            upperView?.let { upper ->
                                val maskTopView = requireView().findViewById<View>(R.id.view_mask_adjust_top)
                                showView(maskTopView)
                                maskTopView.layoutParams = maskTopView.layoutParams.also {
                                    it.height = upper.screenY.toInt()
                                }
                            }
                            var bottomView = adjustViews.firstOrNull { it.floor == floorYModel.floor - 1 }
                            bottomView?.let { bottom ->
                                val maskBottomView = requireView().findViewById<View>(R.id.view_mask_adjust_bottom)
                                showView(maskBottomView)
                                maskBottomView.y = bottom.screenY
                            }
                            selectedAdjustView = floorYView
                            return@setOnTouchListener true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            if (selectedAdjustView != floorYView) {
                                return@setOnTouchListener false
                            }
                            // The first move marks the data as edited.
                            viewData.isEditable = true
                            // The new position is the current screenY plus the finger's offset
                            // from touch-down. For example, screenY 400, down at 20 and move at 35
                            // gives 415.
                            var y = floorYView.screenY + (event.y - dragInitEventY)
                            // Keep the dragged line between the neighbouring floors
                            adjustViews.firstOrNull { it.floor == floorYModel.floor + 1 }?.let {
                                // Taking the max keeps the line at or below the projection of 0.5
                                // under the upper floor. For example, an upper floor at 6 projects
                                // world y -5.5; if that lands at screen y 300, a drag to 280
                                // becomes 300.
                                val worldPoint = Float3(0f, -(it.floorY - 0.5f), 0f)
                                val screenPoint = renderViewModel.worldToScreen(worldPoint)
                                y = maxOf(y, screenPoint.y)
                            } ?: run {
                                // With no upper floor, the cap is viewData.height, or 1000 when
                                // that is null.
                                val worldPoint = Float3(0f, -(viewData.height ?: 1000f), 0f)
                                val screenPoint = renderViewModel.worldToScreen(worldPoint)
                                y = maxOf(y, screenPoint.y)
                            }
                            adjustViews.firstOrNull { it.floor == floorYModel.floor - 1 }?.let {
                                // Taking the min keeps the line at or above the projection of 0.5
                                // over the lower floor. For example, a lower floor at 3 projects
                                // world y -3.5.
                                val worldPoint = Float3(0f, -(it.floorY + 0.5f), 0f)
                                val screenPoint = renderViewModel.worldToScreen(worldPoint)
                                y = minOf(y, screenPoint.y)
                            }
                            floorYView.screenY = y
                            // The clamped screen position is converted back by negating the b
                            // component of screenToWorld's result, which mirrors the negation used
                            // when projecting.
                            floorYModel.y = -renderViewModel.screenToWorld(Float2(0f, floorYView.screenY)).b
                            return@setOnTouchListener true
                        }

                        MotionEvent.ACTION_CANCEL,
                        MotionEvent.ACTION_UP -> {
                            if (selectedAdjustView != floorYView) {
                                return@setOnTouchListener false
                            }
                            adjustViews.forEach {
                                if (it.floor != floorYModel.floor) {
                                    it.updateHandleVisibility(false)
                                }
                            }
                            // Only a real release sends the dig request; CANCEL skips it. The
                            // distance is the final height minus the start, so 3.2 to 3.7 reports
                            // 0.5.
                            if (event.action == MotionEvent.ACTION_UP) {
                                digViewModel.dig(
                                    DigRequest(
                                        "onPoincareFloorYHeightMoved",
                                        JSONObject()
                                            .put("project_id", projectDataModel.serverProjectId2)
                                            .put("offline_id", projectDataModel.projectModel.projectOfflineId)
                                            .put("scanID", projectDataModel.dynamicScanModels.firstOrNull()?.scanId ?: "")
                                            .put("floor_id", floorYModel.name)
                                            .put("distance", floorYModel.y - dragInitFloorHeight)
                                            .toString(),
                                        "onPoincareFloorYHeightMoved"
                                    )
                                )
                            }
                            // These steps undo ACTION_DOWN's selection, touch block and masks for
                            // both UP and CANCEL.
                            floorYView.isSelected = false
                            RenderViewModel.disablePointCloudTouchEvent = false
                            val maskTopView = requireView().findViewById<View>(R.id.view_mask_adjust_top)
                            setViewInvisible(maskTopView)

                            val maskBottomView = requireView().findViewById<View>(R.id.view_mask_adjust_bottom)
                            setViewInvisible(maskBottomView)
                            // Clearing the lock lets the next ACTION_DOWN on any handle start a
                            // drag.
                            selectedAdjustView = null
                            return@setOnTouchListener true
                        }

                        else -> {
                            // Other actions are not consumed, so pointer events outside this set
                            // go on to other handlers.
                            return@setOnTouchListener false
                        }
                    }
                }
            }
        }
    }

    /**
     * This page does not react to view events.
     */
    override fun handleEvent(viewEvent: FloorYHeightViewEvent) {

    }
}
