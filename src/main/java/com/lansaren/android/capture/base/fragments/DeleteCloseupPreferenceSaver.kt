/*
 * Checkbox handler for the bottom dialog that saves the checked state under
 * "delete_scan_with_closeup_file", the key DeleteConfirmAction reads when choosing how to delete.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.base.RsBase
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog
import com.lansaren.android.utils.SPUtils

object DeleteCloseupPreferenceSaver : Function2<RsUiCommonBottomDialog, Boolean, Unit> {
    override operator fun invoke(dialog: RsUiCommonBottomDialog, check1: Boolean) {
        SPUtils.put(RsBase.instance.getApplication(), "delete_scan_with_closeup_file", check1)
    }
}
