/*
 * Builds a notice dialog with chained calls: create() first, then setTitle, setMessage and setBtn,
 * then show(). The content view and the dialog stay null until create() runs, and every setter
 * uses safe calls, so a setter called before create() does nothing. Screen orientation is checked
 * in create() and again in show(). Portrait gives a full-width card at the bottom, and landscape a
 * wrap-content card in the centre.
 */
package com.lansaren.android.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lansaren.android.base.R
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils

class NoticeDialog(private val context: Context?) {
    private var contentView: View? = null

    var dialog: Dialog? = null

    fun create(): NoticeDialog {
        // Inflated with no parent, so the card's layout params below are set by hand.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_notice, null)
        // With a null context the dialog is never built, and show() and dismiss() then have
        // nothing to act on.
        context?.let {
            dialog = Dialog(it, R.style.AlertDialogStyle)
        }
        contentView?.let { dialog?.setContentView(it) }
        var layoutParams = FrameLayout.LayoutParams(
            if (ScreenUtils.isPortrait()) (FrameLayout.LayoutParams.MATCH_PARENT) else (FrameLayout.LayoutParams.WRAP_CONTENT),
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        contentView?.findViewById<CardView>(R.id.lLayout_bg)?.layoutParams = layoutParams
        // In landscape, the message width is the screen height minus 32dp of margin.
        if (!ScreenUtils.isPortrait()) {
            contentView?.findViewById<TextView>(R.id.txt_msg)
                ?.setWidth(ScreenUtils.getScreenHeight() - DisplayUtil.dpToPx(context, 32f).toInt())
        }
        contentView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dialog?.dismiss()
        }
        return this
    }

    fun setBtn(listener: View.OnClickListener?): NoticeDialog {
        contentView?.findViewById<TextView>(R.id.btn_ok)
            ?.setOnClickListener(object : SafeClickListener() {
                // The caller's listener runs before the dialog closes. With a null listener the
                // button only closes the dialog.
                override fun onSafeClick(v: View) {
                    listener?.onClick(v as TextView)
                    dialog?.dismiss()
                }
            })
        return this
    }

    fun setMessage(msg: CharSequence): NoticeDialog {
        setMessageWithGravity(msg, Gravity.LEFT)
        return this
    }

    fun setMessageWithGravity(msg: CharSequence, gravity: Int): NoticeDialog {
        // An empty message keeps the view visible but with zero height, so it takes no space.
        if (msg.isEmpty()) {
            contentView?.findViewById<TextView>(R.id.txt_msg)?.height = 0
        }
        contentView?.findViewById<TextView>(R.id.txt_msg)?.text = msg
        contentView?.findViewById<TextView>(R.id.txt_msg)?.visibility = View.VISIBLE
        contentView?.findViewById<TextView>(R.id.txt_msg)?.gravity = gravity
        return this
    }

    fun setTitle(title: String): NoticeDialog {
        contentView?.findViewById<TextView>(R.id.txt_title)?.text = title
        contentView?.findViewById<TextView>(R.id.txt_title)?.visibility = View.VISIBLE
        return this
    }


    fun show() {
        dialog?.show()
        // The window attributes are read and changed only after show(), and the width and gravity
        // follow the orientation at that moment.
        val params = dialog?.window?.attributes!!
        params.width = if (ScreenUtils.isPortrait())
            WindowManager.LayoutParams.MATCH_PARENT
        else
            WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params
        dialog?.window?.setGravity(if (ScreenUtils.isPortrait()) {
            Gravity.BOTTOM
        } else {
            Gravity.CENTER
        })
    }

    fun dismiss() {
        // Does nothing if the dialog was never built or is already hidden.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }
}
