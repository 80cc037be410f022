/*
 * A bottom-anchored dialog with a title, body text, a close icon and up to two text buttons,
 * configured through setters that return the dialog so calls chain. The setters only store values;
 * onContentViewCreated copies them into the layout, so they must be called before the content view
 * is created. A button with blank text is hidden; otherwise it gets its selected state, label and
 * a click handler that runs its callback and then calls dismiss2. Touches outside the dialog do
 * not cancel it.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog

class CommonBottomDialogDark(context: Context) : RsDialog(context) {
    private var title = ""
    private var content = ""
    private var button1Text = ""
    private var button2Text = ""
    /**
     * These defaults apply only when setButton1/setButton2 is never called; those setters default
     * selected to false and true.
     */
    private var button1Selected = true
    private var button2Selected = false
    private var button1Callback: ((context: Context) -> Unit)? = null
    private var button2Callback: ((context: Context) -> Unit)? = null

    override fun getThemeStyle(): Int {
        return com.lansaren.android.theme.R.style.BottomInDialogStyle
    }

    override fun getLayoutId(): Int {
        return com.lansaren.android.base.R.layout.base_layout_dialog_common2
    }

    override fun onContentViewCreated(view: View) {
        findView<TextView>(com.lansaren.android.base.R.id.tvTitle).text = title
        findView<TextView>(com.lansaren.android.base.R.id.tvContent).text = content
        // The close icon dismisses without running either callback.
        findRequiredView(com.lansaren.android.base.R.id.ivClose).setOnClickListener { dismiss2() }
        findView<TextView>(com.lansaren.android.base.R.id.btn1).apply {
            // Blank covers empty and whitespace-only text, so a button never given a name stays
            // GONE.
            if (button1Text.isBlank()) {
                visibility = View.GONE
            } else {
                isSelected= button1Selected
                text = button1Text
                setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        (v as TextView).let {
                            // The callback, if one was given, runs before dismiss2; a null
                            // callback still dismisses.
                            button1Callback?.invoke(context)
                            dismiss2()
                        }
                    }
                })
            }
        }
        findView<TextView>(com.lansaren.android.base.R.id.btn2).apply {
            if (button2Text.isBlank()) {
                visibility = View.GONE
            } else {
                isSelected= button2Selected
                text = button2Text
                setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        (v as TextView).let {
                            button2Callback?.invoke(context)
                            dismiss2()
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns this so setters chain, e.g. setTitle(a).setContent(b).
     */
    fun setTitle(title: String): CommonBottomDialogDark {
        this.title = title
        return this
    }

    fun setContent(content: String): CommonBottomDialogDark {
        this.content = content
        return this
    }

    /**
     * A blank name hides this button when the content view is built; selected defaults to false
     * here.
     */
    fun setButton1(name: String, selected: Boolean = false, callback: ((context: Context) -> Unit)? = null): CommonBottomDialogDark {
        button1Text = name
        button1Selected = selected
        button1Callback = callback
        return this
    }

    /**
     * Selected defaults to true here, so the second button shows selected unless told otherwise.
     */
    fun setButton2(name: String, selected: Boolean = true, callback: ((context: Context) -> Unit)? = null): CommonBottomDialogDark {
        button2Text = name
        button2Selected = selected
        button2Callback = callback
        return this
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

}
