/*
 * Shows a centered white dialog with a title, a message, a close icon and up to two text buttons.
 * The chained setters only store values in fields, and onContentViewCreated is the only shown code
 * that reads them into the views, so configure the dialog before its content view is built. A
 * button whose text is blank is hidden and gets no listener. Each visible button runs its optional
 * callback and then closes the dialog through dismiss2.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.utils.SafeClickListener

/**
 * app 内统一使用风格的 [AlertDialog]
 *
 */
open class CommonDialogWhite(context: Context) : RsDialog(context) {

    private var title: String = ""

    private var content: String = ""

    private var btn1Text: String = ""
    /**
     * The field starts as true, but setBtn1's parameter defaults to false, so calling
     * setBtn1("OK") leaves button 1 unselected.
     */
    private var btn1Selected: Boolean = true
    private var btn1Callback: (() -> Unit)? = null

    /**
     * The button 2 fields can be read from outside but are only written through setBtn2.
     */
    var btn2Text: String = ""
        private set
    /**
     * This is the reverse of button 1: the field starts as false, but setBtn2's parameter defaults
     * to true, so calling setBtn2("OK") marks button 2 selected.
     */
    var btn2Selected: Boolean = false
        private set
    var btn2Callback: (() -> Unit)? = null
        private set

    fun setTitle(title: String): CommonDialogWhite {
        this.title = title
        return this
    }

    fun setContent(content: String): CommonDialogWhite {
        this.content = content
        return this
    }

    fun setBtn1(
        name: String,
        btn1Selected: Boolean = false,
        callback: (() -> Unit)? = null
    ): CommonDialogWhite {
        btn1Text = name
        this.btn1Selected = btn1Selected
        btn1Callback = callback
        return this
    }

    fun setBtn2(
        name: String,
        btn2Selected: Boolean = true,
        callback: (() -> Unit)? = null
    ): CommonDialogWhite {
        btn2Text = name
        this.btn2Selected = btn2Selected
        btn2Callback = callback
        return this
    }


    private fun onCloseClicked(view: View) {
        dismiss2()
    }

    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_common_white
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun onContentViewCreated(view: View) {


        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content

        // The close icon only dismisses and runs neither button callback.
        findView<View>(R.id.ivClose).setOnClickListener { onCloseClicked(it) }

        val btn1View = findViewById<TextView>(R.id.btn1)
        // isBlank also treats whitespace-only text such as "  " as missing, which hides the button
        // with GONE so it takes no space.
        if (btn1Text.isBlank()) {
            btn1View.visibility = View.GONE
        } else {
            btn1View.isSelected = btn1Selected
            btn1View.text = btn1Text
            btn1View.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // The callback runs before dismiss2, so it is called while the dialog is still
                    // showing.
                    btn1Callback?.invoke()
                    dismiss2()
                }
            })
        }

        val btn2View = findViewById<TextView>(R.id.btn2)
        if (btn2Text.isBlank()) {
            btn2View.visibility = View.GONE
        } else {
            btn2View.isSelected = btn2Selected
            btn2View.text = btn2Text
            btn2View.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    btn2Callback?.invoke()
                    dismiss2()
                }
            })
        }
    }
}
