/*
 * Bottom dialog for alignment failure that back-press cannot cancel, yet touching outside still
 * dismisses.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Context
import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

class AlignFailedDialog(context: Context) : RsUiCommon2ButtonBottomDialog(context) {
    override fun isCancelable(): Boolean {
        return false
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }
}
