/*
 * Wraps an Android Dialog in a chained builder for an alert with an optional title, an optional
 * message and up to two buttons. create must run first, because it inflates view_alertdialog and
 * builds the dialog. Every setter reads contentView, so setters called before create, or after
 * create returned early on a null context, change nothing. showDialog shows the divider when both
 * buttons are visible and then displays the dialog.
 */
package com.lansaren.dimensionplus.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lansaren.android.dpToPxInt
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R

class IosAlertDialog(private val context: Context?) {
    var dialog: Dialog? = null
    private var contentView: View? = null

    fun create(): IosAlertDialog {
        // A null context returns here before inflating, leaving contentView and dialog null, so
        // every later call, showDialog included, does nothing.
        val inflater = LayoutInflater.from(context ?: return this)
        contentView = inflater.inflate(R.layout.view_alertdialog, null)
        context?.let {
            dialog = Dialog(it, R.style.AlertDialogStyle)
        }
        contentView?.let { dialog?.setContentView(it) }

        // Fixes the card width at 290 dp and lets its height wrap the content.
        contentView?.findViewById<CardView>(R.id.lLayout_bg)
                ?.layoutParams = FrameLayout.LayoutParams(290.dpToPxInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        return this
    }

    fun setTitle(title: String): IosAlertDialog {
        contentView?.findViewById<TextView>(R.id.txt_title)?.text = title
        contentView?.findViewById<TextView>(R.id.txt_title)?.visibility = View.VISIBLE

        return this
    }

    /**
     * setMessage(msg: CharSequence): 设置消息内容,默认居中显示.
     */
    fun setMessage(msg: CharSequence): IosAlertDialog {
        setMessageWithGravity(msg, Gravity.CENTER)
        return this
    }

    /**
     * setMessageWithGravity(msg: CharSequence, gravity: Int): 设置消息内容及其对齐方式
     */
    fun setMessageWithGravity(msg: CharSequence, gravity: Int): IosAlertDialog {

        contentView?.findViewById<TextView>(R.id.txt_msg)?.text = msg
        contentView?.findViewById<TextView>(R.id.txt_msg)?.visibility = View.VISIBLE
        contentView?.findViewById<TextView>(R.id.txt_msg)?.gravity = gravity

        return this
    }

    fun setLeftButton(text: String, listener: View.OnClickListener?): IosAlertDialog {
        setUpButton(contentView?.findViewById<Button>(R.id.btn_left), text, listener)
        return this
    }

    fun setRightButton(text: String, listener: View.OnClickListener?): IosAlertDialog {
        setUpButton(contentView?.findViewById<Button>(R.id.btn_right), text, listener)
        return this
    }

    /**
     * An empty or null label hides the button; any other label shows it. Every click runs the
     * listener and then closes the dialog.
     */
    private fun setUpButton(button: Button?, s: String?, listener: View.OnClickListener?) {
        button?.text = s
        button?.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
        button?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The listener runs before dismiss, so it still sees the dialog showing; the cast
                // holds because the click comes from the Button itself.
                listener?.onClick(v as Button)
                dialog?.dismiss()
            }
        })
    }

    fun showDialog() {
        val btnRight = contentView?.findViewById<Button>(R.id.btn_right)
        // The divider is only made visible when both buttons are showing and is never hidden here,
        // so configure the buttons before calling this.
        if (btnRight?.visibility == View.VISIBLE) {
            val btnLeft = contentView?.findViewById<Button>(R.id.btn_left)
            if (btnLeft?.visibility == View.VISIBLE) {
                contentView?.findViewById<View>(R.id.view_divider)?.visibility = View.VISIBLE
            }
        }
        dialog?.show()
    }
}
