package com.ellario.android.viewmodel

import com.lansaren.android.getAppString
import com.lansaren.android.utils.ToastUtil

/**
 * This action is used to display a toast message indicating the number of duplicate points found.
 */
class DuplicateCountToastAction(private val duplicateCount: Int) : Function0<Unit> {
    override fun invoke() {
        // duplicateCount fills the resource's format argument, formatted with the default locale.
        val toastMessage = String.format(getAppString(R.string.rs_text_devcie_import_findoverlap),duplicateCount)
        ToastUtil.showShortMessage(toastMessage)
    }
}
