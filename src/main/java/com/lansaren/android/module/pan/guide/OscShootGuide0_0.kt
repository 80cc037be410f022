/*
 * Shows the first page of the setup guide: it plays a bundled clip and offers next and skip. Next
 * swaps the parent fragment's page_container to OscShootGuide0_1. Skip marks all guides shown,
 * removes the activity fragment tagged "OscShootGuideParentFragment0" and adds
 * OscShootGuideParentFragment1 in its place. Playback follows onResume and onPause through the
 * videoStarted flag, and the view model comes from the same reflective activity-scoped factory.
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

class OscShootGuide0_0 : BaseFragment() {

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_osc_shoot_guide
    }

    // Activity-scoped view model, built reflectively with the fragment's module scope
    // and bound to the activity's store and the common view model.
    private val shootGuideVModel: ShootGuideVModel by ViewModelLazy(
        ShootGuideVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // Construction and binding have the same preconditions as in
                        // LocationGuideFrag. Only InstantiationException and
                        // IllegalAccessException are wrapped; other reflection failures propagate
                        // unchanged.
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@OscShootGuide0_0.getFragmentModuleScope())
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

    /**
     * This is cached once in onViewModelAvailable. The play and stop helpers leave the player
     * untouched while it is null.
     */
    private var videoView: VideoView? = null

    private fun playIntroVideo() {
        // The flag is set even when videoView is null, so a resume before the view is cached does
        // not retry playback.
        videoStarted = true
        videoView?.apply {
            val url = VideoView.getAssertUrl("videos", "osc_setup.mp4")
            setUrl(url, false)
            loop = false
            scalableType = ScalableType.CENTER_CROP
            play()
        }
    }

    override fun onPause() {
        super.onPause()
        stopIntroVideo()
    }

    /**
     * onPause always clears this flag, so each resume restarts the clip from a fresh setUrl.
     */
    var videoStarted = false
    override fun onResume() {
        super.onResume()
        if (!videoStarted) {
            playIntroVideo()
        }
    }

    override fun onViewModelAvailable(view: View) {
        // Consumes clicks on the root view.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })
        videoView = findViewById(R.id.videoview) as VideoView?
        viewById(R.id.bt_next)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // Without a parent fragment the safe-call chain stops and the click does
                    // nothing. commitAllowingStateLoss lets the swap commit even after the state
                    // has been saved.
                    this@OscShootGuide0_0.parentFragment
                        ?.childFragmentManager
                        ?.beginTransaction()
                        ?.replace(R.id.page_container, OscShootGuide0_1())
                        ?.commitAllowingStateLoss()
                }
            })
        viewById(R.id.tv_skip)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    shootGuideVModel
                        .markAllGuidesShown()

                    // The double-bang throws if no fragment is registered under this tag.
                    requireActivity().supportFragmentManager.beginTransaction().remove(
                        requireActivity()
                            .supportFragmentManager
                            .findFragmentByTag("OscShootGuideParentFragment0")!!
                    )
                        .commit()
                    // This runs as a second, separate transaction after the removal, adding the
                    // next parent into content_container under its own tag.
                    showParentFragment1()
                }
            })
    }

    private var pageIndex: Int = 2

    private fun showParentFragment1() {
        requireActivity().supportFragmentManager
            .beginTransaction()
            .add(
                R.id.content_container,
                OscShootGuideParentFragment1(),
                "OscShootGuideParentFragment1"
            )
            .commit()
    }

    private fun stopIntroVideo() {
        videoStarted = false
        // Releasing rather than pausing means the next resume must set the URL again, which
        // playIntroVideo does.
        videoView?.release()
    }
}
