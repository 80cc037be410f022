/*
 * Builds and shows a confirmation dialog from layout_dialog_confirm_2, with the same
 * build-then-configure-then-show order as the first variant. build() inflates the view, creates
 * the Dialog, sizes the card and message for the orientation, and wires the close icon to a plain
 * dismiss. The setters write into the inflated views, so they act only after build(). The right
 * button can also be drawn enabled or disabled. show() adjusts window width and gravity by
 * orientation, and dismissIfShowing() and setCancelable() operate on the same Dialog instance.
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
import com.lansaren.android.disableView
import com.lansaren.android.enableView
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils

/**
 * When context is null, build() creates no Dialog, so every call that goes through dialog does
 * nothing.
 */
class ConfirmDialog2(private val context: Context?) {
    private var contentView: View? = null
    private var dialog: Dialog? = null


    fun build() = apply {
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_dialog_confirm_2, null)
        context?.let { dialog = Dialog(context, R.style.AlertDialogStyle) }
        contentView?.let { dialog?.setContentView(it) }
        // 控制对话框大小
        contentView?.findViewById<CardView>(R.id.lLayout_bg)
            ?.let {
                it.layoutParams = FrameLayout.LayoutParams(
                    if (ScreenUtils.isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        // 横屏SetWith
        if (!ScreenUtils.isPortrait()) {
            // The landscape message width is the screen height minus 32 dp. For example, 1080 px
            // minus an 84 px conversion gives 996 px.
            contentView?.findViewById<TextView>(R.id.txt_msg)?.width =
                ScreenUtils.getScreenHeight() - DisplayUtil.dp2px(context, 32f).toInt()
        }
        // 点击关闭空跑一个
        contentView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            // The close icon only dismisses; no callback is attached here.
            dialog?.dismiss()
        }


    }

    /**
     * A null dialog compares as not equal to true, so nothing happens before build().
     */
    fun dismissIfShowing() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    fun getDialog(): Dialog? {
        return dialog
    }

    /**
     * This exposes the inflated view so callers can reach views that have no setter here.
     */
    fun getContentView(): View? {
        return contentView
    }

    /**
     * This has an effect only after build(), since dialog is null before it.
     */
    fun setCancelable(cancelable: Boolean) = apply {
        dialog?.setCancelable(cancelable)
    }

    fun setDialog(dialogs: Dialog?) {
        dialog = dialogs
    }

    fun setLeftButton(text: String, listener: View.OnClickListener?): ConfirmDialog2 {
        setUpBtn(contentView?.findViewById(R.id.btn_left), text, listener)
        return this
    }

    fun setMessage(msg: CharSequence): ConfirmDialog2 {
        setMessageWithGravity(msg, Gravity.LEFT)
        return this
    }

    fun setMessageWithGravity(msg: CharSequence, gravity: Int): ConfirmDialog2 {
        // An empty message sets the TextView height to zero while still leaving it VISIBLE.
        if (msg.isEmpty()) {
            contentView?.findViewById<TextView>(R.id.txt_msg)?.height = 0
        }
        contentView?.findViewById<TextView>(R.id.txt_msg)?.text = msg
        contentView?.findViewById<TextView>(R.id.txt_msg)?.visibility = View.VISIBLE
        contentView?.findViewById<TextView>(R.id.txt_msg)?.gravity = gravity
        return this
    }

    /**
     * The text and listener are applied first, and then the enabled state and matching background
     * are set on the same view. The listener is attached whatever the value of enable.
     */
    fun setRightButton(
        text: String, enable: Boolean, listener: View.OnClickListener?
    ): ConfirmDialog2 {
        setUpBtn(contentView?.findViewById(R.id.btn_right), text, listener)
        if(enable){
            contentView?.findViewById<TextView>(R.id.btn_right)?.enableView()
            contentView?.findViewById<TextView>(R.id.btn_right)?.setBackgroundResource(R.drawable.rs_bg_sys_color_btn_brand_highest_sys_radius_3_light)
        }
        else{
            contentView?.findViewById<TextView>(R.id.btn_right)?.disableView()
            contentView?.findViewById<TextView>(R.id.btn_right)?.setBackgroundResource(R.drawable.rs_bg_sys_color_btn_secondary_normal_sys_radius_3_light)
        }
        return this
    }

    fun setUpBtn(btn: TextView?, text: String, listener: View.OnClickListener?) {
        btn?.text = text
        // Empty text hides the button, though the listener is still set.
        btn?.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        btn?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (listener != null) {
                    // The listener runs before the dismiss, and the dialog is dismissed even when
                    // no listener is given.
                    listener.onClick(v as TextView)
                }
                dialog?.dismiss()
            }
        })
    }

    /**
     * Portrait uses full width and bottom gravity; otherwise the window wraps its content and is
     * centered. The attributes are applied after show().
     */
    fun show() {
        dialog?.show()
        val lp: WindowManager.LayoutParams? = dialog?.window?.attributes
        lp!!.width = if (ScreenUtils.isPortrait()) {
            WindowManager.LayoutParams.MATCH_PARENT
        } else {
            WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog?.window?.attributes = lp
        dialog?.window?.apply { setGravity(if (ScreenUtils.isPortrait()) Gravity.BOTTOM else Gravity.CENTER) }
    }
}
