/*
 * A bottom-anchored dialog that shows a title, a description, and cancel and confirm buttons. It
 * is configured through chainable setters before it is shown. The setters only store text and
 * callbacks in fields. onContentViewCreated then finds the four TextViews, copies the stored text
 * into them once through applyTexts, and wires each button to run its callback and then dismiss.
 * Setter calls made after the content view exists change the fields but not the views.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog

/**
 * 通用信息展示 、操作 底部弹窗
 */
class CommonTipBottomDialog(context: Context) : RsDialog(context) {

    /**
     * These stay null until onContentViewCreated runs. They also stay null if the layout lacks the
     * matching id, and then every use below does nothing.
     */
    var titleView: TextView? = null
        private set
    var descView: TextView? = null
        private set
    var confirmView: TextView? = null
        private set
    var cancelView: TextView? = null
        private set

    /**
     * Each text is kept as a plain string plus a resource id. The setters in this class only ever
     * write the string and clear the id.
     */
    var title: String? = null
        private set
    var titleResId: Int? = null
        private set
    var description: String? = null
        private set
    var descriptionResId: Int? = null
        private set
    var cancelText: String? = null
        private set
    var cancelTextResId: Int? = null
        private set
    var confirmText: String? = null
        private set
    var confirmTextResId: Int? = null
        private set

    /**
     * When a callback is null, its button only dismisses the dialog.
     */
    private var cancelAction: (() -> Unit)? = null
    private var confirmAction: (() -> Unit)? = null

    override fun getThemeStyle() = R.style.AutoAlignFailedBottomDialog

    override fun getLayoutId() = R.layout.galois_layout_dialog_bottom_common_tip

    override fun getGravity() = Gravity.BOTTOM

    override fun onContentViewCreated(view: View) {
        titleView = view.findViewById(R.id.tv_title)
        descView = view.findViewById(R.id.tv_desc)
        confirmView = view.findViewById(R.id.tv_confirm)
        cancelView = view.findViewById(R.id.tv_cancel)

        applyTexts()
        // The callback runs before dismiss(), so code inside it still sees the dialog showing.
        cancelView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                cancelAction?.invoke()
                dismiss()
            }
        })

        confirmView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                confirmAction?.invoke()
                dismiss()
            }
        })
    }

    // A string resource id takes precedence; the plain text is used only when it was not applied.
    private fun applyTexts() {
        // Example: with titleResId null and title "Retry", the chain falls through the elvis and
        // sets the text to "Retry". With both null, the view keeps the layout's own text.
        titleResId?.let { titleView?.setText(it) } ?: title?.let { titleView?.text = it }
        descriptionResId?.let { descView?.setText(it) } ?: description?.let { descView?.text = it }
        cancelTextResId?.let { cancelView?.setText(it) } ?: cancelText?.let { cancelView?.text = it }
        confirmTextResId?.let { confirmView?.setText(it) } ?: confirmText?.let { confirmView?.text = it }
    }

    /**
     * Clearing the resource id lets the new string win in applyTexts over any id set earlier.
     */
    fun setTitle(title: String): CommonTipBottomDialog {
        this.title = title
        this.titleResId = null
        return this
    }

    fun setDescription(description: String): CommonTipBottomDialog {
        this.description = description
        this.descriptionResId = null
        return this
    }

    fun setCancelText(buttonText: String): CommonTipBottomDialog {
        this.cancelText = buttonText
        this.cancelTextResId = null
        return this
    }

    fun setConfirmText(buttonText: String): CommonTipBottomDialog {
        this.confirmText = buttonText
        this.confirmTextResId = null
        return this
    }

    fun setCancelButton(buttonText: String, block: () -> Unit): CommonTipBottomDialog {
        this.cancelText = buttonText
        this.cancelTextResId = null
        this.cancelAction = block
        return this
    }

    /**
     * This replaces only the callback, so the button keeps its stored text or the layout default.
     */
    fun setCancelAction(block: () -> Unit): CommonTipBottomDialog {
        this.cancelAction = block
        return this
    }

    fun setConfirmAction(block: () -> Unit): CommonTipBottomDialog {
        this.confirmAction = block
        return this
    }

    fun setConfirmButton(buttonText: String, block: () -> Unit): CommonTipBottomDialog {
        this.confirmText = buttonText
        this.confirmTextResId = null
        this.confirmAction = block
        return this
    }

    override fun isCancelable() = false

    override fun isCanceledOnTouchOutside() = false
}
