/*
 * Maps a chosen storage-dialog item type to a click code: type "2" reports 1, "6" reports 2 and
 * "29" reports 3, while any other type reports nothing.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.ui.dialog.RsUiChooseDialog
import com.lansaren.dimensionplus.utils.DigHelper

internal val ViewModelAvailableChooseItemDig: (RsUiChooseDialog.ChooseItem) -> Unit = {
    when (it.type) {
        "2" -> DigHelper.instance.reportDeviceStorageDialogClick(1)
        "6" -> DigHelper.instance.reportDeviceStorageDialogClick(2)
        "29" -> DigHelper.instance.reportDeviceStorageDialogClick(3)
    }
}
