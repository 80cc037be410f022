/*
 * Shows a full-screen guide where the user turns the shooting countdown on or off and picks 5, 10
 * or 15 seconds. Each change is written to the setting object from the activity-scoped
 * CommonShootVModel and pushed back through updatePanShootSetting. A non-looping asset video plays
 * while the fragment is resumed and is released on pause. Skip and Start both fire the activity's
 * back press, which the registered callback turns into removing the fragment tagged
 * "CountDownGuideFrag". They then post the finish event.
 */
package com.lansaren.android.module.pan.guide

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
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
import com.ellario.android.viewmodel.CommonShootVModel

class CountDownGuideFrag : BaseFragment() {

    /**
     * True between playLeaveVideo and stopLeaveVideo; onResume checks it so a video that is
     * already playing is not started a second time.
     */
    private var videoPlaying: Boolean = false

    // Activity-scoped view model, built with the module scope and bound to the activity's store
    private val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { requireActivity().viewModelStore },
        {
            // Builds the model by reflection through a constructor taking ModuleScope, then calls
            // bindStore and bindCommonViewModel by name. Any class created here must declare both
            // methods with exactly these parameter types, or getMethod throws.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        return modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(getFragmentModuleScope()).apply {
                                modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                    .invoke(this, requireActivity().viewModelStore)
                                modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                                    .invoke(this, commonViewModel)
                            }
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    override fun onViewModelAvailable(view: View) {
        // Bound to this fragment's lifecycle and added before the setting check, so back still
        // closes the guide even when no setting is available.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // With no current setting, the method returns here: no click listeners are attached and
        // the views keep their layout defaults.
        val setting = commonShootVModel.panShootSetting.value ?: return
        // An empty listener on the root makes clicks on blank areas land on this view.
        view.setOnClickListener(::onNoOpClick)
        requireView().findViewById<View>(R.id.tv_skip).setOnClickListener(::onSkipClick)
        requireView().findViewById<View>(R.id.tv_start).setOnClickListener(::onStartClick)

        val switchView = requireView().findViewById<ImageView>(R.id.sv_countdown)
        switchView.setImageResource(getSwitchIconRes(setting.countDownEnable))
        switchView.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The setting is changed in place and then passed to updatePanShootSetting, so the
                // view model receives the same instance the UI edits.
                setting.countDownEnable = !setting.countDownEnable
                switchView.setImageResource(getSwitchIconRes(setting.countDownEnable))
                requireView().findViewById<View>(R.id.group_countdown_choice).visibility =
                    if (setting.countDownEnable) View.VISIBLE else View.GONE
                commonShootVModel.updatePanShootSetting(setting)
            }
        })
        val tv5s = requireView().findViewById<TextView>(R.id.tv_5s)
        val tv10s = requireView().findViewById<TextView>(R.id.tv_10s)
        val tv15s = requireView().findViewById<TextView>(R.id.tv_15s)

        // Selection uses exact equality, so a stored value such as 7 leaves all three options
        // unselected until one is tapped.
        tv5s.isSelected = setting.countDownTime == 5
        // Each option stores its value and then recomputes all three flags, so only the tapped
        // option stays selected.
        tv5s.setOnClickListener { v: View ->
            setting.countDownTime = 5
            tv5s.isSelected = setting.countDownTime == 5
            tv10s.isSelected = setting.countDownTime == 10
            tv15s.isSelected = setting.countDownTime == 15
            commonShootVModel.updatePanShootSetting(setting)
        }
        tv10s.isSelected = setting.countDownTime == 10
        tv10s.setOnClickListener { v: View ->
            setting.countDownTime = 10
            tv5s.isSelected = setting.countDownTime == 5
            tv15s.isSelected = setting.countDownTime == 15
            tv10s.isSelected = setting.countDownTime == 10
            commonShootVModel.updatePanShootSetting(setting)
        }
        tv15s.isSelected = setting.countDownTime == 15
        tv15s.setOnClickListener { v: View ->
            setting.countDownTime = 15
            tv5s.isSelected = setting.countDownTime == 5
            tv10s.isSelected = setting.countDownTime == 10
            tv15s.isSelected = setting.countDownTime == 15
            commonShootVModel.updatePanShootSetting(setting)
        }
    }

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_countdown_guide
    }

    private fun getSwitchIconRes(b: Boolean): Int {
        return if (b) R.drawable.base_ic_switch_on else R.drawable.base_ic_switch_off
    }

    private fun onNoOpClick(v: View) {

    }

    /**
     * The back press goes through backPressedCallback, which removes this fragment; the finish
     * event is posted after that.
     */
    private fun onSkipClick(v: View) {
        requireActivity().onBackPressed()
        commonShootVModel.postFinishCountdownGuide()
    }

    /**
     * Does the same as Skip: closes the guide through the back callback and posts the finish
     * event.
     */
    private fun onStartClick(v: View) {
        requireActivity().onBackPressed()
        commonShootVModel.postFinishCountdownGuide()
    }

    fun playLeaveVideo() {
        videoPlaying = true
        val videoView: VideoView = requireView().findViewById(R.id.videoview)
        // Loads the clip from the assets "videos" folder; it plays once and is cropped to fill the
        // view.
        videoView.setUrl(VideoView.getAssertUrl("videos", "pan_leave_filed_ch.mp4"), false)
        videoView.loop = false
        videoView.scalableType = ScalableType.CENTER_CROP
        videoView.play()
    }

    fun stopLeaveVideo() {
        videoPlaying = false
        val videoView: VideoView = requireView().findViewById(R.id.videoview)
        // Releasing, rather than only pausing, means the next onResume starts the clip again from
        // the beginning.
        videoView.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the callback as soon as the view is gone, earlier than the lifecycle binding
        // would.
        backPressedCallback.remove()
    }

    override fun onResume() {
        super.onResume()
        if (!videoPlaying) {
            playLeaveVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        stopLeaveVideo()
    }

    /**
     * While enabled, this callback takes every back press. The lookup works only if the fragment
     * was added with this exact tag; if it is not found, the press is consumed and nothing else
     * happens.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fm = requireActivity().supportFragmentManager
                val frag = fm.findFragmentByTag("CountDownGuideFrag")
                if (frag != null) {
                    fm.beginTransaction().remove(frag).commit()
                }
            }
        }
    }

    /**
     * Passes the event to this fragment's own root view and reports it as handled whatever that
     * view returns.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        view?.dispatchTouchEvent(ev)
        return true
    }

}
