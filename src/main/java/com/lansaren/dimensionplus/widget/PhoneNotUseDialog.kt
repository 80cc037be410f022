/*
 * A bottom dialog with a title, two lines of text and up to two buttons. Callers configure it
 * through chained setters, which only store the text and callbacks in fields. onContentViewCreated
 * reads those fields, so the setters need to run before the content view is created. Each button,
 * and the second line of text, runs its stored callback if there is one and then dismisses the
 * dialog. A button with empty text is hidden.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.DigHelper

class PhoneNotUseDialog(context: Context) : RsDialog(context) {

    private var title: String = ""
    private var desc: String = ""
    private var descSub: String = ""
    private var leftText: String = ""
    private var rightText: String = ""
    private var leftCallback: (() -> Unit)? = null
    private var rightCallback: (() -> Unit)? = null
    private var descSubCallback: (() -> Unit)? = null

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun getThemeStyle(): Int = R.style.BottomInDialogStyle

    override fun getLayoutId(): Int = R.layout.layout_dialog_phone_notuse

    fun setTitle(title: String): PhoneNotUseDialog {
        this.title = title
        return this
    }

    fun setDesc(desc: String): PhoneNotUseDialog {
        this.desc = desc
        return this
    }

    /**
     * Stores the second line's text together with the callback that runs when that line is tapped.
     */
    fun setDescSub(descSub: String, block: () -> Unit): PhoneNotUseDialog {
        this.descSub = descSub
        this.descSubCallback = block
        return this
    }

    /**
     * Setting non-empty text here makes the right button visible. Its block runs before the
     * dismiss.
     */
    fun setRightButton(text: String, block: (() -> Unit)): PhoneNotUseDialog {
        this.rightText = text
        this.rightCallback = block
        return this
    }

    override fun onContentViewCreated(view: View) {
        // The exposure is reported every time the content view is created.
        DigHelper.instance.reportStartCaptureDialogExpose()
        val iv = view.findViewById<ImageView>(R.id.iv_close)
        iv.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })

        val btnRight: TextView = view.findViewById(R.id.btn_right)
        // Empty text hides the button. For example, if setRightButton is never called, rightText
        // stays "" and the button is GONE.
        btnRight.visibility = if (rightText.isNotEmpty()) View.VISIBLE else View.GONE
        btnRight.text = rightText
        btnRight.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                rightCallback?.invoke()
                dismiss()
            }
        })

        val btnLeft: TextView = view.findViewById(R.id.btn_left)
        // The left button follows the same rule as the right one, and its callback is null-safe.
        btnLeft.visibility = if (leftText.isNotEmpty()) View.VISIBLE else View.GONE
        btnLeft.text = leftText
        btnLeft.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                leftCallback?.invoke()
                dismiss()
            }
        })

        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_msg).text = desc
        // This line is set even when descSub is empty. A tap on it invokes descSubCallback if one
        // is set and always dismisses the dialog.
        view.findViewById<TextView>(R.id.tv_msg_2).text = descSub
        view.findViewById<TextView>(R.id.tv_msg_2).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                descSubCallback?.invoke()
                dismiss()
            }
        })
    }
}
