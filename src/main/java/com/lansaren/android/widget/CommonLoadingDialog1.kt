/*
 * Shows a loading dialog with the same layout, dimming and window flags as CommonLoadingDialog,
 * but without progress or live text updates. The description is copied into the view only once,
 * when the content view is built. Outside touches never close it, and back-cancel follows
 * setCancelable.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.lansaren.android.base.R

@Deprecated("")
class CommonLoadingDialog1(context: Context) : RsDialog(context) {

    private var desc: String = ""
    /**
     * Defaults to false, so the dialog is not cancelable until setCancelable(true) is called.
     */
    private var cancelable = false

    fun setDesc(desc: String): CommonLoadingDialog1 {
        this.desc = desc
        return this
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    override fun isCancelable(): Boolean {
        return cancelable
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_common_loading
    }

    override fun getDimAmount(): Float {
        return 0F
    }

    /**
     * This is the only place desc reaches the screen, so calling setDesc after this point does not
     * change the visible text.
     */
    override fun onContentViewCreated(view: View) {

        findViewById<TextView>(R.id.tv_desc).apply {
            visibility = View.VISIBLE
            text = desc
        }
    }

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // This overwrites any existing system UI flags rather than adding to them.
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }
}
