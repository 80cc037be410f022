/*
 * Shows a light notice dialog with a title, a description, a single cancel button and a close
 * icon, and no confirm action. It has no builder methods: subclasses, which alone can construct
 * it, or callers set the public fields before the content view is created. onContentViewCreated
 * copies those fields into the views once. After that, clicks and observed LiveData values are
 * routed through private companion functions into the callbacks, setLoading, dismiss or
 * setCancelable.
 */
package com.lansaren.android.ui.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.ui.dp

/**
 * Only subclasses can construct this class, passing the context to the base. It has a
 * single cancel button and a close icon, with no confirm action.
 */
open class RsUiNoticeBottomLightDialog protected constructor(context: Context) : RsDialogComponent(context) {
    /**
     * Never reassigned in this class, so getGravity returns 0, the value of Gravity.NO_GRAVITY.
     */
    private var gravity: Int = 0

    /**
     * Read only in onContentViewCreated, so assignments made after the view exists do not change
     * the shown text.
     */
    var title: String = ""
    var desc: String = ""
    var cancelText: String = ""
    var onCancelClick: ((RsUiNoticeBottomLightDialog) -> Unit)? = null

    var onCloseClick: ((RsUiNoticeBottomLightDialog) -> Unit)? = null
    private var closeVisible = false

    private var cancelable: Boolean = false

    /**
     * Public here and set in onContentViewCreated; while it is null, setLoading returns at once.
     */
    var rootView: View? = null

    private var cancelEnabledLiveData: LiveData<Boolean>? = null

    var loadingLiveData: LiveData<Boolean>? = null

    var dismissLiveData: LiveData<Boolean>? = null

    var cancelableLiveData: LiveData<Boolean>? = null

    override fun getBackgroundColorRes(): Int {
        return R.color.sys_color_layer_pri_light
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.rs_layout_dialog_notice_light
    }

    /**
     * Text is set before visibility, and the cancel button's emptiness check runs after its
     * listener is attached, so a hidden button keeps its listener.
     */
    override fun onContentViewCreated(view: View) {
        rootView = view

        view.findViewById<TextView>(R.id.tv_title)
            .text = title
        view.findViewById<TextView>(R.id.tv_desc)
            .text = desc
        view.findViewById<TextView>(R.id.tv_cancle)
            .text = cancelText

        // The clicked view is passed so that onCancelClicked can ignore clicks while the button is
        // disabled.
        view.findViewById<TextView>(R.id.tv_cancle)
            .setOnClickListener { onCancelClicked(this, it) }

        view.findViewById<ImageView>(R.id.iv_close)
            .apply {
                visibility = if (closeVisible) View.VISIBLE else View.GONE
                setOnClickListener {
                    onCloseClicked(this@RsUiNoticeBottomLightDialog, it)
                }
            }

        // isEmpty hides the button only for "", not for text made of spaces.
        view.findViewById<TextView>(R.id.tv_cancle)
            .visibility = if (cancelText.isEmpty()) View.GONE else View.VISIBLE

        // Observers use this dialog as lifecycle owner, so a value already held is delivered once
        // the owner is active.
        cancelEnabledLiveData?.observe(this@RsUiNoticeBottomLightDialog) { updateCancelButton(view, it) }
        loadingLiveData?.observe(this@RsUiNoticeBottomLightDialog) { onLoadingChanged(this, it) }
        dismissLiveData?.observe(this@RsUiNoticeBottomLightDialog) { onDismissRequested(this, it) }
        cancelableLiveData?.observe(this@RsUiNoticeBottomLightDialog) { onCancelableChanged(this, it) }
    }

    override fun getCornerRadius(): Int? = 16
    /**
     * The windowWidth argument is ignored; the width comes from the dp extension applied to 280.
     */
    override fun scaleWidth(windowWidth: Int): Float = 280.dp

    fun setLoading(isLoading: Boolean) {
        rootView?.apply {
            if (isLoading) {
                // The rotation is prepared but not started on any view
                val animation = RotateAnimation(
                    0f,
                    360f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                // One full turn per 1000 ms, repeated endlessly at constant speed.
                animation.duration = 1000L
                animation.repeatCount = Animation.INFINITE
                animation.interpolator = LinearInterpolator()
            }
        }
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return this.cancelable
    }

    override fun getGravity(): Int = gravity

    override fun destroy() {
        setLoading(false)
        super.destroy()
    }

    companion object {
        private fun onCancelClicked(dialog: RsUiNoticeBottomLightDialog, v: View) {
            // A cancel button disabled by updateCancelButton swallows clicks; the close handler
            // has no such check.
            if (v.isEnabled) dialog.onCancelClick?.invoke(dialog)
        }

        private fun onCloseClicked(dialog: RsUiNoticeBottomLightDialog, v: View) {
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

        private fun onLoadingChanged(dialog: RsUiNoticeBottomLightDialog, isLoading: Boolean) {
            dialog.setLoading(isLoading)
        }

        /**
         * Only false triggers dismiss, so a LiveData holding true leaves the dialog open.
         */
        private fun onDismissRequested(dialog: RsUiNoticeBottomLightDialog, b: Boolean) {
            if (!b) {
                dialog.dismiss()
            }
        }

        /**
         * When the base component's inner dialog is null, the value is dropped.
         */
        private fun onCancelableChanged(dialog: RsUiNoticeBottomLightDialog, b: Boolean) {
            dialog.dialog?.setCancelable(b)
        }
    }
}
