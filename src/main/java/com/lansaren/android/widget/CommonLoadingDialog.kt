/*
 * Shows an undimmed loading dialog with one line of description text. Outside touches do not close
 * it, and back-cancel follows setCancelable, which defaults to off. setDesc stores the text, and
 * onContentViewCreated puts it on screen when the layout is built. showDesc writes straight to the
 * view and does not store the text. setProgress adds a percentage to the stored desc, and it does
 * nothing before the content view exists.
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
class CommonLoadingDialog(context: Context) : RsDialog(context) {

    private var desc: String = ""
    private var descVisible = true
    private var cancelable = false


    fun setDesc(desc: String): CommonLoadingDialog {
        this.desc = desc
        return this
    }

    /**
     * Shows the desc set last with the progress as a percentage of max, e.g. "desc 30%"; before the
     * content view exists it shows nothing.
     */
    fun setProgress(max: Int, progress: Int) {
        // The multiply is done in Long so that a large progress such as 30,000,000 × 100 does not
        // overflow Int. With max 200 and progress 50 the result is 5000 / 200 = 25. A max of 0 or
        // less gives 0, and the value is not clamped, so 300 of 200 shows 150%.
        val percent = if (max > 0) (progress.toLong() * 100 / max).toInt() else 0
        if (hasContentView()) {
            // This uses the desc field, so text passed earlier to showDesc is replaced by the
            // stored one.
            showDesc("$desc $percent%")
        }
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    /**
     * This needs the content view to exist, because it uses findViewById and not the null-tolerant
     * lookup.
     */
    fun showDesc(desc: String) {
        findViewById<TextView>(R.id.tv_desc).apply {
            visibility = View.VISIBLE
            text = desc
        }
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
    override fun onContentViewCreated(view: View) {

        findViewById<TextView>(R.id.tv_desc).apply {
            visibility = View.VISIBLE
            text = desc
        }
    }

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // Assigning the flags replaces every earlier system UI flag with just the light-status-bar
        // flag.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }
}
