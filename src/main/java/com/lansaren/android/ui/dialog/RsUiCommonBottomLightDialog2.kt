/*
 * Shows a light dialog with a title, a description, cancel and confirm buttons and an optional
 * close icon; its gravity starts as bottom and can be changed with withGravity. The with* builder
 * calls store texts and callbacks in fields, and onContentViewCreated copies them into the views
 * once. After that, the screen changes only through setLoading and the observed LiveData. Clicks
 * and LiveData values go through private companion functions back into the callbacks, setLoading,
 * dismiss or setCancelable. The corner radius is 16, and the width is a fixed 280.dp whatever the
 * window width is.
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
import com.lansaren.android.ui.dp

/**
 * Each with* method returns this for chaining, and it must be called before the content view is
 * created, because the fields are read only there.
 */
open class RsUiCommonBottomLightDialog2(context: Context) : RsDialogComponent(context) {
    var title = ""
    var desc = ""
    var cancelText = ""
    var confirmText = ""
    var onConfirmClick: ((RsUiCommonBottomLightDialog2) -> Unit)? = null

    var onCloseClick: ((RsUiCommonBottomLightDialog2) -> Unit)? = null
    private var closeVisible = false

    var onCancelClick: ((RsUiCommonBottomLightDialog2) -> Unit)? = null

    // 默认不可以点击外部关闭
    private var cancelable: Boolean = false

    /**
     * Null until onContentViewCreated runs; setLoading does nothing before then.
     */
    private var rootView: View? = null

    private var cancelEnabledLiveData: LiveData<Boolean>? = null

    /**
     * Observed once the content view exists; true shows and spins iv_loading, and false hides it.
     */
    var loadingLiveData: LiveData<Boolean>? = null

    /**
     * A false value dismisses the dialog; true values are ignored.
     */
    var dismissLiveData: LiveData<Boolean>? = null

    /**
     * Each value goes to setCancelable on the inner dialog when one exists.
     */
    var cancelableLiveData: LiveData<Boolean>? = null

    override fun getBackgroundColorRes(): Int {
        return R.color.sys_color_layer_pri_light
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.rs_layout_dialog_common_light_2
    }

    /**
     * Returns the field declared just below, which starts as Gravity.BOTTOM and is replaced by
     * withGravity.
     */
    override fun getGravity(): Int = gravity
    private var gravity: Int = Gravity.BOTTOM

    override fun onContentViewCreated(view: View) {
        rootView = view

        view.findViewById<TextView>(R.id.tv_title)
            .text = title
        view.findViewById<TextView>(R.id.tv_desc)
            .text = desc
        view.findViewById<TextView>(R.id.tv_cancle)
            .text = cancelText
        view.findViewById<TextView>(R.id.tv_confirm)
            .text = confirmText

        // The clicked view is passed so that onCancelClicked can ignore clicks while the button is
        // disabled.
        view.findViewById<TextView>(R.id.tv_cancle)
            .setOnClickListener { onCancelClicked(this, it) }
        view.findViewById<ConstraintLayout>(R.id.layout_confirm)
            .setOnClickListener { onConfirmClicked(this, it) }

        view.findViewById<ImageView>(R.id.iv_close)
            .apply {
                visibility = if (closeVisible) View.VISIBLE else View.GONE
                setOnClickListener {
                    onCloseClicked(this@RsUiCommonBottomLightDialog2, it)
                }
            }

        // isEmpty hides the button only for "", so a text of " " still shows an almost blank
        // button.
        view.findViewById<TextView>(R.id.tv_cancle)
            .visibility = if (cancelText.isEmpty()) View.GONE else View.VISIBLE

        view.findViewById<ConstraintLayout>(R.id.layout_confirm)
            .visibility = if (confirmText.isEmpty()) View.GONE else View.VISIBLE

        // Observers use this dialog as lifecycle owner, so a value already held is delivered once
        // the owner is active.
        cancelEnabledLiveData?.observe(this@RsUiCommonBottomLightDialog2) { updateCancelButton(view, it) }
        loadingLiveData?.observe(this@RsUiCommonBottomLightDialog2) { onLoadingChanged(this, it) }
        dismissLiveData?.observe(this@RsUiCommonBottomLightDialog2) { onDismissRequested(this, it) }
        cancelableLiveData?.observe(this@RsUiCommonBottomLightDialog2) { onCancelableChanged(this, it) }
    }

    override fun getCornerRadius(): Int? = 16
    /**
     * The windowWidth argument is ignored; the width comes from the dp extension applied to 280.
     */
    override fun scaleWidth(windowWidth: Int): Float = 280.dp

    fun withTitle(title: String): RsUiCommonBottomLightDialog2 {
        this.title = title
        return this
    }

    fun withDesc(desc: String): RsUiCommonBottomLightDialog2 {
        this.desc = desc
        return this
    }

    fun withCancelButton(
        cancelText: String,
        onCancelClick: ((RsUiCommonBottomLightDialog2) -> Unit)?
    ): RsUiCommonBottomLightDialog2 {
        this.cancelText = cancelText
        this.onCancelClick = onCancelClick
        return this
    }

    fun withConfirmButton(
        confirmText: String,
        onConfirmClick: ((RsUiCommonBottomLightDialog2) -> Unit)?
    ): RsUiCommonBottomLightDialog2 {
        this.confirmText = confirmText
        this.onConfirmClick = onConfirmClick
        return this
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return this.cancelable
    }

    /**
     * Stores v without any check, so any Gravity value or combination, such as Gravity.CENTER, is
     * what getGravity returns from then on.
     */
    fun withGravity(v: Int): RsUiCommonBottomLightDialog2 {
        this.gravity = v
        return this
    }

    /**
     * Clearing before starting makes a repeated true restart the spin from 0 degrees instead of
     * continuing the old one.
     */
    fun setLoading(isLoading: Boolean) {
        rootView?.apply {
            if (isLoading) {
                findViewById<ImageView>(R.id.iv_loading).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_loading).clearAnimation()

                // Turns a full circle about the image centre, taking 1000 ms per turn and
                // repeating endlessly at constant speed.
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

    companion object {
        private fun onCancelClicked(dialog: RsUiCommonBottomLightDialog2, v: View) {
            // A cancel button disabled by updateCancelButton swallows clicks; confirm and close
            // are not checked.
            if (v.isEnabled) dialog.onCancelClick?.invoke(dialog)
        }

        private fun onConfirmClicked(dialog: RsUiCommonBottomLightDialog2, v: View) {
            dialog.onConfirmClick?.invoke(dialog)
        }

        private fun onCloseClicked(dialog: RsUiCommonBottomLightDialog2, v: View) {
            dialog.onCloseClick?.invoke(dialog)
        }

        /**
         * The parameter is the content root view; when disabled, the cancel text is drawn at 40%
         * opacity.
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

        private fun onLoadingChanged(dialog: RsUiCommonBottomLightDialog2, isLoading: Boolean) {
            dialog.setLoading(isLoading)
        }

        /**
         * Only false triggers dismiss, so true leaves the dialog open.
         */
        private fun onDismissRequested(dialog: RsUiCommonBottomLightDialog2, b: Boolean) {
            if (!b) {
                dialog.dismiss()
            }
        }

        /**
         * When the inner dialog is null, the value is dropped.
         */
        private fun onCancelableChanged(dialog: RsUiCommonBottomLightDialog2, b: Boolean) {
            dialog.dialog?.setCancelable(b)
        }
    }
}
