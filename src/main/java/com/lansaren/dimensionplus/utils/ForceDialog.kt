/*
 * Shows a dialog that touches outside it never dismiss. setDialogContent stores the title, message
 * and callbacks, and onContentViewCreated reads them once to bind the layout. Whether a cancel
 * callback was supplied decides both cancelability and whether the cancel button shows.
 */
package com.lansaren.dimensionplus.utils

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.lansaren.android.utils.dpToPx
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class ForceDialog(context: Context) : RsDialog(context) {

    private var onConfirmClick: (() -> Unit)? = null
    private var onCancelClick: (() -> Unit)? = null
    private var title: String = ""
    private var message: String = ""

    /**
     * Cancelable only when a cancel callback was supplied.
     */
    override fun isCancelable() = onCancelClick != null

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getLayoutId(): Int = R.layout.layout_force_dialog

    override fun onContentViewCreated(view: View) {
        val tvTitle = findRequiredViewOf(R.id.tv_force_title) as TextView
        tvTitle.text = title
        val tvMessage = findRequiredViewOf(R.id.tv_force_message) as TextView
        tvMessage.text = message
        // Lets a long message scroll inside its TextView.
        tvMessage.movementMethod = ScrollingMovementMethod()
        (findRequiredViewOf(R.id.btn_force_confirm) as TextView).setOnClickListener {
            onConfirmClick?.invoke()
        }
        val btnCancel = findRequiredViewOf(R.id.btn_force_cancel) as TextView
        // Without a cancel callback the cancel button is hidden and the confirm button gets a 25
        // dp left margin. The hidden button's text is still replaced.
        if (onCancelClick == null) {
            btnCancel.isVisible = false
            (findViewOf(R.id.btn_force_confirm) as TextView?)?.apply {
                (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    leftMargin =
                        dpToPx(25).toInt()
                }
            }
            btnCancel.text = btnCancel.context.getString(R.string.dialog_experience_now)
        } else {
            btnCancel.setOnClickListener {
                onCancelClick?.invoke()
            }
        }
    }

    /**
     * Call before the content view is created, since onContentViewCreated reads these fields only
     * then. A null onCancelClick makes the dialog non-cancelable and hides its cancel button.
     */
    fun setDialogContent(
        title: String,
        message: String,
        positiveBtnClickedListener: () -> Unit,
        onCancelClick: (() -> Unit)? = null
    ) {
        this.title = title
        this.message = message
        this.onConfirmClick = positiveBtnClickedListener
        this.onCancelClick = onCancelClick
    }
}
