/*
 * Shows a bottom-anchored dialog with three clear-cache choices and a cancel view. Each choice
 * runs its optional caller-supplied callback and then calls dismiss2. Callers configure it through
 * the chainable setters. The click listeners read the callback fields when tapped, not when the
 * views are built, so a setter still takes effect after the dialog is shown.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class CleanCacheDialog(context: Context) : RsDialog(context) {
    private var clearOneMonthCallback: (() -> Unit)? = null
    private var clearThreeMonthCallback: (() -> Unit)? = null
    private var clearAllCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.layout_dialog_clear_cache
    /**
     * If a callback was never set, the safe call skips it and the tap still dismisses the dialog.
     */
    override fun onContentViewCreated(view: View) {
        findViewById<TextView>(R.id.tv_clear_one_month).setOnClickListener {
            clearOneMonthCallback?.invoke()
            dismiss2()
        }
        findViewById<TextView>(R.id.tv_clear_three_month).setOnClickListener {
            clearThreeMonthCallback?.invoke()
            dismiss2()
        }
        findViewById<TextView>(R.id.tv_clear_all).setOnClickListener {
            clearAllCallback?.invoke()
            dismiss2()
        }
        // This id comes from com.calroto.android.R, not this module's R, so the layout must use that
        // library's id for the cancel view.
        findViewById<TextView>(com.calroto.android.R.id.tv_cancel).setOnClickListener {
            cancelCallback?.invoke()
            dismiss2()
        }
    }

    /**
     * Returns this so the setters can be chained; calling a setter twice keeps only the last
     * callback.
     */
    fun setClearOneMonthCallback(callBack:() -> Unit): CleanCacheDialog {
        clearOneMonthCallback = callBack
        return this
    }

    fun setClearThreeMonthCallback(callBack:() -> Unit): CleanCacheDialog {
        clearThreeMonthCallback = callBack
        return this
    }

    fun setClearAllCallback(callBack:() -> Unit): CleanCacheDialog {
        clearAllCallback = callBack
        return this
    }

    fun setCancelCallback(callBack:() -> Unit): CleanCacheDialog {
        cancelCallback = callBack
        return this
    }

    override fun getThemeStyle(): Int = R.style.BottomInDialogStyle

    override fun getGravity(): Int = Gravity.BOTTOM
    override fun getDimAmount(): Float = 0.8f

    /**
     * Returns true for cancelling on an outside touch. cancelCallback is private and is invoked
     * only from the cancel view's click listener, so such a cancel does not run it.
     */
    override fun isCanceledOnTouchOutside(): Boolean = true

}
