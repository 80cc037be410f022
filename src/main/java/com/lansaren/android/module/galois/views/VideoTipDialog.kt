/*
 * A bottom-anchored dialog that shows caller-set title, description and button text above a
 * looping, center-cropped video from the app assets. Both the back icon and the OK button just
 * dismiss it. The text must be assigned before the content view is created, because
 * onContentViewCreated copies it into the views once. A companion flag shared by every instance is
 * raised in show and cleared in onDestroyed, where playback is also stopped.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.view.vedio.VideoView
import com.lansaren.android.view.vedio.scalable.ScalableType
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog

class VideoTipDialog(context: Context) : RsDialog(context) {

    /**
     * These values are read only in onContentViewCreated, so changing them afterwards does not
     * update the visible text.
     */
    var title: String = ""
    var desc: String = ""
    var okText: String = ""
    var note: String = ""

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getLayoutId(): Int {
        return R.layout.galois_layout_dialog_video_tip
    }

    override fun onContentViewCreated(view: View) {
        findRequiredViewOf<TextView>(R.id.tv_title).text = title
        findRequiredViewOf<TextView>(R.id.tv_desc).text = desc
        findRequiredViewOf<TextView>(R.id.tv_ok).text = okText

        findRequiredViewOf<VideoView>(R.id.videoView).apply {
            load("file:///android_asset/videos/galois_lidar.mp4", false)
            loop = true
            setScalableType(ScalableType.CENTER_CROP)
            // The video is set to loop before playback starts, so it repeats for as long as the
            // dialog is open.
            startPlayback(true)
        }

        findRequiredView(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })

        findRequiredView(R.id.tv_ok).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })
    }

    override fun onDestroyed() {
        findRequiredViewOf<VideoView>(R.id.videoView).stop()
        // The flag belongs to the companion, so this clears it even if another instance is still
        // showing.
        isShowing = false
        super.onDestroyed()
    }

    /**
     * Outside taps are ignored, so the back icon and OK button are the ways to close the dialog
     * from its content.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    companion object {
        /**
         * Lets callers check whether a dialog of this type is up without holding an instance.
         */
        var isShowing = false
    }

    override fun show() {
        isShowing = true
        super.show()
    }
}
