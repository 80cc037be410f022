/*
 * Passes a ProcessSaveCloseAction for the same fragment to postWrapped instead of running it here.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.postWrapped

class ProcessSaveAction(private val galois: ManualAlignFragGalois) : () -> Unit {
	override fun invoke() {
		postWrapped(ProcessSaveCloseAction(galois))
	}
}
