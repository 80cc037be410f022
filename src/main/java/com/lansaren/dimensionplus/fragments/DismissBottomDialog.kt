/*
 * Stateless singleton callback that dismisses whichever bottom light dialog it is invoked with.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog

/**
 * 关掉 Bottom Dialog
 */
object DismissBottomDialog : Function1<RsUiCommonBottomLightDialog, Unit> {
    override fun invoke(dialog: RsUiCommonBottomLightDialog) {
        dialog.dismiss()
    }
}
