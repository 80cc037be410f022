/*
 * Single stateless instance whose only action is to dismiss the chooser dialog it is given.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.dialog.RsUiChooseDialog

internal object ShootFragPortDismissChooser : (RsUiChooseDialog) -> Unit {
    override fun invoke(it: RsUiChooseDialog) {
        it.dismiss()
    }
}
