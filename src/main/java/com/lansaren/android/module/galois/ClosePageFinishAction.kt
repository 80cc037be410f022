/*
 * Closes the shoot page by finishing the activity when invoked.
 */
package com.lansaren.android.module.galois

internal class ClosePageFinishAction(private val activity: GaloisShootActivity) : (() -> Unit) {

	override operator fun invoke() {
		activity.finish()
	}
}
