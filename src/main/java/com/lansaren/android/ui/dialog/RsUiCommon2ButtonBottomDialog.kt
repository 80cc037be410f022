/*
 * Builds a confirmation dialog anchored to the bottom on phones and to the right on tablets, with
 * a title, a description, up to two text buttons and an optional close icon. Callers set fields
 * through the chained setters, which only store values and return the same instance.
 * onContentViewCreated then copies those fields into the content view once, so values changed
 * afterwards are not pushed into views already built. Each click hands the dialog itself to its
 * stored callback, and styleMode picks the dark or light colours for the background, text and
 * close icon.
 */
package com.lansaren.android.ui.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.ui.model.StyleMode
import com.lansaren.android.ui.utils.Utils

open class RsUiCommon2ButtonBottomDialog constructor(context: Context) : RsDialogComponent(context) {

    /**
     * Returned by isCanceledOnTouchOutside. It is false by default, so outside touches are ignored
     * until setCanceledOnTouchOutside(true) is called.
     */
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

    @JvmField
    var closeVisible: Boolean = false

    /**
     * All three callbacks receive this dialog as their argument. A null callback makes the
     * matching click do nothing, and no click handler in this class dismisses the dialog.
     */
    @JvmField
    var cancelCallback: ((RsUiCommon2ButtonBottomDialog) -> Unit)? = null
    @JvmField
    var confirmCallback: ((RsUiCommon2ButtonBottomDialog) -> Unit)? = null
    @JvmField
    var closeCallback: ((RsUiCommon2ButtonBottomDialog) -> Unit)? = null

    @JvmField
    var styleMode : StyleMode = StyleMode.DARK

    /**
     * Dark mode uses Gray_9, and every other StyleMode uses the light primary layer colour.
     */
    override fun getBackgroundColorRes(): Int = if (styleMode.isDark()) R.color.Gray_9 else R.color.sys_color_layer_pri_light

    override fun onContentViewCreated(view: View) {
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_desc).text = desc
        view.findViewById<TextView>(R.id.tv_cancle).text = cancelText
        view.findViewById<TextView>(R.id.tv_confirm).text = confirmText

        view.findViewById<TextView>(R.id.tv_cancle).setOnClickListener { v -> dispatchCancel(v) }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener { v -> dispatchConfirm(v) }
        view.findViewById<ImageView>(R.id.iv_close).apply {
            visibility = if (closeVisible) View.VISIBLE else View.GONE
        }.setOnClickListener { v -> dispatchClose(v) }

        // An empty label hides its button with GONE. For example, setting only confirm text leaves
        // a single confirm button. The click listeners above stay attached either way.
        view.findViewById<TextView>(R.id.tv_cancle).visibility =
            if (cancelText.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_confirm).visibility =
            if (confirmText.isNotEmpty()) View.VISIBLE else View.GONE

        // Each colour follows styleMode.isDark(). In dark mode the title, description and close
        // icon get White_a85, White_a60 and White_a40. Otherwise they get light-theme font
        // colours, and the close icon shares the title's colour.
        view.findViewById<TextView>(R.id.tv_title).setTextColor(context.getColor(
            if (styleMode.isDark()) R.color.White_a85 else R.color.sys_color_font_white_vs_black_highest_light))
        view.findViewById<TextView>(R.id.tv_desc).setTextColor(context.getColor(
            if (styleMode.isDark()) R.color.White_a60 else R.color.sys_color_font_white_vs_black_medium_light))
        view.findViewById<ImageView>(R.id.iv_close).imageTintList = ColorStateList.valueOf(
            context.getColor(
                if (styleMode.isDark()) R.color.White_a40 else R.color.sys_color_font_white_vs_black_highest_light)
        )
    }

    /**
     * Defaults to false, so a touch outside keeps the dialog open unless setCanceledOnTouchOutside(true) was
     * called.
     */
    override fun isCanceledOnTouchOutside(): Boolean = cancelable

    /**
     * Utils.isTablet picks the edge: tablets get Gravity.RIGHT and other devices get
     * Gravity.BOTTOM.
     */
    override fun getGravity(): Int = if (Utils.isTablet(context)) Gravity.RIGHT else Gravity.BOTTOM

    override fun getContentLayoutRes(): Int = R.layout.rs_layout_dialog_common_2_button

    /**
     * 默认是false
     */
    fun setCanceledOnTouchOutside(cancelable: Boolean): RsUiCommon2ButtonBottomDialog {
        this.cancelable = cancelable
        return this
    }

    /**
     * 描述
     */
    fun setDesc(text: String): RsUiCommon2ButtonBottomDialog {
        this.desc = text
        return this
    }

    fun setCancelButton(cancelText: String, callback: ((RsUiCommon2ButtonBottomDialog) -> Unit)?): RsUiCommon2ButtonBottomDialog {
        this.cancelText = cancelText
        this.cancelCallback = callback
        return this
    }

    fun setConfirmButton(confirmText: String, callback: ((RsUiCommon2ButtonBottomDialog) -> Unit)?): RsUiCommon2ButtonBottomDialog {
        this.confirmText = confirmText
        this.confirmCallback = callback
        return this
    }

    /**
     * visible controls only the close icon's visibility. The callback is stored even when visible
     * is false, but a hidden icon cannot be tapped.
     */
    fun setCloseButton(visible: Boolean, callback: ((RsUiCommon2ButtonBottomDialog) -> Unit)?): RsUiCommon2ButtonBottomDialog {
        this.closeVisible = visible
        this.closeCallback = callback
        return this
    }

    /**
     * 设置样式
     * @param styleMode [StyleMode]
     */
    fun setStyleMode(styleMode: StyleMode): RsUiCommon2ButtonBottomDialog {
        this.styleMode = styleMode
        return this
    }

    fun setTitle(title: String): RsUiCommon2ButtonBottomDialog {
        this.title = title
        return this
    }

    /**
     * The view argument is unused; the click only forwards this dialog to cancelCallback.
     */
    private fun dispatchCancel(view: View?) {
        cancelCallback?.invoke(this)
    }

    private fun dispatchConfirm(view: View?) {
        confirmCallback?.invoke(this)
    }

    private fun dispatchClose(view: View?) {
        closeCallback?.invoke(this)
    }

}
