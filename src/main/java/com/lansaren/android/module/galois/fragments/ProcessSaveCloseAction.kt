/*
 * Dismisses the fragment's loading dialog when one is present, then exits the fragment, in that
 * order.
 */
package com.lansaren.android.module.galois.fragments

class ProcessSaveCloseAction(private val galois: ManualAlignFragGalois) : () -> Unit {
	override fun invoke() {
		ManualAlignFragGalois.loadingDialogOf(galois)?.dismiss2()
		ManualAlignFragGalois.exitFragmentOf(galois)
	}
}
