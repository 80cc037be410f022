/*
 * Dismisses the given bottom dialog, then asks the shoot view model to show the closeup list.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog

internal class ShowCloseupListSheetAction(private val activity: GaloisShootActivity) : ((RsUiCommonBottomDialog) -> Unit) {
	override operator fun invoke(it: RsUiCommonBottomDialog) {
		it.dismiss()
		activity.shootVModel.postShowCloseupList(true, 1)
	}
}
