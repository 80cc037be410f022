/*
 * Builds and shows a confirmation dialog from layout_dialog_confirm_1. build() inflates the
 * layout, creates the Dialog and sizes the card for the orientation; the title, message and button
 * setters then fill the inflated view; show() displays the window and places it. build() must run
 * first, because those setters find their views through contentView and the buttons dismiss
 * through dialog, and both stay null until then. The close icon dismisses the dialog and then runs
 * onClickClose.
 */
package com.lansaren.android.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lansaren.android.base.R
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils

/**
 * When context is null, build() creates no Dialog, so dialog stays null.
 */
class ConfirmDialog1(val context: Context?) {
    var contentView: View? = null
    private var dialog: Dialog? = null
    /**
     * Runs only from the close icon, after dismiss. The left and right buttons never call it.
     */
    var onClickClose: () -> Unit = {}
    /**
     * apply returns this, so the setters can be chained straight after build().
     */
    fun build() = apply {
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_dialog_confirm_1, null)
        context?.let { dialog = Dialog(context, R.style.AlertDialogStyle) }
        contentView?.let { dialog?.setContentView(it) }
        // The card fills the width in portrait and wraps its content otherwise, matching the
        // window width that show() sets.
        contentView?.findViewById<CardView>(R.id.lLayout_bg)
            ?.let {
                it.layoutParams = FrameLayout.LayoutParams(
                    if (ScreenUtils.isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        // In landscape the message width is the screen height minus 32 dp. With a height of 1080
        // px and dp2px returning 84, the width is 996 px.
        if (!ScreenUtils.isPortrait()){
            contentView?.findViewById<TextView>(R.id.txt_msg)?.setWidth(ScreenUtils.getScreenHeight() - DisplayUtil.dp2px(context,32f).toInt())
        }
        // 关闭按钮，可用于处理指定回调
        contentView?.findViewById<ImageView>(R.id.iv_close)
            ?.setOnClickListener{
                dialog?.dismiss()
                onClickClose()
            }
        return@apply
    }

    fun getDialog(): Dialog? {
        return dialog
    }

    /**
     * The click listeners read this field when they fire, not when they are attached, so a
     * replacement Dialog is the one they dismiss.
     */
    fun setDialog(dialogs: Dialog?) {
        dialog = dialogs
    }

    fun setLeftButton(text: String, listener: View.OnClickListener?): ConfirmDialog1 {
        setUpBtn(contentView?.findViewById(R.id.btn_left), text, listener)
        return this
    }

    fun setMessage(msg: CharSequence): ConfirmDialog1 {
        // Left gravity is the default alignment.
        setMessageWithGravity(msg, Gravity.LEFT)
        return this
    }

    fun setMessageWithGravity(msg: CharSequence, gravity: Int): ConfirmDialog1 {
        // An empty message collapses the TextView to zero height, even though it is still made
        // VISIBLE below.
        if (msg.isEmpty()) {
            contentView?.findViewById<TextView>(R.id.txt_msg)?.height = 0
        }
        contentView?.findViewById<TextView>(R.id.txt_msg)?.text = msg
        contentView?.findViewById<TextView>(R.id.txt_msg)?.visibility = View.VISIBLE
        contentView?.findViewById<TextView>(R.id.txt_msg)?.gravity = gravity
        return this
    }

    fun setRightButton(text: String, listener: View.OnClickListener?): ConfirmDialog1 {
        setUpBtn(contentView?.findViewById(R.id.btn_right), text, listener)
        return this
    }

    fun setTitle(title: String): ConfirmDialog1 {
        contentView?.findViewById<TextView>(R.id.txt_title)?.text = title
        contentView?.findViewById<TextView>(R.id.txt_title)?.visibility = View.VISIBLE
        return this
    }

    fun setUpBtn(btn: TextView?, text: String, listener: View.OnClickListener?) {
        btn?.text = text
        // Empty text hides the button, but the click listener is still attached.
        btn?.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        btn?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (listener != null) {
                    // The caller's listener runs first, and the dialog is dismissed afterwards
                    // whether or not a listener was given.
                    listener.onClick(v as TextView)
                }
                dialog?.dismiss()
            }
        })
    }

    /**
     * The window attributes are read after show() and written back. Portrait gives full width at
     * the bottom; otherwise the window wraps its content and is centered.
     */
    fun show() {
        dialog?.show()
        val lp: WindowManager.LayoutParams? = dialog?.window?.attributes
        lp!!.width =
            if (ScreenUtils.isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = lp
        dialog?.window?.apply { setGravity(if (ScreenUtils.isPortrait()) Gravity.BOTTOM else Gravity.CENTER) }
    }
}
