/*
 * Shows a right-aligned help dialog with a full-screen window, a title, a message and left and
 * right buttons that report to a Callback. Back presses and outside touches do not close it, so it
 * is closed only by the close icon or one of the two buttons. onContentViewCreated reads all four
 * lateinit strings, so each must be assigned before the content view is built. Reading one that is
 * still unset throws UninitializedPropertyAccessException.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.lansaren.android.base.R
import com.lansaren.android.utils.SafeClickListener

class CommonHelpDialog protected constructor(context: Context) : RsDialog(context) {
    interface Callback {
        fun onLeftClick()
        fun onRightClick()
    }

    /**
     * Nothing in this class assigns these four lateinit strings, and onContentViewCreated needs
     * every one of them.
     */
    private lateinit var desStr: String
    private lateinit var rightStr: String
    private lateinit var leftStr: String
    private lateinit var titleStr: String
    /**
     * This is optional: when it is null, both buttons still dismiss the dialog but report nothing.
     */
    private var callback: Callback? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_help
    }

    override fun onContentViewCreated(view: View) {
        findView<View>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }
        })
        val txt_title = findViewById<TextView>(R.id.txt_title)
        txt_title.text = titleStr
        val txt_msg = findViewById<TextView>(R.id.txt_msg)
        txt_msg.text = desStr
        val btn_left = findViewById<TextView>(R.id.btn_left)
        btn_left.text = leftStr
        findView<View>(R.id.btn_left).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (callback != null) {
                    callback!!.onLeftClick()
                }
                // dismiss2 runs after the callback and whether or not a callback is set.
                dismiss2()
            }
        })
        val btn_right = findViewById<TextView>(R.id.btn_right)
        btn_right.text = rightStr
        findView<View>(R.id.btn_right).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (callback != null) {
                    callback!!.onRightClick()
                }
                dismiss2()
            }
        })
    }


    override fun getGravity(): Int {
        return Gravity.RIGHT
    }

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // FLAG_FULLSCREEN is set both as the value and as the mask, so the dialog window hides the
        // status bar.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

    }

    /**
     * Together with isCancelable, this makes the close icon and the buttons the only ways out.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }

}
