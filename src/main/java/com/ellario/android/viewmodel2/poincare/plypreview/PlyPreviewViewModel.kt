/*
 * Drives a preview screen. It restores the vertical preview range, edge enhancement and blend
 * settings from per-project preferences, mirrors them into view data, and applies user changes to
 * a shared render view model. Three shared models (project data, main view, render) are created
 * lazily through reflective factories bound to this model's store, and the preference helper
 * depends on the project model's projectId2. The Y range is exchanged with the view as inverted
 * 0..1 progress values, converted to and from world coordinates against the render model's current
 * Y range. Leaving the screen saves the preview range to the project only if a range change was
 * handled.
 */
package com.ellario.android.viewmodel2.poincare.plypreview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.render.utils.PlySpHelper
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel2.poincare.mainview.MainViewIntent
import com.ellario.android.viewmodel2.poincare.mainview.MainViewModel

class PlyPreviewViewModel(moduleScope: ModuleScope) :
    BaseViewModel<PlyPreviewViewState, PlyPreviewViewData, PlyPreviewViewEvent, PlyPreviewViewIntent>(
        moduleScope,
    ) {

    // Shared view models are built through their ModuleScope constructor and bound to this model's store.
    private val projectDataLazy: Lazy<ProjectDataModel> = ViewModelLazy(
        ProjectDataModel::class,
        { storeByLazy().value },
        {
            // Requires modelClass to have a public constructor taking ModuleScope and a public
            // bindStore(ViewModelStore) method. Only InstantiationException and
            // IllegalAccessException are wrapped, so a missing member surfaces as an unwrapped
            // NoSuchMethodException.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@PlyPreviewViewModel.moduleScope)
                        // bindStore receives the same store the lazy is keyed on, so the created
                        // model shares this model's store.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, this@PlyPreviewViewModel.storeByLazy().value)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        },
    )
    private val mainViewLazy: Lazy<MainViewModel> = ViewModelLazy(
        MainViewModel::class,
        { storeByLazy().value },
        {
            // Same reflective factory as for ProjectDataModel, producing the MainViewModel that
            // receives OpenShoot when the screen closes.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@PlyPreviewViewModel.moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, this@PlyPreviewViewModel.storeByLazy().value)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        },
    )
    private val renderViewModelLazy: Lazy<RenderViewModel> = ViewModelLazy(
        RenderViewModel::class,
        { storeByLazy().value },
        {
            // Same reflective factory again; the render model it builds is the one every setting
            // below is written to.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@PlyPreviewViewModel.moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, this@PlyPreviewViewModel.storeByLazy().value)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        },
    )
    /**
     * Preferences are scoped by projectId2, so the first use of spHelper also forces creation of
     * projectDataModel.
     */
    private val spHelperLazy = lazy {
        PlySpHelper(projectDataModel.projectId2)
    }

    val projectDataModel get() = projectDataLazy.value
    val mainViewModel get() = mainViewLazy.value
    val renderViewModel get() = renderViewModelLazy.value
    val spHelper get() = spHelperLazy.value

    /**
     * Set by any handled PCYRangeChange and never reset here; decides whether ShowShootPage
     * persists the preview range.
     */
    private var previewRangeChanged = false

    override fun createState(): PlyPreviewViewState {
        return PlyPreviewViewState()
    }

    override fun createData(): PlyPreviewViewData {
        return PlyPreviewViewData()
    }

    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        // Converts the saved preview range, or the full Y range when none is set, into 0..1
        // positions; e.g. Y range (0, 10) with preview (2, 8) gives 0.2 and 0.8.
        val yRange = renderViewModel.getYRange()
        val previewRange = renderViewModel.previewRangeLiveData.value
        val min = previewRange?.first ?: yRange.first
        val max = previewRange?.second ?: yRange.second
        val minYProgress = (min - yRange.first) / (yRange.second - yRange.first)
        val maxYProgress = (max - yRange.first) / (yRange.second - yRange.first)

        // Progress is inverted, so the defaults swap ends: with 0.2 and 0.8 above, minY defaults
        // to 1 - 0.8 = 0.2 and maxY to 1 - 0.2 = 0.8; stored values override both.
        val minY: Float = spHelper.get("ply_min_y", 1 - maxYProgress)
        val maxY: Float = spHelper.get("ply_max_y", 1 - minYProgress)
        currentData.minYProgress = minY
        currentData.maxYProgress = maxY
        // Each restored value is also dispatched as an intent, so the matching handleIntent branch
        // re-applies it to the render model.
        dispatchIntent(
            PlyPreviewViewIntent.PCYRangeChange(
                minY,
                maxY,
            ),
        )

        val edgeEnhancement: Boolean = spHelper.get("ply_counter", false)
        currentData.isEdgeEnhancement = edgeEnhancement
        dispatchIntent(PlyPreviewViewIntent.PCEdgeEnhancementChange(edgeEnhancement))

        val renderBlend: Boolean = spHelper.get("ply_display_mode", true)
        currentData.isRenderBlend = renderBlend
        dispatchIntent(PlyPreviewViewIntent.PCRenderBlendChange(renderBlend))

        // Display dimension is read straight from the render model rather than from preferences,
        // since PCDisplayDimensionChange stores nothing.
        currentData.displayDimension = renderViewModel.displayDimension
    }

    override fun handleIntent(intent: PlyPreviewViewIntent) {
        when (intent) {
            is PlyPreviewViewIntent.ShowShootPage -> {
                RsLog.logDefault("关闭点云预览页面 previewRangeChanged = $previewRangeChanged")
                if (previewRangeChanged) {
                    projectDataModel.projectModel.needUpdatePcPreviewRangeValue = false
                    // A null preview range passes through the nullable cast and reaches
                    // setPcPreviewRange as null.
                    projectDataModel.setPcPreviewRange(renderViewModel.previewRangeLiveData.value as Pair<Float, Float>?)
                }
                mainViewModel.dispatchIntent(MainViewIntent.OpenShoot)
            }

            is PlyPreviewViewIntent.PCYRangeChange -> {
                previewRangeChanged = true
                val yRange = renderViewModel.getYRange()
                // Inverse of the mapping in onViewModelAvailable: with Y range (0, 10), min
                // progress 0.2 and max progress 0.8 give newMin = 10 * (1 - 0.8) = 2 and newMax =
                // 10 * (1 - 0.2) = 8.
                val newMin = yRange.first + (yRange.second - yRange.first) * (1 - intent.maxYProgress)
                val newMax = yRange.first + (yRange.second - yRange.first) * (1 - intent.minYProgress)

                // Raw progress values are stored, not world coordinates, so on reload they are
                // applied relative to whatever Y range the render model then reports.
                spHelper.put("ply_min_y", intent.minYProgress)
                spHelper.put("ply_max_y", intent.maxYProgress)
                renderViewModel.setYRange(Pair(newMin, newMax))
            }

            is PlyPreviewViewIntent.PCEdgeEnhancementChange -> {
                spHelper.put("ply_counter", intent.edl)
                renderViewModel.edlEdgeEnhancement.setValue(intent.edl)
            }

            is PlyPreviewViewIntent.PCRenderBlendChange -> {
                spHelper.put("ply_display_mode", intent.renderBlend)
                renderViewModel.renderBlend.setValue(intent.renderBlend)
            }

            is PlyPreviewViewIntent.PCDisplayDimensionChange -> {
                // Only forwarded as a render request; unlike the other settings, it is not written
                // to preferences.
                renderViewModel.notifyRequest(RenderRequest(displayDimension = intent.displayDimension))
            }
        }
    }
}
