/*
 * Closes the bottom dialog first, then asks the fragment to reset its vertical feature.
 */
package com.lansaren.android.render

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

internal class DismissAndResetAction(private val fragment: RenderFragment) :
    (RsUiCommon2ButtonBottomDialog) -> Unit {
    override fun invoke(dialog: RsUiCommon2ButtonBottomDialog) {
        dialog.dismiss3()
        fragment.resetVerticalFeature()
    }
}
