/*
 * Dialog callback that finishes the shoot with the stored error when the centre button is clicked.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.model.RsException
import com.lansaren.android.widget.ConfirmDialogLand

class TakeErrorCenterCallback(
    private val frag: PanShootFrag,
    private val error: RsException
) : ConfirmDialogLand.Callback() {
    override fun onCenterClick() {
        frag.commonShootVModel.finishShoot(error)
    }
}
