/*
 * Shows a countdown guide page that plays a bundled video while resumed. Either the skip or the
 * start text closes the whole guide. Both handlers do the same two things: pass true to
 * ShootGuideVModel.updateBtTipOnShoot, then remove the activity-level fragment tagged
 * OscShootGuideParentFragment1. Touches are forwarded to the root view and always reported as
 * handled. The videoPlaying flag pairs onResume with onPause, so the video is started once per
 * resume and released on every pause.
 */
package com.lansaren.android.module.pan.guide

import android.view.MotionEvent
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
import com.ellario.android.viewmodel.ShootGuideVModel

class OscShootGuide1_1 : BaseFragment() {

    override fun layoutRes() = R.layout.pan_layout_fragment_countdown_osc_guide

    // Activity-scoped view model, built reflectively with the fragment's module scope
    private val viewModelLazy = ViewModelLazy(
        ShootGuideVModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                /**
                 * Uses the same reflective factory as the other guide pages: the ModuleScope
                 * constructor, then bindStore and bindCommonViewModel, before returning the model.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel =
                            modelClass.getConstructor(ModuleScope::class.java).newInstance(
                                this@OscShootGuide1_1.getFragmentModuleScope()
                            )
                        val bindStoreMethod = modelClass.getMethod(
                            "bindStore", ViewModelStore::class.java
                        )
                        bindStoreMethod.invoke(viewModel, requireActivity().viewModelStore)
                        val bindCommonViewMethod = modelClass.getMethod(
                            "bindCommonViewModel", CommonViewModel::class.java
                        )
                        bindCommonViewMethod.invoke(
                            viewModel,
                            this@OscShootGuide1_1.commonViewModel
                        )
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

    val shootGuideVModel by viewModelLazy

    // Forwards touches to the root view and always consumes them
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // The root view's own result is ignored. Returning true reports every event, including a
        // null one, as handled.
        view?.dispatchTouchEvent(event)
        return true
    }

    override fun onViewModelAvailable(view: View) {
        // The empty listener makes the root clickable, so touches on blank areas stop here.
        view.setOnClickListener { }
        findViewById<View>(R.id.tv_skip).setOnClickListener {
            // The skip and start handlers are identical. A fragment tagged
            // OscShootGuideParentFragment1 must exist in the activity's manager when either is
            // tapped.
            shootGuideVModel.updateBtTipOnShoot(true)
            requireActivity().supportFragmentManager.beginTransaction()
                .remove(requireActivity().supportFragmentManager.findFragmentByTag("OscShootGuideParentFragment1")!!)
                .commit()
        }
        findViewById<View>(R.id.tv_start).setOnClickListener {
            shootGuideVModel.updateBtTipOnShoot(true)
            requireActivity().supportFragmentManager.beginTransaction()
                .remove(requireActivity().supportFragmentManager.findFragmentByTag("OscShootGuideParentFragment1")!!)
                .commit()
        }
    }

    override fun onPause() {
        super.onPause()
        stopLeaveFieldVideo()
    }

    override fun onResume() {
        super.onResume()
        // The flag is true only between playLeaveFieldVideo and the next stopLeaveFieldVideo.
        // Because onPause always clears it, each resume restarts the video.
        if(!videoPlaying){
            playLeaveFieldVideo()
        }
    }

    private var videoPlaying = false
    fun playLeaveFieldVideo() {
        videoPlaying = true
        val videoView = findViewById(R.id.videoview) as VideoView
        // Loads the mp4 from the videos asset folder, plays it once without looping, and crops it
        // to fill the view.
        videoView.setUrl(VideoView.getAssertUrl("videos", "osc_leave_field_ch.mp4"), false)
        videoView.loop = false
        videoView.scalableType = ScalableType.CENTER_CROP
        videoView.play()
    }

    fun stopLeaveFieldVideo() {
        videoPlaying = false
        val videoView = findViewById(R.id.videoview) as VideoView
        // The player is released rather than paused, so playLeaveFieldVideo must set the URL again
        // on the next resume.
        videoView.release()
    }
}
