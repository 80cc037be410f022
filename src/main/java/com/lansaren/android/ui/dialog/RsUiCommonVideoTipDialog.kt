/*
 * Bottom-sheet dialog that shows a title, a description, a confirm label and a looping video from
 * app assets. The text fields are read only in initView, so set them before the dialog is shown. A
 * companion flag is switched on in onShow and off in onDismiss, so callers can check whether any
 * instance is open.
 */
package com.lansaren.android.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.lansaren.android.view.vedio.VideoView
import com.lansaren.android.view.vedio.scalable.ScalableType
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsDialog

class RsUiCommonVideoTipDialog(context: Context) : RsDialog(context) {

    var tipTitle: String = ""
    var tipDesc: String = ""
    var tipOkText: String = ""
    var videoAsset: String = ""

    public override fun styleRes(): Int {
        return R.style.BottomInDialogStyle
    }

    /**
     * Because the dialog cannot be cancelled, the back and OK views are the only ways to close it.
     */
    override fun cancelable(): Boolean {
        return false
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun layoutRes(): Int {
        return R.layout.rs_layout_dialog_video_tip
    }

    override fun initView(view: View) {
        (findCachedView(R.id.tv_title) as TextView).text = tipTitle
        (findCachedView(R.id.tv_desc) as TextView).text = tipDesc
        (findCachedView(R.id.tv_ok) as TextView).text = tipOkText

        (findCachedView(R.id.videoView) as VideoView).apply {
            setVideoPath("file:///android_asset/$videoAsset", false)
            setLoop(true)
            setScalableType(ScalableType.CENTER_CROP)
            play(true)
        }

        findView(R.id.iv_back).setOnClickListener { close() }
        findView(R.id.tv_ok).setOnClickListener { close() }
    }

    override fun onDismiss() {
        (findCachedView(R.id.videoView) as VideoView).release()
        isShowing = false
        super.onDismiss()
    }

    override fun onShow() {
        isShowing = true
        super.onShow()
    }

    /**
     * The flag lives in the companion object, so it is shared by every instance rather than
     * tracked per dialog.
     */
    companion object {

        // Whether a video tip dialog is currently displayed.
        var isShowing: Boolean = false

    }

}
