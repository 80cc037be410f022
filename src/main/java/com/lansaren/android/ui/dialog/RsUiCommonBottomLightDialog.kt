/*
 * Builds a bottom-anchored light dialog with a title, a description, an optional tip line, cancel
 * and confirm buttons and a close icon. The with* builder calls store texts, flags and callbacks
 * in fields. onContentViewCreated copies those fields into the views once, so later field changes
 * do not reach the screen, except through updateConfirmText. Clicks and observed LiveData values
 * pass through private companion functions, which call back into the dialog's callbacks or into
 * setLoading, dismiss or setCancelable. The inflated root is kept in rootView so that setLoading
 * can find the spinner image later.
 */
package com.lansaren.android.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsDialogComponent

/**
 * Each with* method returns this so calls can be chained, and they need to run before the content
 * view is created, since that is when the fields are read.
 */
open class RsUiCommonBottomLightDialog(context: Context) : RsDialogComponent(context) {
    var title = ""
    var desc = ""
    var descTip = ""
    var cancelText = ""
    var confirmText = ""
    var onConfirmClick: ((RsUiCommonBottomLightDialog) -> Unit)? = null
    /**
     * Has three states: null leaves the confirm area's visibility to the confirmText emptiness
     * check, while true or false, set by withConfirmButtonVisible, overrides that check.
     */
    private var confirmVisible: Boolean? = null

    var onCloseClick: ((RsUiCommonBottomLightDialog) -> Unit)? = null
    private var closeVisible = false

    var onCancelClick: ((RsUiCommonBottomLightDialog) -> Unit)? = null
    /**
     * Returned by isCanceledOnTouchOutside, so a touch outside does not close the dialog unless
     * withCancelable(true) was called.
     */
    private var cancelable: Boolean = false

    /**
     * Null until onContentViewCreated runs, and while it is null setLoading does nothing.
     */
    private var rootView: View? = null

    private var cancelEnabledLiveData: LiveData<Boolean>? = null

    /**
     * Once the content view exists it is observed with this dialog as lifecycle owner; true shows
     * and spins iv_loading, and false hides it.
     */
    var loadingLiveData: LiveData<Boolean>? = null

    /**
     * A false value dismisses the dialog; true values are ignored.
     */
    var dismissLiveData: LiveData<Boolean>? = null

    /**
     * Each value is forwarded to setCancelable on the base component's inner dialog, if there is
     * one.
     */
    var cancelableLiveData: LiveData<Boolean>? = null

    override fun getBackgroundColorRes(): Int {
        return R.color.sys_color_layer_pri_light
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.rs_layout_dialog_common_light
    }

    /**
     * Order matters here: texts and listeners are set first, then the emptiness checks decide
     * visibility, and confirmVisible runs last so its explicit value wins; for example confirmText
     * "" with confirmVisible true leaves an empty but visible confirm area.
     */
    override fun onContentViewCreated(view: View) {
        rootView = view

        view.findViewById<TextView>(R.id.tv_title)
            .text = title
        view.findViewById<TextView>(R.id.tv_desc)
            .text = desc
        view.findViewById<TextView>(R.id.tv_desc_tip)
            .text = descTip
        view.findViewById<TextView>(R.id.tv_cancle)
            .text = cancelText
        view.findViewById<TextView>(R.id.tv_confirm)
            .text = confirmText

        // The clicked view is passed along so that onCancelClicked can skip the callback while the
        // button is disabled.
        view.findViewById<TextView>(R.id.tv_cancle)
            .setOnClickListener { onCancelClicked(this, it) }
        view.findViewById<ConstraintLayout>(R.id.layout_confirm)
            .setOnClickListener { onConfirmClicked(this, it) }

        view.findViewById<ImageView>(R.id.iv_close)
            .apply {
                visibility = if (closeVisible) View.VISIBLE else View.GONE
                setOnClickListener {
                    onCloseClicked(this@RsUiCommonBottomLightDialog, it)
                }
            }

        view.findViewById<TextView>(R.id.tv_cancle)
            .visibility = if (cancelText.isEmpty()) View.GONE else View.VISIBLE

        view.findViewById<ConstraintLayout>(R.id.layout_confirm)
            .visibility = if (confirmText.isEmpty()) View.GONE else View.VISIBLE

        view.findViewById<TextView>(R.id.tv_desc_tip)
            .apply {
                // isBlank, unlike the isEmpty checks used for the buttons, also hides a tip made
                // only of spaces such as "  ".
                visibility = if (descTip.isBlank()) View.GONE else View.VISIBLE
            }

        confirmVisible?.let {
            view.findViewById<ConstraintLayout>(R.id.layout_confirm)
                .visibility = if (it) View.VISIBLE else View.GONE
        }

        // Observers are registered with this dialog as lifecycle owner, so a value the LiveData
        // already holds is delivered once the owner becomes active.
        cancelEnabledLiveData?.observe(this@RsUiCommonBottomLightDialog) { updateCancelButton(view, it) }
        loadingLiveData?.observe(this@RsUiCommonBottomLightDialog) { onLoadingChanged(this, it) }
        dismissLiveData?.observe(this@RsUiCommonBottomLightDialog) { onDismissRequested(this, it) }
        cancelableLiveData?.observe(this@RsUiCommonBottomLightDialog) { onCancelableChanged(this, it) }
    }

    fun withTitle(setTitle: String): RsUiCommonBottomLightDialog {
        title = setTitle
        return this
    }

    fun withDesc(setDesc: String): RsUiCommonBottomLightDialog {
        desc = setDesc
        return this
    }

    fun withCancelButton(
        setCancelText: String,
        cancelCallback: ((RsUiCommonBottomLightDialog) -> Unit)?
    ): RsUiCommonBottomLightDialog {
        cancelText = setCancelText
        onCancelClick = cancelCallback
        return this
    }

    fun withConfirmButton(
        setConfirmText: String,
        confirmCallback: ((RsUiCommonBottomLightDialog) -> Unit)?
    ): RsUiCommonBottomLightDialog {
        confirmText = setConfirmText
        onConfirmClick = confirmCallback
        return this
    }

    fun withConfirmButtonVisible(
        setConfirmText: String,
        confirmVisible: Boolean,
        confirmCallback: ((RsUiCommonBottomLightDialog) -> Unit)?
    ): RsUiCommonBottomLightDialog {
        this.confirmVisible = confirmVisible
        confirmText = setConfirmText
        onConfirmClick = confirmCallback
        return this
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return this.cancelable
    }

    fun withCancelable(setCancelable: Boolean): RsUiCommonBottomLightDialog {
        this.cancelable = setCancelable
        return this
    }

    /**
     * Writes both the field and the shown text through contentView, whereas the with* setters
     * change only the field, which is read once at view creation.
     */
    fun updateConfirmText(confirmText: String) {
        this.confirmText = confirmText
        contentView.findViewById<TextView>(R.id.tv_confirm).text = this.confirmText
    }

    fun withCloseButton(
        setCloseVisible: Boolean,
        callback: ((RsUiCommonBottomLightDialog) -> Unit)?
    ): RsUiCommonBottomLightDialog {
        closeVisible = setCloseVisible
        onCloseClick = callback
        return this
    }

    fun withLoading(liveData: LiveData<Boolean>?): RsUiCommonBottomLightDialog {
        loadingLiveData = liveData
        return this
    }

    /**
     * Clearing the old animation before starting a new one makes a repeated true restart the spin
     * from 0 degrees.
     */
    fun setLoading(isLoading: Boolean) {
        rootView?.apply {
            if (isLoading) {
                findViewById<ImageView>(R.id.iv_loading).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_loading).clearAnimation()

                // Turns a full circle about the image centre (0.5 of its own width and height),
                // taking 1000 ms per turn and repeating endlessly at constant speed.
                val animation = RotateAnimation(
                    0f,
                    360f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                animation.duration = 1000L
                animation.repeatCount = Animation.INFINITE
                animation.interpolator = LinearInterpolator()
                findViewById<ImageView>(R.id.iv_loading).startAnimation(animation)
            } else {
                findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_loading).clearAnimation()
            }
        }
    }

    override fun destroy() {
        // Stops the endless rotation and hides the spinner before the base teardown.
        setLoading(false)
        super.destroy()
    }

    override fun getGravity(): Int = Gravity.BOTTOM

    companion object {
        private fun onCancelClicked(dialog: RsUiCommonBottomLightDialog, v: View) {
            // A cancel button disabled by updateCancelButton swallows clicks; the confirm and
            // close handlers have no such check.
            if (v.isEnabled) dialog.onCancelClick?.invoke(dialog)
        }

        private fun onConfirmClicked(dialog: RsUiCommonBottomLightDialog, v: View) {
            dialog.onConfirmClick?.invoke(dialog)
        }

        private fun onCloseClicked(dialog: RsUiCommonBottomLightDialog, v: View) {
            dialog.onCloseClick?.invoke(dialog)
        }

        /**
         * The parameter is the content root view, not the dialog; when disabled, the cancel text
         * is drawn at 40% opacity.
         */
        private fun updateCancelButton(dialog: View, enabled: Boolean) {
            if (enabled) {
                dialog.findViewById<TextView>(R.id.tv_cancle).alpha = 1f
                dialog.findViewById<TextView>(R.id.tv_cancle).isEnabled = true
            } else {
                dialog.findViewById<TextView>(R.id.tv_cancle).alpha = 0.4f
                dialog.findViewById<TextView>(R.id.tv_cancle).isEnabled = false
            }
        }

        private fun onLoadingChanged(dialog: RsUiCommonBottomLightDialog, isLoading: Boolean) {
            dialog.setLoading(isLoading)
        }

        /**
         * Only false triggers dismiss, so a LiveData holding true leaves the dialog open.
         */
        private fun onDismissRequested(dialog: RsUiCommonBottomLightDialog, b: Boolean) {
            if (!b) {
                dialog.dismiss()
            }
        }

        private fun onCancelableChanged(dialog: RsUiCommonBottomLightDialog, b: Boolean) {
            // When the base component's inner dialog is null, the value is dropped.
            dialog.dialog?.setCancelable(b)
        }
    }
}
