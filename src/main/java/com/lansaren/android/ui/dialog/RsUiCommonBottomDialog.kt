/*
 * Builds a bottom dialog with a title, a description, cancel and confirm actions, an optional
 * close icon and an optional checkbox row (desc2), and lets LiveData signals drive it while it is
 * shown. The setters only store values. onContentViewCreated copies them into the views once,
 * keeps the root view for showLoading, and subscribes each non-null signal with this dialog as
 * lifecycle owner. The signals then toggle the cancel button, the spinning loading icon,
 * cancellability and dismissal. destroy stops the loading animation before the base teardown.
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
import androidx.lifecycle.Observer
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsDialogComponent

open class RsUiCommonBottomDialog constructor(context: Context) : RsDialogComponent(context) {

    @JvmField
    var cancelable: Boolean = false

    @JvmField
    var title: String = ""

    @JvmField
    var desc: String = ""

    @JvmField
    var cancelText: String = ""

    @JvmField
    var confirmText: String = ""

    /**
     * Selects both the content layout (dark or light variant) and the background colour, so set it
     * before the content is created.
     */
    @JvmField
    var darkStyle: Boolean = true

    @JvmField
    var closeVisible: Boolean = false

    @JvmField
    var desc2Visible: Boolean = false
    @JvmField
    var desc2Checked: Boolean = false
    @JvmField
    var desc2Text: String = ""
    /**
     * Called with the new checked state each time the desc2 row is tapped.
     */
    @JvmField
    var desc2Callback: ((RsUiCommonBottomDialog, Boolean) -> Unit)? = null

    @JvmField
    var cancelCallback: ((RsUiCommonBottomDialog) -> Unit)? = null
    @JvmField
    var confirmCallback: ((RsUiCommonBottomDialog) -> Unit)? = null
    @JvmField
    var closeCallback: ((RsUiCommonBottomDialog) -> Unit)? = null

    /**
     * The four signals are observed only if they are set before onContentViewCreated runs. This
     * class never subscribes a signal that is set later.
     */
    @JvmField
    var cancelEnabledSignal: LiveData<Boolean>? = null
    @JvmField
    var loadingSignal: LiveData<Boolean>? = null
    @JvmField
    var dismissSignal: LiveData<Boolean>? = null
    @JvmField
    var cancelableSignal: LiveData<Boolean>? = null

    /**
     * Null until onContentViewCreated runs, so showLoading does nothing before then.
     */
    @JvmField
    var rootView: View? = null

    override fun getBackgroundColorRes(): Int = if (darkStyle) R.color.sys_color_layer_pri_dark else R.color.sys_color_layer_pri_light

    override fun onContentViewCreated(view: View) {
        rootView = view
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_desc).text = desc
        view.findViewById<TextView>(R.id.tv_cancle).text = cancelText
        view.findViewById<TextView>(R.id.tv_confirm).text = confirmText

        view.findViewById<TextView>(R.id.tv_cancle).setOnClickListener { v -> dispatchCancel(v) }
        // The whole layout_confirm container, not just the text, takes the confirm click. It is
        // also hidden when confirmText is empty.
        view.findViewById<ConstraintLayout>(R.id.layout_confirm).setOnClickListener { v -> dispatchConfirm(v) }
        view.findViewById<ImageView>(R.id.iv_close).apply {
            visibility = if (closeVisible) View.VISIBLE else View.GONE
        }.setOnClickListener { v -> dispatchClose(v) }
        view.findViewById<ConstraintLayout>(R.id.cl_desc_2).apply {
            visibility = if (desc2Visible) View.VISIBLE else View.GONE
        }.setOnClickListener { toggleDesc2(view) }

        view.findViewById<ImageView>(R.id.iv_desc_2).apply {
            setImageResource(
                if (desc2Checked) R.drawable.rs_icon_select else R.drawable.rs_icon_not_select
            )
        }
        view.findViewById<TextView>(R.id.tv_desc_2).text = desc2Text

        view.findViewById<TextView>(R.id.tv_cancle).visibility =
            if (cancelText.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.layout_confirm).visibility =
            if (confirmText.isNotEmpty()) View.VISIBLE else View.GONE
        // A false value dims the cancel text to 40% alpha and clears isEnabled, and a true value
        // restores full alpha. dispatchCancel checks the same isEnabled flag.
        cancelEnabledSignal?.observe(this, Observer {
            if (it) {
                view.findViewById<TextView>(R.id.tv_cancle).apply {
                    alpha = 1f
                    isEnabled = true
                }
            } else {
                view.findViewById<TextView>(R.id.tv_cancle).apply {
                    alpha = 0.4f
                    isEnabled = false
                }
            }
        })
        loadingSignal?.observe(this, Observer {
            showLoading(it)
        })
        // Only a false value calls dismiss3; true values are ignored.
        dismissSignal?.observe(this, Observer {
            if (!it) {
                dismiss3()
            }
        })
        // Forwards each emitted value to the dialog's setCancelable. This is separate from the
        // touch-outside flag held in cancelable.
        cancelableSignal?.observe(this, Observer {
            dialog.setCancelable(it)
        })
    }

    override fun getGravity(): Int = Gravity.BOTTOM

    override fun isCanceledOnTouchOutside(): Boolean = cancelable

    override fun getContentLayoutRes(): Int = if (darkStyle) R.layout.rs_layout_dialog_common_bottom else R.layout.rs_layout_dialog_common_bottom_light

    /**
     * 默认是false
     */
    fun setCanceledOnTouchOutside(cancelable: Boolean): RsUiCommonBottomDialog {
        this.cancelable = cancelable
        return this
    }

    /**
     * 描述
     */
    fun setDesc(text: String): RsUiCommonBottomDialog {
        this.desc = text
        return this
    }

    /**
     * 默认是true
     */
    fun setDarkStyle(darkStyle: Boolean): RsUiCommonBottomDialog {
        this.darkStyle = darkStyle
        return this
    }

    fun setCancelEnabledSignal(signal: LiveData<Boolean>?): RsUiCommonBottomDialog {
        this.cancelEnabledSignal = signal
        return this
    }

    fun setCancelableSignal(signal: LiveData<Boolean>?): RsUiCommonBottomDialog {
        this.cancelableSignal = signal
        return this
    }

    fun setDismissSignal(signal: LiveData<Boolean>?): RsUiCommonBottomDialog {
        this.dismissSignal = signal
        return this
    }

    fun setLoadingSignal(signal: LiveData<Boolean>?): RsUiCommonBottomDialog {
        this.loadingSignal = signal
        return this
    }

    fun setCancelButton(cancelText: String, callback: ((RsUiCommonBottomDialog) -> Unit)?): RsUiCommonBottomDialog {
        this.cancelText = cancelText
        this.cancelCallback = callback
        return this
    }

    fun setConfirmButton(confirmText: String, callback: ((RsUiCommonBottomDialog) -> Unit)?): RsUiCommonBottomDialog {
        this.confirmText = confirmText
        this.confirmCallback = callback
        return this
    }

    fun setCloseButton(visible: Boolean, callback: ((RsUiCommonBottomDialog) -> Unit)? = null): RsUiCommonBottomDialog {
        this.closeVisible = visible
        this.closeCallback = callback
        return this
    }

    fun setDesc2(visible: Boolean, checked: Boolean, desc2text: String, callback: ((RsUiCommonBottomDialog, Boolean) -> Unit)?): RsUiCommonBottomDialog {
        this.desc2Visible = visible
        this.desc2Checked = checked
        this.desc2Text = desc2text
        this.desc2Callback = callback
        return this
    }

    /**
     * true shows iv_loading with an endless linear 0 to 360 degree rotation about its centre, one
     * turn every 1000 ms. false hides it and stops the animation. Clearing the animation first
     * makes a repeated true restart the spin from 0.
     */
    fun showLoading(loading: Boolean) {
        this.rootView?.let {
            if (loading) {
                it.findViewById<ImageView>(R.id.iv_loading).visibility = View.VISIBLE
                it.findViewById<ImageView>(R.id.iv_loading).clearAnimation()
                val anim = RotateAnimation(0.0f, 360.toFloat(), Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f)//实例化
                anim.duration = 1000//设置动画持续时间
                anim.repeatCount = Animation.INFINITE
                anim.interpolator = LinearInterpolator()
                it.findViewById<ImageView>(R.id.iv_loading).startAnimation(anim)
            } else {
                it.findViewById<ImageView>(R.id.iv_loading).visibility = View.GONE
                it.findViewById<ImageView>(R.id.iv_loading).clearAnimation()
            }
        }
    }

    fun setTitle(title: String): RsUiCommonBottomDialog {
        this.title = title
        return this
    }

    /**
     * Stops the loading animation so it does not keep running after the dialog is torn down.
     */
    override fun destroy() {
        showLoading(false)
        super.destroy()
    }

    private fun dispatchCancel(view: View?) {
        // The callback runs only while the cancel text is enabled, so a click while
        // cancelEnabledSignal holds false does nothing.
        if (view?.isEnabled == true) {
            cancelCallback?.invoke(this)
        }
    }

    private fun dispatchConfirm(view: View?) {
        confirmCallback?.invoke(this)
    }

    private fun dispatchClose(view: View?) {
        closeCallback?.invoke(this)
    }

    /**
     * The callback receives the new state before desc2Checked flips, so inside the callback the
     * field still holds the old value. For example, a tap while unchecked shows the select icon,
     * calls back with true, and only then sets desc2Checked to true.
     */
    private fun toggleDesc2(view: View) {
        if (!desc2Checked) {
            view.findViewById<ImageView>(R.id.iv_desc_2).setImageResource(R.drawable.rs_icon_select)
            desc2Callback?.invoke(this, true)
        } else {
            view.findViewById<ImageView>(R.id.iv_desc_2).setImageResource(R.drawable.rs_icon_not_select)
            desc2Callback?.invoke(this, false)
        }
        desc2Checked = !desc2Checked
    }

}
