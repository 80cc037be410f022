/*
 * Builds a bottom-anchored dialog with a title, a body text, a close icon and up to two buttons on
 * the shared common layout. Callers chain setTitle, setContent, setBtn1 and setBtn2 to fill
 * private fields. onContentViewCreated later copies those fields into the views, so the setters
 * only take effect if they are called before the content view is created. Each button click runs
 * its optional callback first and then dismiss2, so the callback runs while the dialog is still
 * showing.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.utils.SafeClickListener

open class CommonBottomDialog(context: Context) : RsDialog(context) {
    private var onBtn1Click: (() -> Unit)? = null
    private var onBtn2Click: (() -> Unit)? = null

    private var btn2Selected = false
    private var title: String = ""
    private var content: String = ""
    private var btn1Selected = true
    private var btn1Text: String = ""
    private var btn2Text: String = ""

    override fun getThemeStyle() = R.style.BottomInDialogStyle

    /**
     * Unlike setBtn2, the selected flag defaults to false here, so setBtn1("Cancel") and
     * setBtn2("OK") give one unselected and one selected button. The flag is applied to the view's
     * isSelected state.
     */
    fun setBtn1(name: String, selected: Boolean = false, onClick: (() -> Unit)? = null): CommonBottomDialog {
        btn1Text = name
        btn1Selected = selected
        onBtn1Click = onClick
        return this
    }

    fun setBtn2(name: String, selected: Boolean = true, onClick: (() -> Unit)? = null): CommonBottomDialog {
        btn2Text = name
        btn2Selected = selected
        onBtn2Click = onClick
        return this
    }

    fun setContent(content: String): CommonBottomDialog {
        this.content = content
        return this
    }

    fun setTitle(title: String): CommonBottomDialog {
        this.title = title
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_common
    }

    override fun onContentViewCreated(view: View) {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        // The close icon dismisses without running either button callback.
        findView<View>(R.id.ivClose).setOnClickListener { dismiss2() }


        findViewById<TextView>(R.id.btn1).let {
            // isBlank also hides whitespace-only labels: setBtn1(" ") leaves btn1 GONE with no
            // click listener. Never calling setBtn1 does the same, because btn1Text starts empty.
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
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }
}
