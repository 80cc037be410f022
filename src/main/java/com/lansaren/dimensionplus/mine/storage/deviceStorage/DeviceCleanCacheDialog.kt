/*
 * Bottom-anchored dialog that offers three cache-clearing choices and a cancel button. Callers
 * register actions through the chainable setters at any time before a click. Each button runs its
 * callback, if one is set, and then dismisses through dismiss2, so every choice closes the dialog.
 */
package com.lansaren.dimensionplus.mine.storage.deviceStorage

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class DeviceCleanCacheDialog(context: Context) : RsDialog(context) {
    /**
     * The buttons are looked up with safe calls, so a layout that lacks one of these ids simply
     * leaves that choice unwired.
     */
    override fun onContentViewCreated(contentView: View) {
        findViewById<TextView>(R.id.tv_clear_one_month)?.setOnClickListener { onClearOneMonthClicked(it) }
        findViewById<TextView>(R.id.tv_clear_three_month)?.setOnClickListener { onClearThreeMonthClicked(it) }
        findViewById<TextView>(R.id.tv_clear_all)?.setOnClickListener { onClearAllClicked(it) }
        findViewById<TextView>(com.calroto.android.R.id.tv_cancel)?.setOnClickListener { onCancelClicked(it) }
    }

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun isCanceledOnTouchOutside(): Boolean = true
    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_device_clear_cache
    }

    /**
     * Each callback is optional; when one is null, its button only dismisses the dialog.
     */
    private var clearOneMonthCallback: (() -> Unit)? = null
    private var clearThreeMonthCallback: (() -> Unit)? = null
    private var clearAllCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null

    @Suppress("UNUSED_PARAMETER")
    private fun onClearOneMonthClicked(view: View) {
        // The callback runs before dismissal, so it executes while the dialog is still showing.
        clearOneMonthCallback?.invoke()
        dismiss2()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onClearThreeMonthClicked(view: View) {
        clearThreeMonthCallback?.invoke()
        dismiss2()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onClearAllClicked(view: View) {
        clearAllCallback?.invoke()
        dismiss2()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCancelClicked(view: View) {
        cancelCallback?.invoke()
        dismiss2()
    }

    /**
     * Sets the clear all callback
     * @param callBack Clear the callback for all cached data
     */
    fun setClearAllCallback(callBack: () -> Unit): DeviceCleanCacheDialog {
        // Returns this so that setters can be chained in one expression. A later call replaces the
        // earlier callback.
        clearAllCallback = callBack
        return this
    }

    /**
     *  Set the clear all cache callback for one month
     *  @param callBack Clean cached data for a month
     */
    fun setClearOneMonthCallback(callBack: () -> Unit): DeviceCleanCacheDialog {
        clearOneMonthCallback = callBack
        return this
    }

    /**
     *  Set clear all cache three months callback
     *  @param callBack clear three months cached data
     */
    fun setClearThreeMonthCallback(callBack: () -> Unit): DeviceCleanCacheDialog {
        clearThreeMonthCallback = callBack
        return this
    }
}
