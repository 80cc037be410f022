/*
 * Loading dialog that cannot be cancelled, has no background dim and uses a light status bar, with
 * an optional description line. setDescription stores text that onContentViewCreated applies, and
 * updateDescription changes the text directly afterwards. On both paths an empty string hides the
 * text view.
 */
package com.lansaren.android.module.poincare.dialog

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.lansaren.android.module.poincare.R
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.widget.RsDialog

internal class PoincareLoadingDialog(context: Context) : RsDialog(context) {
    private var description = ""
    /**
     * Nothing reassigns this, so isCancelable always returns false.
     */
    private var cancelable = false
    /**
     * Only stores the text; the view picks it up in onContentViewCreated, and the call returns
     * this for chaining.
     */
    fun setDescription(desc: String): PoincareLoadingDialog {
        this.description = desc
        return this
    }

    override fun isCancelable(): Boolean = cancelable

    fun updateDescription(desc: String) {
        findRequiredViewOf<TextView>(R.id.tv_desc).apply {
            setVisibleOrGoneByFlag(desc.isNotEmpty())
            text = desc
        }
    }

    override fun getDimAmount(): Float = 0F

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun getLayoutId(): Int = R.layout.poincare_layout_dialog

    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR requests dark status bar icons; View.VISIBLE is 0, so
        // or-ing it in adds no flag.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.VISIBLE
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    override fun onContentViewCreated(view: View) {
        findRequiredViewOf<TextView>(R.id.tv_desc).apply {
            setVisibleOrGoneByFlag(description.isNotEmpty())
            text = description
        }
    }
}
