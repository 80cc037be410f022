/*
 * Stateless singleton callback that dismisses whichever RsUiCommonBottomLightDialog it is given,
 * via dismiss3.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog

internal object DismissDialogAction: (RsUiCommonBottomLightDialog)->Unit {

    override fun invoke(dialog: RsUiCommonBottomLightDialog) {
        dialog.dismiss3()
    }
}
