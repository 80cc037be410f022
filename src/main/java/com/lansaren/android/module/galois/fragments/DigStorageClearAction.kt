package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.dialog.RsUiChooseDialog

/**
 * Only types "2", "6" and "29" reach the handler, as options 1, 2 and 3. Any other type is dropped
 * without a call.
 */
class DigStorageClearAction(private val digStorageClearDialogClick: (Int) -> Unit) : (RsUiChooseDialog.ChooseItem) -> Unit {
    // Maps the chosen item's type to the option passed on to the clear-dialog handler.
    override fun invoke(it: RsUiChooseDialog.ChooseItem) = when (it.type) {
        "2" -> digStorageClearDialogClick.invoke(1)
        "6" -> digStorageClearDialogClick.invoke(2)
        "29" -> digStorageClearDialogClick.invoke(3)
        else -> Unit
    }
}
