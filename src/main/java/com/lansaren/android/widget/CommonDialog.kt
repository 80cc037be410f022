/*
 * Builds a centered dialog with a title, a body text, a close icon and up to two buttons, using
 * the same layout and view ids as the bottom variant. Chained setters store values in private
 * fields that onContentViewCreated applies once. The second button's label, selected state and
 * callback are read back through the public getters. Any button click runs its callback, if there
 * is one, and then dismiss2, while the close icon only dismisses.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.utils.SafeClickListener

open class CommonDialog(context: Context) : RsDialog(context) {
    private var onBtn1Click: (() -> Unit)? = null
    private var onBtn2Click: (() -> Unit)? = null

    private var btn2Selected = false
    private var title: String = ""
    private var content: String = ""
    private var btn1Selected = true
    private var btn1Text: String = ""
    private var btn2Text: String = ""

    fun setBtn2(name: String, selected: Boolean = true, onClick: (() -> Unit)? = null): CommonDialog {
        btn2Text = name
        btn2Selected = selected
        onBtn2Click = onClick
        return this
    }

    /**
     * Both setters default selected to true here, so two buttons set without the flag both appear
     * selected.
     */
    fun setBtn1(name: String, selected: Boolean = true, onClick: (() -> Unit)? = null): CommonDialog {
        btn1Text = name
        btn1Selected = selected
        onBtn1Click = onClick
        return this
    }

    fun setContent(content: String): CommonDialog {
        this.content = content
        return this
    }

    /**
     * Gives public read access to the second button's stored configuration. The values are
     * whatever setBtn2 last stored, or an empty string, false and null before it is called.
     */
    fun getBtn2Text(): String {
        return btn2Text
    }

    fun isBtn2Selected(): Boolean {
        return btn2Selected
    }

    fun getOnBtn2Click(): (() -> Unit)? {
        return onBtn2Click
    }

    fun setTitle(title: String): CommonDialog {
        this.title = title
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_common
    }

    override fun onContentViewCreated(view: View) {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        findView<View>(R.id.ivClose).setOnClickListener { dismiss2() }

        findViewById<TextView>(R.id.btn1).let {
            // A blank label, including the initial empty one, hides the button and attaches no
            // listener.
            if (btn1Text.isBlank()) {
                it.visibility = View.GONE
            } else {
                it.isSelected = btn1Selected
                it.text = btn1Text
                it.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        onBtn1Click?.invoke()
                        dismiss2()
                    }
                })
            }
        }

        findViewById<TextView>(R.id.btn2).let {
            if (getBtn2Text().isBlank()) {
                it.visibility = View.GONE
            } else {
                it.isSelected = isBtn2Selected()
                it.text = getBtn2Text()
                it.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        getOnBtn2Click()?.invoke()
                        dismiss2()
                    }
                })
            }
        }
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }
}
