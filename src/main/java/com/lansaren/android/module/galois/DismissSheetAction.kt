/*
 * Stateless callback that only dismisses whichever bottom dialog it is handed.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog

internal object DismissSheetAction : ((RsUiCommonBottomDialog) -> Unit) {
	override operator fun invoke(it: RsUiCommonBottomDialog) {
		return it.dismiss()
	}
}
