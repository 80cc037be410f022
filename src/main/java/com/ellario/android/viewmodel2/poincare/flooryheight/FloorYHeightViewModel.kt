/*
 * Drives a screen for setting the bottom height of each floor. When the view model becomes
 * available, it seeds `currentData` from `projectDataModel`: a height limit, plus one
 * `FloorYModel` per floor, excluding the all-floors entry. `handleIntent` reacts to two intents.
 * Cancel returns to the shoot view, asking for confirmation first when the data is editable. Save
 * copies each edited height into the project, saves it, returns to the shoot view and shows a
 * toast. The three sibling view models are fetched lazily from the store given by `storeByLazy`,
 * built by the reflective factory below.
 */
package com.ellario.android.viewmodel2.poincare.flooryheight

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.R
import com.ellario.android.viewmodel2.poincare.mainview.MainViewIntent
import com.ellario.android.viewmodel2.poincare.mainview.MainViewModel

class FloorYHeightViewModel(moduleScope: ModuleScope) :
    BaseViewModel<FloorYHeightViewState, FloorYHeightViewData, FloorYHeightViewEvent, FloorYHeightViewIntent>(
        moduleScope
    ) {

    /**
     * Each of these three properties is created only on first access, and the store is resolved at
     * that point too.
     */
    val mainViewModel: MainViewModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(MainViewModel::class, { storeLazy.value }, { storeBoundFactory(moduleScope, storeLazy) })
    }
    val projectDataModel: ProjectDataModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(ProjectDataModel::class, { storeLazy.value }, { storeBoundFactory(moduleScope, storeLazy) })
    }
    val renderViewModel: RenderViewModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(RenderViewModel::class, { storeLazy.value }, { storeBoundFactory(moduleScope, storeLazy) })
    }

    // Creates view models through their ModuleScope constructor and binds them to the given store
    private fun storeBoundFactory(moduleScope: ModuleScope, storeLazy: Lazy<ViewModelStore>): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            // Needs a public constructor taking only `ModuleScope` and a public
            // `bindStore(ViewModelStore)` method. Only `InstantiationException` and
            // `IllegalAccessException` are wrapped in `RuntimeException`; other reflection
            // exceptions propagate as thrown.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val viewModel = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                    // The new model is bound to the same store it is being registered in.
                    modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(viewModel, storeLazy.value)
                    return viewModel
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }

    override fun handleIntent(intent: FloorYHeightViewIntent) {
        if (intent is FloorYHeightViewIntent.FloorYHeightCancel) {
            // Non-editable data leaves at once. Otherwise, only the dialog's negative button
            // navigates; the positive button only carries the cancel label.
            if (!currentData.isEditable) {
                mainViewModel.dispatchIntent(MainViewIntent.OpenShoot)
            } else {
                self.showCommonDialog {
                    title = getString2(R.string.rs_text_exit_dialog_title)
                    message = getString2(R.string.rs_text_exit_dialog_desc)
                    positiveAction = {
                        it.text = getString2(R.string.rs_text_cancel)
                    }
                    negativeAction = {
                        it.text = getString2(R.string.rs_text_closeup_exit)
                        it.onClick = {
                            mainViewModel.dispatchIntent(MainViewIntent.OpenShoot)
                        }
                    }
                }
            }
        } else if (intent is FloorYHeightViewIntent.FloorYHeightSave) {

            // `saveProject` runs inside the loop, so three floors mean three saves. An empty list
            // saves nothing but still navigates. Floors with no matching number, or a null live
            // project, are skipped.
            currentData.floors.forEach { floorYModel ->

                projectDataModel.projectModelLive.value?.floors?.find { it.floor == floorYModel.floor }
                    ?.apply {
                        this.floorBottomYHeight = floorYModel.y
                    }
                projectDataModel.saveProject("FloorYHeightViewModel")
            }
            mainViewModel.dispatchIntent(MainViewIntent.OpenShoot)
            mainViewModel.showToast(getString2(R.string.rs_text_floor_y_height_done))
        }
    }

    override fun createData(): FloorYHeightViewData {
        return FloorYHeightViewData()
    }

    override fun createState(): FloorYHeightViewState {
        return FloorYHeightViewState()
    }

    override fun onViewModelAvailable() {
        super.onViewModelAvailable()

        // With no point-cloud maximum, the height is unbounded at `Float.MAX_VALUE`.
        currentData.height = projectDataModel.projectModel.maxPointCloudH ?: Float.MAX_VALUE
        // For example, a `minTrajectoryH` of 2.5 gives 1.5; null stays null.
        val minTrajectoryH = projectDataModel.projectModel.minTrajectoryH?.let {
            it - 1 //假定最低相机高度是1m
        }

        currentData.floors = projectDataModel.getFloors().filter {
            !it.isAllFloor()
        }.map {
            FloorYModel().apply {
                this.floor = it.floor
                this.name = it.floorName
                // Fallback order: the stored bottom height, then the lowered trajectory minimum,
                // then 0.
                this.y =
                    it.floorBottomYHeight ?: minTrajectoryH ?: 0f
                // first floor 要求不能低于相机最低点
                if (this.floor == 1) {
                    // Floor 1 always ignores its stored value. If `minTrajectoryH` is null, it
                    // uses the lower end of `pcYRange`, and `!!` throws if that range is unset.
                    this.y = minTrajectoryH ?: renderViewModel.pcYRange.value!!
                        .first
                }
            }
        }
    }
}
