/*
 * Shows a full-screen location guide that plays a bundled clip and closes through the back-press
 * path. The view model is built lazily in the activity's store by a reflective factory.
 * onViewModelAvailable registers a back-press callback that removes the fragment tagged
 * "LocationGuideFrag". The next and skip buttons both reach that callback through the activity's
 * onBackPressed, and skip first marks all guides as shown. Playback starts on resume and is
 * released on pause, with videoStarted linking the two, while onDestroyView drops the callback and
 * reports the guide hidden.
 */
package com.lansaren.android.module.pan.guide

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.vedio.VideoView
import com.lansaren.android.module.pan.vedio.scalable.ScalableType
import com.lansaren.android.module.pan.views.PointLocationTipDialog
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.dpToPx
import com.ellario.android.viewmodel.ShootGuideVModel

internal class LocationGuideFrag : BaseFragment() {
    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_shoot_location_guide
    }

    // Activity-scoped view model, built reflectively with the fragment's module scope
    // and bound to the activity's store and the common view model.
    private val shootGuideVModel: ShootGuideVModel by ViewModelLazy(
        ShootGuideVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The model class needs a public constructor taking a ModuleScope and public
                    // bindStore and bindCommonViewModel methods. Only the two caught exceptions
                    // are wrapped in RuntimeException; other reflection errors, such as a missing
                    // method, propagate unchanged.
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@LocationGuideFrag.getFragmentModuleScope())
                        // Both bindings run before create returns, so any caller of the lazy
                        // delegate gets a model that already has its store and common view model.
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

    private val backPressedCallback by lazy {
        // The callback is enabled from construction, so it consumes every back press the
        // dispatcher routes to it while it stays registered.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@LocationGuideFrag.requireActivity().supportFragmentManager.run {
                    // If no fragment carries this tag, nothing is removed, but the back press is
                    // still consumed.
                    findFragmentByTag("LocationGuideFrag")?.let {
                        beginTransaction()
                            .remove(it)
                            .commit()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Explicit removal ties the callback to the view; the lifecycle-bound registration alone
        // would keep it until the fragment itself is destroyed.
        backPressedCallback.remove()
        shootGuideVModel.setShootLocationGuideShow(false)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        stopVideo()
    }

    /**
     * The flag is true between playVideo and stopVideo. Because onPause always clears it, every
     * resume calls setUrl and plays the clip again.
     */
    var videoStarted = false
    override fun onResume() {
        super.onResume()
        if (!videoStarted) {
            playVideo()
        }
    }

    override fun onViewModelAvailable(view: View) {
        // With this fragment as lifecycle owner, the dispatcher only uses the callback while the
        // fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // Consumes clicks on the root view.
        view.setOnClickListener { }
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })
        viewById(R.id.bt_next)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // This goes through the activity's back dispatch, so the callback registered
                    // above removes this fragment.
                    requireActivity().onBackPressed()
                }
            })
        viewById(R.id.tv_skip)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // Skip marks every guide as shown, then closes through the same back-press
                    // route as next.
                    shootGuideVModel
                        .markAllGuidesShown()
                    requireActivity().onBackPressed()
                }
            })
        viewById(R.id.tv_desc)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // The y offset lifts the popup from the title's bottom edge to above its top
                    // edge. For example, with a 60 px title and rsdp30 resolving to 45 px, yoff is
                    // -105, so the popup starts 45 px above the title and 15 dp to the right of
                    // it.
                    viewById(R.id.tv_title).let { popArrowAnchor ->
                        PointLocationTipDialog(requireContext())
                            .showAsDropDown(
                                popArrowAnchor,
                                dpToPx(15),
                                -popArrowAnchor.height - resources.getDimension(R.dimen.rsdp30)
                                    .toInt()
                            )
                    }
                }
            })
        viewById(R.id.iv_question)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    viewById(R.id.tv_title).let { popArrowAnchor ->
                        PointLocationTipDialog(requireContext())
                            .showAsDropDown(
                                popArrowAnchor,
                                dpToPx(15),
                                -popArrowAnchor.height - resources.getDimension(R.dimen.rsdp30)
                                    .toInt()
                            )
                    }
                }
            })
    }

    private fun playVideo() {
        videoStarted = true
        (findViewById(R.id.videoview) as VideoView).apply {
            setUrl(
                VideoView.getAssertUrl(
                    "videos",
                    "location.mp4"
                ) , false
            )
            loop = false
            scalableType = ScalableType.CENTER_CROP
            play()
        }
    }

    private fun stopVideo() {
        videoStarted = false
        (findViewById(R.id.videoview) as VideoView).release()
    }
}
