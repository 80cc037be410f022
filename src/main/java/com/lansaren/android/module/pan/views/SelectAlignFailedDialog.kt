/*
 * Shows a centered, fullscreen-styled dialog that cannot be cancelled and offers close, delete,
 * manual align and select actions, plus a "know more" link. Chainable setters store the callback,
 * the close-button flag, the link text and its action before the dialog is shown. When the content
 * view is built, the callback first gets onShow and then each button is wired. Every action button
 * notifies the callback and then dismisses; the link runs its own action and leaves the dialog
 * open. The link is shown only when a global help string is present.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.RsException
import com.lansaren.android.module.pan.R
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog

class SelectAlignFailedDialog(context: Context) : RsDialog(context) {
    /**
     * Set together with descriptionSub by setDescription, and run by taps on the know-more link.
     */
    private var knowMoreAction: (() -> Unit)? = null

    @JvmField
    var callback: Callback? = null

    @JvmField
    var exception: RsException? = null

    @JvmField
    var countdownSeconds: Int = 5

    /**
     * Affects only the visibility of the close icon; the icon still reports onClose when it is
     * visible.
     */
    @JvmField
    var showClose: Boolean = true

    fun setCallback(callback: Callback): SelectAlignFailedDialog {
        this.callback = callback
        return this
    }

    fun setShowClose(show: Boolean): SelectAlignFailedDialog {
        this.showClose = show
        return this
    }

    private var descriptionSub: String = ""
    fun setDescription(
        descSub: String,
        block: () -> Unit
    ): SelectAlignFailedDialog {
        this.descriptionSub = descSub
        this.knowMoreAction = block
        return this
    }

    /**
     * Read once when the dialog object is constructed; if it is null or empty, the know-more link
     * is hidden.
     */
    val helpText = CaptureGlobal.getStringValue("pantilesdk_automatic_splicing_help")

    fun setException(rsException: RsException): SelectAlignFailedDialog {
        this.exception = rsException
        return this
    }

    fun setCountdownSeconds(countdownSeconds: Int): SelectAlignFailedDialog {
        this.countdownSeconds = countdownSeconds
        return this
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_dialog_select_align
    }

    override fun onContentViewCreated(view: View) {
        // Fires as soon as the content view is built, before any button is wired.
        callback?.onShow()
        findRequiredView(R.id.iv_close).apply {
            visibility = if (showClose) View.VISIBLE else View.GONE
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // Closing also notifies the callback through onClose before dismissing.
                    callback?.onClose()
                    dismiss()
                }
            })
        }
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

        findRequiredView(R.id.tv_select).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                callback?.onSelect()
                dismiss()
            }
        })
        findRequiredView(R.id.tv_know_more).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Does not dismiss, so the dialog stays open after the action runs.
                knowMoreAction?.invoke()
            }
        })

        // Stays empty if setDescription was never called.
        view.findViewById<TextView>(R.id.tv_know_more).text = descriptionSub

        // Visibility depends only on helpText, not on whether a description or action was set.
        findRequiredView(R.id.tv_know_more)?.visibility = if (helpText.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    interface Callback {
        fun onShow()
        fun onClose()
        fun onDelete()
        fun onManualAlign()
        fun onSelect()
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
     * Together with isCancelable, this makes the dialog's own buttons the only way to close it.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }
}
