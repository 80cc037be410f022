/*
 * Builds a centered dialog with a title, a body text, a close icon and up to three buttons on its
 * own three-button layout. Chained setters fill private fields, which onContentViewCreated reads
 * once to set texts, selected states and click listeners. Because of that, configuration must
 * happen before the content view is created. Each shown button runs its callback and then
 * dismiss2, the close icon dismisses without a callback, and touching outside never cancels.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.utils.SafeClickListener

class CommonThreeButtonDialog(context: Context) : RsDialog(context) {
    private var onBtn1Click: (() -> Unit)? = null
    private var onBtn2Click: (() -> Unit)? = null
    private var onBtn3Click: (() -> Unit)? = null

    private var btn2Selected = false
    private var btn3Selected = false
    private var title: String = ""
    private var content: String = ""
    private var btn1Selected = true
    private var btn1Text: String = ""
    private var btn2Text: String = ""
    private var btn3Text: String = ""

    /**
     * selected defaults to false for both setters, so buttons appear unselected unless the caller
     * passes true.
     */
    fun setBtn1(name: String, selected: Boolean = false, onClick: (() -> Unit)? = null): CommonThreeButtonDialog {
        btn1Text = name
        btn1Selected = selected
        onBtn1Click = onClick
        return this
    }

    fun setBtn2(name: String, selected: Boolean = false, onClick: (() -> Unit)? = null): CommonThreeButtonDialog {
        btn2Text = name
        btn2Selected = selected
        onBtn2Click = onClick
        return this
    }

    fun setContent(content: String): CommonThreeButtonDialog {
        this.content = content
        return this
    }

    fun setTitle(title: String): CommonThreeButtonDialog {
        this.title = title
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_common3
    }

    override fun onContentViewCreated(view: View) {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        findView<View>(R.id.ivClose).setOnClickListener { dismiss2() }

        findViewById<TextView>(R.id.btn1).let {
            // A blank or never-set label leaves the button GONE without a listener, so a hidden
            // button cannot trigger its callback.
            if (btn1Text.isBlank()) {
                it.visibility = View.GONE
            } else {
                it.isSelected = btn1Selected
                it.text = btn1Text
                it.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        // The callback runs before dismiss2, so it executes while the dialog is
                        // still showing.
                        onBtn1Click?.invoke()
                        dismiss2()
                    }
                })
            }
        }

        findViewById<TextView>(R.id.btn2).let {
            if (btn2Text.isBlank()) {
                it.visibility = View.GONE
            } else {
                it.isSelected = btn2Selected
                it.text = btn2Text
                it.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        onBtn2Click?.invoke()
                        dismiss2()
                    }
                })
            }
        }

        findViewById<TextView>(R.id.btn3).let {
            if (btn3Text.isBlank()) {
                it.visibility = View.GONE
            } else {
                it.isSelected = btn3Selected
                it.text = btn3Text
                it.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        onBtn3Click?.invoke()
                        dismiss2()
                    }
                })
            }
        }
    }

    /**
     * Outside touches never cancel, so the views in this dialog are the only way to dismiss it by
     * touch. Back-key behaviour comes from RsDialog's isCancelable, which this class does not
     * override.
     */
    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun getGravity(): Int {
        return Gravity.CENTER
    }
}
