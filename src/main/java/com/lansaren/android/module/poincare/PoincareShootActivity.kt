/*
 * Runs a capture screen that turns MainViewModel state into fragment changes, renderer requests
 * and loading visuals. onCreate checks the project extra, adds the shoot page, watches the render
 * mode and sends InitProject. Each MainViewState then reaches renderState, which compares every
 * flag with a cached boolean field and acts only when the two differ. Those fields hold the last
 * state applied, and the render, project and preview view models all come from this activity's
 * store through one reflective factory. Companion helpers let callbacks send intents, change
 * floors and request a Y-floor rebuild on a given activity instance.
 */
package com.lansaren.android.module.poincare

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.base.fragments.CharacterToolsFragPort
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PageConfig
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RenderMode
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.poincare.dialog.PoincareLoadingDialog
import com.lansaren.android.module.poincare.page.BaseShootFlutterPage
import com.lansaren.android.module.poincare.page.CloseUpPage
import com.lansaren.android.module.poincare.page.FloorYHeightPage
import com.lansaren.android.module.poincare.page.PlyPreviewPage
import com.lansaren.android.module.poincare.page.RenamePage
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.framework.World
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.setVisibleOrInvisible
import com.lansaren.android.showView
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.BaseActivity
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.StatusBarUtil
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel2.poincare.mainview.MainViewData
import com.ellario.android.viewmodel2.poincare.mainview.MainViewEvent
import com.ellario.android.viewmodel2.poincare.mainview.MainViewIntent
import com.ellario.android.viewmodel2.poincare.mainview.MainViewModel
import com.ellario.android.viewmodel2.poincare.mainview.MainViewState
import com.ellario.android.viewmodel2.poincare.plypreview.PlyPreviewViewModel

class PoincareShootActivity :
    BaseActivity<MainViewModel, MainViewState, MainViewData, MainViewEvent, MainViewIntent>() {

    /**
     * Each of these fields mirrors the MainViewState flag last applied, so renderState adds or
     * removes a page only on a flip and never adds the same tagged page twice in a row.
     */
    private var previewPageShown: Boolean = false
    private var renamePageShown: Boolean = false
    private var loadingShown: Boolean = false
    private var closeUpPageShown: Boolean = false
    private var featurePageShown: Boolean = false
    private var floorYHeightPageShown: Boolean = false
    /**
     * Starts true, so a first state with isVisible true does nothing and only isVisible false
     * hides frag_main.
     */
    private var mainPageShown: Boolean = true
    /**
     * Kept so showLoadingAnimation can cancel a fade-out still running; otherwise its end listener
     * would set the card to GONE after it was shown again.
     */
    private var loadingExitAnimator: AnimatorSet? = null

    /**
     * Each of these view models is made on first access by moduleViewModelFactory and kept in this
     * activity's viewModelStore.
     */
    private val commonShootViewModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { viewModelStore },
        { moduleViewModelFactory() }
    )
    private val plyPreviewViewModel: PlyPreviewViewModel by ViewModelLazy(
        PlyPreviewViewModel::class,
        { viewModelStore },
        { moduleViewModelFactory() }
    )
    private val projectDataViewModel: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { viewModelStore },
        { moduleViewModelFactory() }
    )
    private val renderViewModel: RenderViewModel by ViewModelLazy(
        RenderViewModel::class,
        { viewModelStore },
        { moduleViewModelFactory() }
    )
    /**
     * Built on first use, which is the first renderState call, since every state checks whether
     * the dialog is showing.
     */
    private val poincareLoadingDialog: PoincareLoadingDialog by lazy {
        PoincareLoadingDialog(this@PoincareShootActivity)
    }

    companion object {
        /**
         * Forwards to sendIntent so code holding only the activity, such as the tools fragment's
         * removeCallback, can send a MainViewIntent.
         */
        fun dispatchIntent(
            activity: PoincareShootActivity,
            intent: MainViewIntent
        ) {
            activity.sendIntent(intent)
        }

        /**
         * Does nothing when the mode has no extra or isNeedChangeFloor is false. Otherwise it
         * looks up the stored height of setFloor and passes it with a one-element floor array; for
         * example, setFloor 2 with no stored height gives changeFloor(0f, [2]).
         */
        fun onRenderModeChanged(activity: PoincareShootActivity, mode: RenderMode) {
            val extra = mode.extra ?: return
            if (extra.isNeedChangeFloor) {
                activity.renderViewModel.changeFloor(
                    activity.projectDataViewModel.getFloorHeightFromDb(
                        extra.setFloor
                    ) ?: 0f,
                    intArrayOf(extra.setFloor)
                )
            }
        }

        /**
         * Asks the renderer to rebuild its Y floor; the feature page calls it 400 ms after
         * switching to the edit view.
         */
        fun refreshRender(activity: PoincareShootActivity) {
            activity.renderViewModel.notifyRequest(
                RenderRequest(
                    reCreateYFloor = true
                )
            )
        }
    }

    // Creates view models through their ModuleScope constructor and binds them to this activity's store and common view model
    private fun moduleViewModelFactory(): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            // Needs a public constructor taking ModuleScope and public bindStore and
            // bindCommonViewModel methods, called in that order on the new model. Only
            // InstantiationException and IllegalAccessException are wrapped; a missing constructor
            // or method throws NoSuchMethodException, which propagates unwrapped.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(this@PoincareShootActivity.getActivityModuleScope())
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(model, viewModelStore)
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

    /**
     * Reads the value of a fresh ViewModelLazy, so MainViewModel is built by the same factory and
     * held in the same store as the other view models.
     */
    override fun createViewModel(): MainViewModel {
        return ViewModelLazy(
            MainViewModel::class,
            { viewModelStore },
            { moduleViewModelFactory() }
        ).value
    }

    /**
     * Puts the title from the view data into the loading card's description text.
     */
    override fun renderData(viewData: MainViewData) {
        findViewById<TextView>(R.id.tv_loading_desc).setText(viewData.title)
    }

    override fun handleEvent(viewEvent: MainViewEvent) {
        // No event is handled here
        when (viewEvent) {
            is MainViewEvent.OpenHelperUrl -> {
            }
            else -> {

            }
        }
    }

    /**
     * The sections run in a fixed order: main, preview, rename, loading, close-up, feature,
     * floor-height, then message. Each flag drives a different page: isShowBack the ply preview,
     * isShowShare the rename page, isShowFloorY the loading card, isShowPreview the close-up,
     * isShowHelp the feature tools and isShowRename the floor-height page.
     */
    override fun renderState(viewState: MainViewState) {
        if (mainPageShown != viewState.isVisible) {
            mainPageShown = viewState.isVisible
            if (viewState.isVisible) {
                // Filtering is turned on when the main page returns and off when the ply preview
                // opens below; the other sections leave it as it is.
                renderViewModel.notifyRequest(
                    RenderRequest(
                        isFiltered = true
                    )
                )
                // Uses a hide or show transaction, which keeps frag_main attached; the
                // floor-height section instead changes only its view's visibility.
                supportFragmentManager.beginTransaction()
                    .show(supportFragmentManager.findFragmentById(R.id.frag_main)!!)
                    .commit()

            } else {
                supportFragmentManager.beginTransaction()
                    .hide(supportFragmentManager.findFragmentById(R.id.frag_main)!!)
                    .commit()

            }
        }

        if (previewPageShown != viewState.isShowBack) {
            previewPageShown = viewState.isShowBack
            if (viewState.isShowBack) {
                renderViewModel.notifyRequest(
                    RenderRequest(
                        isFiltered = false
                    )
                )
                // The container is made visible here, but removing the page later leaves its
                // visibility unchanged.
                findViewById<FrameLayout>(R.id.layout_preview_page).visibility = View.VISIBLE
                supportFragmentManager.beginTransaction()
                    .add(R.id.layout_preview_page, PlyPreviewPage(), "PlyPreviewPage")
                    .commit()
            } else {
                supportFragmentManager.findFragmentByTag("PlyPreviewPage")?.let {
                    supportFragmentManager.beginTransaction()
                        .remove(it)
                        .commit()
                }
            }
        }
        if (renamePageShown != viewState.isShowShare) {
            renamePageShown = viewState.isShowShare
            if (viewState.isShowShare) {
                findViewById<FrameLayout>(R.id.layout_rename_page).visibility = View.VISIBLE

                // The same bottom slide-in and slide-out pair is set for enter, exit and the
                // back-stack pair, and again for removal, so the page slides down as it leaves.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out,
                        R.anim.theme_bottom_move_in,
                        R.anim.theme_bottom_move_out
                    )
                    .add(
                        R.id.layout_rename_page,
                        RenamePage().apply {
                            // DEVICE_TYPE carries viewData.index as it stands when the page is
                            // added; later data changes do not reach the page's arguments.
                            arguments = Bundle().apply {
                                putInt(
                                    "DEVICE_TYPE",
                                    this@PoincareShootActivity.viewData.index
                                )
                            }
                        },
                        "renamePage"
                    )
                    .commit()
            } else {
                supportFragmentManager.findFragmentByTag("renamePage")?.let {
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.theme_bottom_move_in,
                            R.anim.theme_bottom_move_out,
                            R.anim.theme_bottom_move_in,
                            R.anim.theme_bottom_move_out
                        )
                        .remove(it).commit()
                }
            }
        }
        if (loadingShown != viewState.isShowFloorY) {
            loadingShown = viewState.isShowFloorY
            // isShowFloorY only starts or stops the loading card animations; no fragment is
            // involved.
            if (loadingShown) {
                showLoadingAnimation()
            } else {
                hideLoadingAnimation()
            }
        }
        if (closeUpPageShown != viewState.isShowPreview) {
            closeUpPageShown = viewState.isShowPreview
            if (closeUpPageShown) {
                (findViewById<FrameLayout>(R.id.layout_closeup_page)).showView()
                // The close-up page is added under a tag so the removal branch can find it again.
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.layout_closeup_page, CloseUpPage(), "CloseUpPage")
                }.commit()
            } else {
                // Pending transactions run first so that a close-up page added just before is
                // found and removed.
                supportFragmentManager.executePendingTransactions()
                supportFragmentManager.findFragmentByTag("CloseUpPage")?.let { fragment ->
                    supportFragmentManager.beginTransaction().apply {
                        remove(fragment)
                    }.commit()
                }
            }
        }
        if (featurePageShown != viewState.isShowHelp) {
            featurePageShown = viewState.isShowHelp
            if (featurePageShown) {
                (findViewById<FrameLayout>(R.id.layout_feature_page)).showView()
                // Switches the renderer to two-dimensional, parallel projection with a 90 degree
                // field of view, a 0.1 camera distance and orbit control off, without animating
                // the change.
                renderViewModel.notifyRequest(
                    RenderRequest(
                        displayDimension = 2,
                        fov = 90.0f,
                        cameraDistance = 0.1f,
                        projection = RenderRequest.Projection.PARALLEL,
                        isAnimated = false,
                        isOrbitControlEnabled = false
                    )
                )
                // Feature toggling stays off while the tools page is open; the closing branch sets
                // it back to true.
                renderViewModel.featureEnable.value = false
                val activity = this
                // refreshRender runs on the UI thread 400 ms later, after the mode change and
                // render requests posted below.
                this.findViewById<FrameLayout>(R.id.layout_feature_page).postDelayed({
                    refreshRender(activity)
                }, 400L)
                renderViewModel.setRenderMode(
                    RenderMode(RenderMode.Type.FEATURE_EDIT)
                )
                renderViewModel.notifyClearSelectFeature()
                renderViewModel.requestRender.postValue(true)

                // onlyTrim is set on the tools fragment, and removing it sends OpenShoot, which is
                // expected to clear isShowHelp and bring this section to its closing branch.
                val poincare = CharacterToolsFragPort()
                    .apply {
                        onlyTrim = true
                        removeCallback = {
                            dispatchIntent(activity, MainViewIntent.OpenShoot)
                        }
                    }
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.layout_feature_page, poincare, "CharacterToolsFragPortForPoincare")
                }.commit()
            } else {
                // Pending transactions run first so that a tools fragment added just before is
                // found; DISPLAY_3D, perspective and the feature toggle are restored either way.
                supportFragmentManager.executePendingTransactions()
                supportFragmentManager.findFragmentByTag("CharacterToolsFragPortForPoincare")?.let { fragment ->
                    supportFragmentManager.beginTransaction().apply {
                        remove(fragment)
                    }.commit()
                }

                // Closing restores DISPLAY_3D with perspective projection and orbit control, and
                // leaves the Y floor as it is.
                renderViewModel.setRenderMode(
                    RenderMode(RenderMode.Type.DISPLAY_3D)
                )
                renderViewModel.notifyRequest(
                    RenderRequest(
                        displayDimension = 3,
                        projection = RenderRequest.Projection.PERSPECTIVE,
                        isAnimated = false,
                        reCreateYFloor = false,
                        isOrbitControlEnabled = true
                    )
                )
                renderViewModel.featureEnable.value = true
            }
        }
        if (floorYHeightPageShown != viewState.isShowRename) {
            floorYHeightPageShown = viewState.isShowRename
            if (floorYHeightPageShown) {
                // The !! throws if frag_main is absent from the layout. Only the fragment's view
                // turns invisible, so mainPageShown and the hide/show transactions above are
                // untouched.
                supportFragmentManager.findFragmentById(R.id.frag_main)!!.view?.let {
                    it.setVisibleOrInvisible(false)
                }
                (findViewById<FrameLayout>(R.id.layout_floor_y_height_page)).showView()
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.layout_floor_y_height_page, FloorYHeightPage(), "FloorYHeightPage")
                }.commit()
            } else {
                supportFragmentManager.findFragmentById(R.id.frag_main)!!.view?.let {
                    it.setVisibleOrInvisible(true)
                }
                // This ends the whole update when the tag is missing. frag_main has already been
                // made visible again above.
                val fragment = supportFragmentManager.findFragmentByTag("FloorYHeightPage") ?: return
                supportFragmentManager.beginTransaction().apply {
                    remove(fragment)
                }.commit()
            }
        }
        // A blank or null message dismisses the dialog. A non-blank one shows it only when it is
        // hidden, so a new message while it is up keeps the old text; for example, "Saving" then
        // "Uploading" still reads "Saving".
        if (viewState.message.isNullOrBlank()) {
            if (poincareLoadingDialog.isShowing2()) {
                poincareLoadingDialog.dismiss2()
            }
        } else {
            if (!poincareLoadingDialog.isShowing2()) {
                poincareLoadingDialog.setDescription(viewState.message ?: "")
                poincareLoadingDialog.show2()
            }
        }
    }

    /**
     * View animations are cleared and the exit animator is cancelled before the card is made
     * VISIBLE. Cancelling an AnimatorSet also fires onAnimationEnd, whose GONE is overwritten by
     * the next visibility line; reversing those steps would leave the card hidden.
     */
    fun showLoadingAnimation() {
        findViewById<CardView>(R.id.layout_process_loading).clearAnimation()
        findViewById<ImageView>(R.id.iv_loading).clearAnimation()
        loadingExitAnimator?.cancel()
        loadingExitAnimator = null
        findViewById<CardView>(R.id.layout_process_loading).visibility = View.VISIBLE
        // The card fades from 0 to 1, rises from 10 dp to 0 and grows from 0.8 to 1 scale, all in
        // the same 300 ms.
        val alpha = ObjectAnimator.ofFloat(
            findViewById<CardView>(R.id.layout_process_loading),
            "alpha",
            0f,
            1f
        ).setDuration(300)
        val translation = ObjectAnimator.ofFloat(
            findViewById<CardView>(R.id.layout_process_loading),
            "translationY",
            dpToPxInt(10).toFloat(),
            dpToPxInt(0).toFloat()
        ).setDuration(300)
        val scale = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<CardView>(R.id.layout_process_loading),
            PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f)
        ).setDuration(300)
        // This entry set is not kept, so a later hide runs its own animators over it rather than
        // cancelling it.
        AnimatorSet().apply {
            play(alpha).with(translation).with(scale)
        }.start()
        // The spinner turns around its own centre, one full turn per 1000 ms; a repeatCount of -1
        // (INFINITE) and a linear interpolator keep it turning at a steady speed until
        // clearAnimation.
        val rotate =
            RotateAnimation(
                0f,
                360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        rotate.duration = 1000
        rotate.repeatCount = -1
        rotate.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.iv_loading).startAnimation(rotate)
    }

    fun hideLoadingAnimation() {
        // Returns when the card is already hidden or gone, so a second hide in a row starts no new
        // fade.
        if (findViewById<CardView>(R.id.layout_process_loading).visibility != View.VISIBLE) {
            return
        }
        findViewById<ImageView>(R.id.iv_loading).clearAnimation()
        findViewById<CardView>(R.id.layout_process_loading).clearAnimation()
        // Reverses the entry: alpha 1 to 0, translation 0 to 10 dp and scale 1 to 0.8, over 300 ms
        // together.
        val alpha = ObjectAnimator.ofFloat(
            findViewById<CardView>(R.id.layout_process_loading),
            "alpha",
            1f,
            0f
        ).setDuration(300)
        val translation =
            ObjectAnimator.ofFloat(
                findViewById<CardView>(R.id.layout_process_loading),
                "translationY",
                dpToPxInt(0).toFloat(),
                dpToPxInt(10).toFloat()
            ).setDuration(300)
        val scale =
            ObjectAnimator.ofPropertyValuesHolder(
                findViewById<CardView>(R.id.layout_process_loading),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f)
            ).setDuration(300)
        // Stored so a following showLoadingAnimation can cancel it; only onAnimationEnd acts,
        // setting the card to GONE, which also lets the check at the top skip later hides.
        loadingExitAnimator = AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    findViewById<CardView>(R.id.layout_process_loading).visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            play(alpha).with(translation).with(scale)
        }
        loadingExitAnimator?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and status bar are set before super.onCreate so they take effect before the
        // content view is inflated.
        setTheme(R.style.Theme_RsCapture2)
        StatusBarUtil.setStatusBar(this, null)
        super.onCreate(savedInstanceState)
        World.edlEnabled = true
        setContentView(R.layout.poincare_layout_activity_shoot)

        // Floor heights are bounded to the range -100 to 100 on the shared RenderViewModel
        // companion, which affects every user of it in the process.
        RenderViewModel.maxFloorHeightDu = 100f
        RenderViewModel.minFloorHeightDu = -100f

        val project = intent.getSerializableExtra("projectModel")
        // The page config is applied before the project check, so it reaches commonShootViewModel
        // even when the activity then finishes.
        intent.getParcelableExtra<PageConfig>("pageConfig")?.let {
            commonShootViewModel.setNamePage(it.toNamePage)
        }
        // A missing extra or one that is not a ProjectModel logs and finishes; nothing below,
        // including the InitProject intent, runs in that case.
        if (project == null || project !is ProjectModel) {
            RsLog.logDefault("projectModel is null")
            finish()
            return
        }
        // After recreation the FragmentManager restores the tagged page, so it is added only when
        // absent, which avoids a second copy.
        if (supportFragmentManager.findFragmentByTag("BaseShootFlutterPage") == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.frag_shoot_flutter, BaseShootFlutterPage(), "BaseShootFlutterPage")
            }.commit()
        }
        // Mode changes from the renderer go through onRenderModeChanged, which may switch floors.
        renderViewModel.mode.observe(this) {
            onRenderModeChanged(this, it)
        }
        // The project is sent only after the shoot page and the mode observer are in place, and
        // the ply preview view model is notified last.
        sendIntent(MainViewIntent.InitProject(project))
        plyPreviewViewModel.onViewModelAvailable()
    }


}
