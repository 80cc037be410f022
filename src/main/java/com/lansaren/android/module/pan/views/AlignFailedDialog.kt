/*
 * Shows a centered, fullscreen-styled dialog after an alignment failure, offering close, delete
 * and manual align. Back presses and outside touches cannot cancel it. Chainable setters store the
 * callback, exception and countdown before the dialog is shown. onContentViewCreated wires each
 * button; the delete and manual-align buttons notify the callback and then dismiss.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.lansaren.android.model.RsException
import com.lansaren.android.module.pan.R
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog

class AlignFailedDialog(context: Context) : RsDialog(context) {

    @JvmField
    var callback: Callback? = null

    @JvmField
    var exception: RsException? = null

    @JvmField
    var countdownSeconds: Int = 5

    /**
     * Each setter returns this so that calls can be chained.
     */
    fun setCallback(callback: Callback): AlignFailedDialog {
        this.callback = callback
        return this
    }

    fun setException(rsException: RsException): AlignFailedDialog {
        this.exception = rsException
        return this
    }

    fun setCountdownSeconds(countdownSeconds: Int): AlignFailedDialog {
        this.countdownSeconds = countdownSeconds
        return this
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_dialog_align_failed
    }

    override fun onContentViewCreated(view: View) {
        // Close only dismisses the dialog and reports nothing to the callback.
        findRequiredView(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })
        // The callback runs before dismiss, and it is skipped silently if none was set.
        findRequiredView(R.id.tv_delete).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                callback?.onDelete()
                dismiss()
            }
        })

        findRequiredView(R.id.tv_manualAlign).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                callback?.onManualAlign()
                dismiss()
            }
        })
    }

    interface Callback {
        fun onDelete()
        fun onManualAlign()
    }

    /**
     * The flags make the window fullscreen and let its content lay out under the system bars with
     * stable insets.
     */
    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // 全面屏幕适配
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * Together with isCancelable, this makes the buttons the only way to close the dialog.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }
}
