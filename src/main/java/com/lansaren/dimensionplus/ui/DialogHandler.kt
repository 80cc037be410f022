/*
 * Shows and tracks two kinds of dialog. Loading dialogs are kept in a map by a token the caller
 * supplies, and showing a new one for a token dismisses the previous one. Tip and confirm dialogs
 * share one currentDialog slot, and a new request is dropped while the slot's dialog is showing.
 * Each dismiss listener cleans up its own entry or slot before any caller callback runs.
 */
package com.lansaren.dimensionplus.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.lansaren.android.model.TipDataModel
import com.lansaren.android.widget.ConfirmDialog

object DialogHandler {
    /**
     * Maps a token to the loading dialog most recently shown for it; the dialog's own dismiss
     * listener removes the entry.
     */
    private val dialogs = mutableMapOf<String, Dialog>()
    /**
     * Holds the single tip or confirm dialog allowed at a time; it is cleared when that dialog is
     * dismissed.
     */
    private var currentDialog: Dialog? = null

    //人为提供一个token，同一个token在同一时间只能有一个弹窗
    fun showLoadingDialog(
        context: Context?,
        token: String = context.toString(),
        tip: String = "",
        canBeCancel: Boolean = true,
    ) {
        // A null context shows nothing and leaves the map unchanged.
        if (context == null) return
        val dialog = LoadingDialog.Builder(context)
            .setCanceledOnTouchOutside(false)
            .setMessage(tip)
            .setCancelable(canBeCancel)
            .build()
        // The identity check matters when a replaced dialog's listener fires after its successor
        // has been stored: for token "a" with A replaced by B, A's listener sees B and leaves the
        // entry.
        dialog.setOnDismissListener { if (dialogs[token] === dialog) dialogs.remove(token) }
        // 关闭同一token下的旧弹窗，异常忽略
        try {
            // The old dialog is closed before the new one takes its place; any exception from that
            // is ignored, so the new dialog is still stored and shown.
            dialogs[token]?.apply {
                if (isShowing) dismiss()
            }
        } catch (e: Exception) {
        }
        dialogs[token] = dialog
        dialog.show()
    }

    /**
     * Unknown tokens or dialogs already closed do nothing; the map entry is removed by the
     * dialog's listener, not here.
     */
    fun dismissByToken(token: String) {
        val dialog = dialogs[token]
        if (dialog?.isShowing == true) {
            dialog.dismiss()
        }
    }

    fun showTipDialog(context: Context, tipDataModel: TipDataModel, function: (() -> Unit)?) {
        // While another tip or confirm dialog is showing, the request is dropped and its callback
        // never runs.
        if (currentDialog?.isShowing == true) {
            return
        }
        val title = tipDataModel.title
        val message = tipDataModel.text
        // A missing button gets an empty label.
        val left = tipDataModel.cancelButton?.name ?: ""
        val right = tipDataModel.confirmButton?.name ?: ""

        val dialog = ConfirmDialog(context)
            .build()
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setLeftButton(left) { v -> onCancelClick(tipDataModel, v) }
            .setRightButton(right) { v -> onConfirmClick(tipDataModel, v) }
        currentDialog = dialog.getDialog()
        // The back key cannot cancel this dialog, but blankCloseAble decides whether an outside
        // tap closes it.
        currentDialog?.setCanceledOnTouchOutside(tipDataModel.blankCloseAble)
        // The slot is freed before the callback runs, so the callback can open another dialog.
        currentDialog?.setOnDismissListener { notifyDismissed(function, it) }
        dialog.show()
    }

    private fun notifyDismissed(function: (() -> Unit)?, dialogInterface: DialogInterface?) {
        currentDialog = null
        function?.invoke()
    }

    fun showConfirmDialog(
        context: Context,
        title: String,
        msg: String,
        function: (() -> Unit)?,
    ) {
        if (currentDialog?.isShowing == true) {
            return
        }
        val dialog = ConfirmDialog(context)
            .build()
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(false)
            .setLeftButton("", null)
            .setRightButton("确认", null)
        currentDialog = dialog.getDialog()
        // The caller's callback runs from the dismiss listener, not from a button handler.
        currentDialog?.setOnDismissListener { clearCurrentDialog(function, it) }
        dialog.show()
    }

    private fun clearCurrentDialog(function: (() -> Unit)?, dialogInterface: DialogInterface?) {
        currentDialog = null
        function?.invoke()
    }


    private fun onCancelClick(tipDataModel: TipDataModel, view: View) {
        tipDataModel.cancelButton?.androidScheme
    }

    private fun onConfirmClick(tipDataModel: TipDataModel, view: View) {
        tipDataModel.confirmButton?.androidScheme
    }
}
