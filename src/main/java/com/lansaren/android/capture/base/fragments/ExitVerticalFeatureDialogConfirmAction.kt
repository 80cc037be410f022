/*
 * Dismisses the given dialog first, then calls invokeExitVerticalFeatureMode on the fragment
 * supplied at construction, so the exit runs after the dialog closes.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

class ExitVerticalFeatureDialogConfirmAction(
    private val fragment: RenderFragmentForFlutter,
) : (RsUiCommon2ButtonBottomDialog) -> Unit {
    override fun invoke(it: RsUiCommon2ButtonBottomDialog) {
        it.dismiss3()
        fragment.invokeExitVerticalFeatureMode()
    }
}
