/*
 * Shows a guide page that plays a bundled intro video while the fragment is resumed and offers two
 * ways on: the next button and the skip text. Both clicks update the activity-scoped
 * ShootGuideVModel, remove the fragment tagged OscShootGuideParentFragment0 from the activity's
 * fragment manager, and then add a new OscShootGuideParentFragment1. The videoPlaying flag links
 * onResume and onPause, so the video starts once per resume and is released on every pause.
 */
package com.lansaren.android.module.pan.guide

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.vedio.VideoView
import com.lansaren.android.module.pan.vedio.scalable.ScalableType
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.ellario.android.viewmodel.ShootGuideVModel

class OscShootGuide0_1 : BaseFragment() {

    override fun layoutRes() =  R.layout.pan_layout_fragment_osc_shoot_guide2

    // Activity-scoped view model, built reflectively with the fragment's module scope
    private val viewModelLazy = ViewModelLazy(
        ShootGuideVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                /**
                 * Builds the model through its public constructor that takes a ModuleScope, then
                 * calls its public bindStore and bindCommonViewModel with the activity's store and
                 * this fragment's commonViewModel, so it is fully bound before it is returned.
                 * Only InstantiationException and IllegalAccessException are wrapped in
                 * RuntimeException; other reflection exceptions leave create unchanged.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel =
                            modelClass.getConstructor(ModuleScope::class.java).newInstance(
                                this@OscShootGuide0_1.getFragmentModuleScope()
                            )
                        val bindStoreMethod = modelClass.getMethod(
                            "bindStore", ViewModelStore::class.java
                        )
                        bindStoreMethod.invoke(viewModel, requireActivity().viewModelStore)
                        val bindCommonViewMethod = modelClass.getMethod(
                            "bindCommonViewModel", CommonViewModel::class.java
                        )
                        bindCommonViewMethod.invoke(viewModel, this@OscShootGuide0_1.commonViewModel)
                        return viewModel
                    } catch (e: java.lang.InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Resolved on first access; both lambdas call requireActivity(), so this must not be read
     * before the fragment is attached.
     */
    val shootGuideVModel by viewModelLazy

    override fun onResume() {
        super.onResume()
        // The flag is cleared in every onPause, so each return to the foreground restarts the
        // video from the beginning.
        if (!videoPlaying) {
            playIntroVideo()
        }
    }

    /**
     * Adds rather than replaces, so existing content in content_container stays. The tag is what
     * OscShootGuide1_0 and OscShootGuide1_1 look up to remove it.
     */
    fun showParentFragment1() {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(R.id.content_container, OscShootGuideParentFragment1(), "OscShootGuideParentFragment1").commit()
    }

    override fun onViewModelAvailable(view: View) {
        // An empty listener makes the root clickable, so taps on blank areas are consumed here and
        // do not reach views below it.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
            }
        })
        findViewById<View>(R.id.bt_next).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
            shootGuideVModel.postFullScreenGuideShow(false)
            // A fragment tagged OscShootGuideParentFragment0 must be in the activity's manager
            // here. The removal and the add are two commits, applied in the order they were
            // queued.
            requireActivity().supportFragmentManager.beginTransaction()
                .remove(requireActivity().supportFragmentManager.findFragmentByTag("OscShootGuideParentFragment0")!!)
                .commit()
            showParentFragment1()
            }
        })
        findViewById<View>(R.id.tv_skip).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                // Skip differs from next only here: it marks all guides shown instead of posting
                // false for the full-screen guide.
                shootGuideVModel.markAllGuidesShown()
                requireActivity().supportFragmentManager.beginTransaction()
                    .remove(requireActivity().supportFragmentManager.findFragmentByTag("OscShootGuideParentFragment0")!!)
                    .commit()
                showParentFragment1()
            }
        })
    }

    fun playIntroVideo() {
        videoPlaying = true
        val videoView = findViewById(R.id.videoview) as VideoView
        videoView.setUrl(VideoView.getAssertUrl("videos", "osc_move_china.mp4"), false)
        videoView.loop = false
        videoView.scalableType = ScalableType.CENTER_CROP
        videoView.play()
    }

    private var videoPlaying = false
    fun stopIntroVideo() {
        videoPlaying = false
        val videoView = findViewById(R.id.videoview) as VideoView
        // The player is released rather than paused, so playIntroVideo must set the URL again on
        // the next resume.
        videoView.release()
    }

    override fun onPause() {
        super.onPause()
        stopIntroVideo()
    }
}
