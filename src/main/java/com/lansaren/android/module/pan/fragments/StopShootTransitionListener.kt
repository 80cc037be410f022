/*
 * Reverses the start transition. On start it hides the back button and clears the layout
 * background. On end it restores the close button, hides the backdrop view and, when a shoot
 * setting is loaded, hides the camera preview. Cancel, pause and resume do nothing.
 */
package com.lansaren.android.module.pan.fragments

import android.transition.Transition
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.R

/**
 * 结束拍摄的过渡监听：动画结束后关闭相机
 */
class StopShootTransitionListener(
    private val frag: PanShootFrag,
    private val layout: ConstraintLayout,
) : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition?) {
        frag.findViewById<View>(R.id.iv_back_shoot).visibility = View.GONE
        layout.setBackgroundColor(frag.resources.getColor(R.color.transparent))
    }

    override fun onTransitionEnd(transition: Transition?) {
        frag.findViewById<View>(R.id.iv_close).visibility = View.VISIBLE
        frag.findViewById<View>(R.id.view_bg).visibility = View.GONE
        // Without a loaded shoot setting the preview is left as it is, and only the view toggles
        // above run.
        if (frag.commonShootVModel.panShootSetting.value != null) {
            RsLog.logPan("rsCamera closeCamera start")
            frag.hideCameraPreview()
            RsLog.logPan("rsCamera closeCamera end")
        }
    }

    override fun onTransitionCancel(transition: Transition?) {
    }

    override fun onTransitionPause(transition: Transition?) {
    }

    override fun onTransitionResume(transition: Transition?) {
    }
}
