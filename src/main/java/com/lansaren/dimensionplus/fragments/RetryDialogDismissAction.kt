/*
 * Closes the given network choice dialog whenever called, ignoring the Boolean it receives.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.widget.NetworkChooseDialog

@Suppress("ktlint:standard:filename")
class RetryDialogDismissAction(private val dialog: NetworkChooseDialog) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        dialog.dismiss2()
    }
}
