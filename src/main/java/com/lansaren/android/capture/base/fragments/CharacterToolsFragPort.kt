/*
 * Hosts a bar of three feature tools over a 2D render and passes user taps to the feature view
 * model. All six view models come from the activity's store through a reflective factory, so other
 * screens of the same activity share them. When the view models are ready, onViewModelAvailable
 * switches to a 2D render with features shown and plays a staggered entrance animation. It also
 * wires the back handler, buttons and floor spinner, and subscribes to floor, section, scan and
 * render-request updates. A floor or section value of 1000 dims the tools and blocks their actions
 * through featureEnabled, and remove() slides the top bar out before detaching.
 */
package com.lansaren.android.capture.base.fragments

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.core.animation.doOnCancel
import androidx.core.animation.doOnEnd
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.base.PointFeatureIntruWindow
import com.lansaren.android.capture.base.R
import com.lansaren.android.dpToPxInt
import com.lansaren.android.model.FloorModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RenderMode
import com.lansaren.android.model.SectionModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.pointcloudeditor.models.OperateMode
import com.lansaren.android.render.FeatureVModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ui.model.FloorCardModel
import com.lansaren.android.ui.view.FloorSpinner
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.RenderViewModelForFlutter
import com.ellario.android.viewmodel.SectionVModel

class CharacterToolsFragPort : BaseFragment() {

    /**
     * This view model is scoped to the activity, so it and its render state outlive the fragment;
     * onDestroyView resets what this fragment changed on it.
     */
    private val renderVModel: RenderViewModelForFlutter
            by ViewModelLazy(
                RenderViewModelForFlutter::class,
                { requireActivity().viewModelStore },
                { moduleViewModelFactory() }
            )
    private val sectionVModel: SectionVModel
            by ViewModelLazy(
                SectionVModel::class,
                { requireActivity().viewModelStore },
                { moduleViewModelFactory() }
            )

    private val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { requireActivity().viewModelStore },
        { moduleViewModelFactory() }
    )

    private val projectDataModel: ProjectDataModel
            by ViewModelLazy(
                ProjectDataModel::class,
                { requireActivity().viewModelStore },
                { moduleViewModelFactory() }
            )

    private val featureVModel: FeatureVModel
            by ViewModelLazy(
                FeatureVModel::class,
                { requireActivity().viewModelStore },
                { moduleViewModelFactory() }
            )

    private val renderControllerVModel: RenderControllerMethodChannelVModel
            by ViewModelLazy(
                RenderControllerMethodChannelVModel::class,
                { requireActivity().viewModelStore },
                { moduleViewModelFactory() }
            )

    /**
     * At most one tip window is kept: it is dismissed before a new one is shown and when the view
     * is destroyed.
     */
    private var pointFeatureWindow: PointFeatureIntruWindow? = null


    /**
     * Invoked after the exit animation, right after removeSelf, and only if the fragment was still
     * added.
     */
    var removeCallback:(() -> Unit)? = null

    /**
     * layoutRes reads this flag, so it only takes effect if set before the view is inflated; true
     * selects the trim-only layout.
     */
    var onlyTrim = false

    /**
     * Creates activity-scoped view models through their (ModuleScope) constructor
     * and binds them to the activity's store and the common view model.
     */
    private fun moduleViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Each requested class needs a public constructor taking a ModuleScope and public
        // bindStore(ViewModelStore) and bindCommonViewModel(CommonViewModel) methods, which are
        // called in that order after construction.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val model = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@CharacterToolsFragPort.getFragmentModuleScope())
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

    override fun layoutRes(): Int {
        // Both layouts must contain iv_back and view_floor, because those are looked up through
        // requireView with non-null types; the other tool views are looked up with safe calls.
        return if (onlyTrim) R.layout.galois_layout_frag_feature_tools2_only_trim else R.layout.galois_layout_frag_feature_tools2
    }

    /**
     * Because it is lazy, the same callback instance is added on each view creation and removed
     * again in onDestroyView.
     */
    private val backPressedCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // In the feature-editor mode the press is consumed with no action, since this
                // callback is enabled and swallows it; in any other mode it finishes the shoot.
                if (renderVModel.operateModeLiveData.value == OperateMode.FEATURE_EDITOR) {
                    return
                }
                commonShootVModel.finishShoot()
            }
        }
    }

    fun remove() {
        runExitAnimation {
            // The animation can end after the fragment has been detached, and this check keeps
            // removeSelf and removeCallback from running in that case.
            if (isAdded) {
                removeSelf()
                removeCallback?.invoke()
            }
        }
    }

    private fun runExitAnimation(onFinished: () -> Unit) {
        val layoutTop = view?.findViewById<View>(R.id.layout_top)
        // With no view or no top bar there is nothing to animate, so removal goes ahead at once.
        if (layoutTop == null) {
            onFinished()
            return
        }
        val topParams = layoutTop.layoutParams as ViewGroup.MarginLayoutParams
        // Moves the top margin from 0 down to minus the bar's height, which slides the bar up out
        // of sight; for a 120 px bar the margin runs from 0 to -120 over 300 ms.
        ValueAnimator.ofInt(0, -layoutTop.height).apply {
            duration = 300L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { anim ->
                topParams.topMargin = anim.animatedValue.toString().toInt()
                layoutTop.layoutParams = topParams
            }
            // onFinished runs on cancel as well as on end, so removal still happens if the
            // animator is cancelled.
            doOnEnd { onFinished() }
            doOnCancel { onFinished() }
        }.start()
    }

    /**
     * Undoes this fragment's render changes: it clears render state, turns off the blending set in
     * onViewModelAvailable, and asks for a 2D display pinned to the project's current floor.
     */
    override fun onDestroyView() {
        pointFeatureWindow?.dismiss2()
        pointFeatureWindow = null
        renderVModel.clearRenderState()
        renderVModel.setRenderBlend(false)
        renderVModel.setRenderMode(
            RenderMode(
                type = RenderMode.Type.DISPLAY_2D,
                extra = RenderMode.Extra().apply {
                    isNeedChangeFloor = true
                    isNeedHandlerShootState = true
                    setFloor = projectDataModel.currentFloor
                }
            )
        )
        // The callback was added with the fragment rather than its view as owner, so it is removed
        // here explicitly.
        backPressedCallback.remove()
        requireView().findViewById<FloorSpinner>(R.id.view_floor).collapse()
        super.onDestroyView()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewModelAvailable(view: View) {
        // Releases the render controller's resources first, then posts a request for a
        // 2-dimensional render with features shown.
        renderControllerVModel.releaseResources()
        renderVModel.postRenderRequest(RenderRequest(displayDimension = 2, isShowFeature = true))

        startEntranceAnimation(view)

        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)

        bindClickListeners()

        requireView().findViewById<FloorSpinner>(R.id.view_floor).apply {
            hideFloorManage()
            chooseCallback = object : FloorSpinner.FloorChooseCallback {
                // Sets the render floor to that floor's stored height, or 0f if none is stored,
                // with a range holding only that floor. It then rebuilds the spinner so the
                // selection follows the new floor.
                override fun onFloorSelected(floor: Int) {
                    renderVModel.setFloorAndRanges(
                        projectDataModel.getFloorHeightFromDb(floor) ?: 0f, intArrayOf(floor)
                    )
                    refreshFloorSpinner()
                }

                override fun onDismissed() {}

                override fun onManageClicked() {}
            }
            // With two or fewer floors the spinner is hidden but keeps its space;
            // applyRenderRequestVisibility uses the same limit.
            if (projectDataModel.getFloors().size <= 2) {
                visibility = View.INVISIBLE
            }
        }

        renderVModel.requestRender()

        renderVModel.setRenderBlend(true)
        // Floor and section updates both write featureEnabled, so whichever arrives last decides
        // whether the tools respond.
        projectDataModel.currentFloorLive.observe(this) {
            updateFeatureAlphaByFloor(it)
        }
        projectDataModel.deleteScanLive.observe(this) {
            onFloorsUpdated(it)
        }
        projectDataModel.addScan.observe(this) {
            onProjectDataChanged(it)
        }
        sectionVModel.currentSectionLiveData.observe(this) {
            updateFeatureAlphaBySection(it)
        }
        renderVModel.renderRequestLiveData.observe(this) {
            applyRenderRequestVisibility(it)
        }

        // Fills the spinner now only if the project is already loaded, because refreshFloorSpinner
        // returns early without one.
        if (projectDataModel.projectModelLive.value != null) {
            refreshFloorSpinner()
        }
    }

    private fun startEntranceAnimation(view: View) {
        // The animation is posted so that layout has run and layout_top has its real height;
        // before layout the height is 0 and the bar would not start off screen.
        view.post { animateBars(view) }
    }

    /**
     * anchorView is only used to schedule bars two and three. The views themselves come from the
     * fragment's current view, so each step is skipped if that view is gone.
     */
    private fun animateBars(anchorView: View) {
        val layoutTop = view?.findViewById<View>(R.id.layout_top)
        if (layoutTop != null) {
            val topParams = layoutTop.layoutParams as ViewGroup.MarginLayoutParams
            // Reverses the exit animation: the top margin runs from minus the bar's height back to
            // 0.
            ValueAnimator.ofInt(-layoutTop.height, 0).apply {
                duration = 300L
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { anim ->
                    topParams.topMargin = anim.animatedValue.toString().toInt()
                    layoutTop.layoutParams = topParams
                }
            }.start()
        }

        val bar1 = view?.findViewById<View>(R.id.iv_bg_1)
        if (bar1 != null) {
            val barParams = bar1.layoutParams as ViewGroup.MarginLayoutParams
            // Raises the bottom margin from 44 dp to 68 dp, lifting the bar by 24 dp, while the
            // fade below takes it, its label and its icon from transparent to opaque.
            ValueAnimator.ofInt(dpToPxInt(44), dpToPxInt(68)).apply {
                duration = 300L
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { anim ->
                    barParams.bottomMargin = anim.animatedValue.toString().toInt()
                    bar1.layoutParams = barParams
                }
            }.start()

            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300L
                addUpdateListener { anim ->
                    val alpha = anim.animatedValue.toString().toFloat()
                    bar1.alpha = alpha
                    view?.findViewById<View>(R.id.tv_1)?.alpha = alpha
                    view?.findViewById<View>(R.id.feature_glass)?.alpha = alpha
                }
            }.start()
        }
        // The three bars start at 0, 100 and 200 ms and each animation lasts 300 ms, so the bars
        // rise in turn and all finish by 500 ms.
        anchorView.postDelayed({ animateBarTwo() }, 100L)
        anchorView.postDelayed({ animateBarThree() }, 200L)
    }

    /**
     * Applies the same rise and fade to the second bar, its label and its mirror icon.
     */
    private fun animateBarTwo() {
        val bar2 = view?.findViewById<View>(R.id.iv_bg_2)
        if (bar2 != null) {
            val barParams = bar2.layoutParams as ViewGroup.MarginLayoutParams
            ValueAnimator.ofInt(dpToPxInt(44), dpToPxInt(68)).apply {
                duration = 300L
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { anim ->
                    barParams.bottomMargin = anim.animatedValue.toString().toInt()
                    bar2.layoutParams = barParams
                }
            }.start()

            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300L
                addUpdateListener { anim ->
                    val alpha = anim.animatedValue.toString().toFloat()
                    bar2.alpha = alpha
                    view?.findViewById<View>(R.id.tv_2)?.alpha = alpha
                    view?.findViewById<View>(R.id.feature_mirror)?.alpha = alpha
                }
            }.start()
        }
    }

    /**
     * Applies the same rise and fade to the third bar, its label and its scissors icon.
     */
    private fun animateBarThree() {
        val bar3 = view?.findViewById<View>(R.id.iv_bg_3)
        if (bar3 != null) {
            val barParams = bar3.layoutParams as ViewGroup.MarginLayoutParams
            ValueAnimator.ofInt(dpToPxInt(44), dpToPxInt(68)).apply {
                duration = 300L
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { anim ->
                    barParams.bottomMargin = anim.animatedValue.toString().toInt()
                    bar3.layoutParams = barParams
                }
            }.start()

            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300L
                addUpdateListener { anim ->
                    val alpha = anim.animatedValue.toString().toFloat()
                    bar3.alpha = alpha
                    view?.findViewById<View>(R.id.tv_3)?.alpha = alpha
                    view?.findViewById<View>(R.id.feature_scissors_hor)?.alpha = alpha
                }
            }.start()
        }
    }

    /**
     * Each tool can be tapped on its background or on its icon, and both run the same action:
     * switch for the first, add for the second, clear for the third. None of them act while
     * featureEnabled is false.
     */
    private fun bindClickListeners() {
        requireView().findViewById<View>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Routes through the activity's back dispatch, so backPressedCallback decides the
                // result.
                requireActivity().onBackPressed()
            }
        })

        requireView().findViewById<View>(R.id.iv_bg_1)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (featureEnabled) {
                    featureVModel.postSwitchAction()
                }
            }
        })
        requireView().findViewById<View>(R.id.feature_glass)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (featureEnabled) {
                    featureVModel.postSwitchAction()
                }
            }
        })
        requireView().findViewById<View>(R.id.iv_bg_2)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (featureEnabled) {
                    featureVModel.postAddAction()
                }
            }
        })
        requireView().findViewById<View>(R.id.feature_mirror)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (featureEnabled) {
                    featureVModel.postAddAction()
                }
            }
        })
        requireView().findViewById<View>(R.id.iv_bg_3)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (featureEnabled) {
                    featureVModel.postClearAction()
                }
            }
        })
        requireView().findViewById<View>(R.id.feature_scissors_hor)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (featureEnabled) {
                    featureVModel.postClearAction()
                }
            }
        })
        requireView().findViewById<View>(R.id.iv_tip)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                pointFeatureWindow?.dismiss2()
                pointFeatureWindow = null

                pointFeatureWindow = PointFeatureIntruWindow(requireContext())
                pointFeatureWindow?.show2()
            }
        })
    }

    private fun updateFeatureAlphaByFloor(floor: FloorModel) {
        // A floor value of 1000 dims the tool area to 30% opacity and blocks all three actions;
        // any other value restores full opacity and enables them.
        if (floor.floor == 1000) {
            view?.findViewById<View>(R.id.feature_layout)?.alpha = 0.3f
            featureEnabled = false
        } else {
            featureEnabled = true
            view?.findViewById<View>(R.id.feature_layout)?.alpha = 1f
        }
    }

    /**
     * The floor and section observers both write this flag and every tool listener reads it; it
     * starts true, so the tools work before any update arrives.
     */
    private var featureEnabled = true

    /**
     * The payload is ignored; any deletion just rebuilds the spinner from the current project
     * model.
     */
    private fun onFloorsUpdated(floors: String?) {
        refreshFloorSpinner()
    }

    private fun onProjectDataChanged(data: String?) {
        refreshFloorSpinner()
    }

    /**
     * Applies the floor rule to the current section: 1000 dims and disables the tools, any other
     * value enables them.
     */
    private fun updateFeatureAlphaBySection(section: SectionModel) {
        if (section.section == 1000) {
            view?.findViewById<View>(R.id.feature_layout)?.alpha = 0.3f
            featureEnabled = false
        } else {
            featureEnabled = true
            view?.findViewById<View>(R.id.feature_layout)?.alpha = 1f
        }
    }

    private fun applyRenderRequestVisibility(request: RenderRequest) {
        // A request without a dimension leaves visibility as it is.
        val displayDimension = request.displayDimension ?: return
        when (displayDimension) {
            // Dimension 1 removes the tool area from the layout (GONE) and makes the back button,
            // top bar and spinner invisible but keeps their space; any other dimension shows them
            // again.
            1 -> {
                view?.findViewById<View>(R.id.feature_layout)?.visibility = View.GONE
                requireView().findViewById<View>(R.id.iv_back).visibility = View.INVISIBLE
                view?.findViewById<View>(R.id.layout_top)?.visibility = View.INVISIBLE
                view?.findViewById<View>(R.id.view_floor)?.visibility = View.INVISIBLE
            }
            else -> {
                view?.findViewById<View>(R.id.feature_layout)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_back).visibility = View.VISIBLE
                view?.findViewById<View>(R.id.layout_top)?.visibility = View.VISIBLE
                // The spinner reappears only when there are more than two floors; otherwise it
                // keeps the visibility it already had.
                if (projectDataModel.getFloors().size > 2) {
                    view?.findViewById<View>(R.id.view_floor)?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun refreshFloorSpinner() {
        if (projectDataModel.projectModelLive.value == null) return
        val floorView = requireView().findViewById<FloorSpinner>(R.id.view_floor)
        // For example, floors 1, 2 and 3 with current floor 2 give three cards, and only the
        // second is selected.
        val floors = buildFloorList(projectDataModel.projectModel, renderVModel.currentFloor)
        floorView.updateData(floors.map {
            FloorCardModel().apply {
                // The fields are copied as they stand: floor into floorTotal, floorName into label
                // and scanSize into floorIndex.
                floorTotal = it.floor
                label = it.floorName
                floorIndex = it.scanSize
                selected = it.selected
            }
        })
    }

    /**
     * Builds one FloorModel per project floor, in the project's order, and marks every one whose
     * number equals selectedFloor, so duplicate numbers would all be selected.
     */
    private fun buildFloorList(projectModel: ProjectModel, selectedFloor: Int): List<FloorModel> {
        return projectModel.floors.map { data ->
            FloorModel().apply {
                floor = data.floor
                scanSize = data.scanSize
                selected = data.floor == selectedFloor
                floorName = data.floorName
            }
        }
    }
}
