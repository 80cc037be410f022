/*
 * Cancel callback for a confirm dialog; it only calls dismiss2 on that dialog.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.widget.CommonConfirmDialog

class CancelReSubmitAction(
    private val dialog: CommonConfirmDialog
) : () -> Unit {

    override fun invoke() {
        dialog.dismiss2()
    }
}
