/*
 * Shows a loading dialog that uses its own layout, no dimming and a full-screen window. Because
 * nothing in the class sets cancelable to true, back presses and outside touches never close it.
 * Text given to setDesc appears when the content view is built. setDescAndShow also updates the
 * view at once when it already exists.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.lansaren.android.base.R

/**
 * The common loading dialog.
 */
class CommonLoadingDialog2(context: Context) : RsDialog(context) {

    private var desc: String = ""
    /**
     * No member of this class changes this value, so isCancelable always returns false.
     */
    private var cancelable = false

    fun setDesc(desc: String): CommonLoadingDialog2 {
        this.desc = desc
        return this
    }

    /**
     * Before the content view exists the lookup returns null, so the call only stores the text and
     * onContentViewCreated applies it later.
     */
    fun setDescAndShow(desc: String): CommonLoadingDialog2 {
        this.desc = desc
        findViewByIdOrNull<TextView>(R.id.tv_desc)?.apply {
            visibility = View.VISIBLE
            text = desc
        }
        return this
    }

    override fun isCancelable(): Boolean {
        return cancelable
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_common_loading_2
    }

    override fun getDimAmount(): Float {
        return 0F
    }

    override fun onContentViewCreated(view: View) {

        findViewById<TextView>(R.id.tv_desc).apply {
            visibility = View.VISIBLE
            text = desc
        }
    }

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // These layout flags let the content extend into the status bar area hidden by
        // FLAG_FULLSCREEN, without its layout shifting as the bars change.
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
