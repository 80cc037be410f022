/*
 * Full-image dialog. The layout is chosen by ScreenUtils.isTablet, the background dim is 0.85, and
 * the stored image url is loaded into the content view with Glide. Buttons without a callback are
 * hidden. Every click listener only invokes its callback, and none of them dismisses the dialog
 * itself.
 */
package com.lansaren.dimensionplus.ui

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.lansaren.android.log.RsLog
import com.lansaren.android.setViewGone
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.calroto.android.R as R2

/**
 * Image push dialog. setContent only stores the url and callbacks; onContentViewCreated reads them, so
 * they must be set before the view is created.
 */
class PushDialog(context: Context) : RsDialog(context) {

    private var leftCallback: (() -> Unit)? = null
    private var rightCallback: (() -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null
    private var contentCallback: (() -> Unit)? = null
    private var imageUrl: String = ""
    override fun getLayoutId(): Int {
        return if (!ScreenUtils.isTablet()) {
            R.layout.layout_dialog_push
        } else {
            R.layout.layout_dialog_push_pad
        }
    }

    override fun getDimAmount() = 0.85f

    override fun onContentViewCreated(v: View) {
        // If the Glide call throws, the error is logged and dismiss2 is called, but the listeners
        // below are still bound.
        try {
            Glide.with(context).load(imageUrl).into(findViewById<ImageView>(R.id.iv_content))
        } catch (e: Exception) {
            RsLog.logDefault("Glide加载异常$e")
            dismiss2()
        }
        findViewById<ImageView>(R.id.iv_content).setOnClickListener {
            contentCallback?.invoke()
        }
        // A null left or right callback removes that button with setViewGone. The close and
        // content listeners are always set and do nothing while their callback is null.
        if (leftCallback == null) {
            findViewById<View>(R.id.iv_btn_left).setViewGone()
        } else {
            findViewById<ImageView>(R.id.iv_btn_left).setOnClickListener {
                leftCallback?.invoke()
            }
        }
        if (rightCallback == null) {
            findViewById<View>(R.id.iv_btn_right).setViewGone()
        } else {
            findViewById<ImageView>(R.id.iv_btn_right).setOnClickListener {
                rightCallback?.invoke()
            }
        }
        // The close icon id comes from the library R, imported as R2.
        findViewById<ImageView>(R2.id.iv_close).setOnClickListener {
            closeCallback?.invoke()
        }
    }

    fun setContent(
        contentImgUrl: String,
        leftCallback: (() -> Unit)? = null,
        rightCallback: (() -> Unit)? = null,
        closeCallback: (() -> Unit)? = null,
        contentCallback: (() -> Unit)? = null,
    ) {
        imageUrl = contentImgUrl
        this.leftCallback = leftCallback
        this.rightCallback = rightCallback
        this.closeCallback = closeCallback
        this.contentCallback = contentCallback
    }
}
