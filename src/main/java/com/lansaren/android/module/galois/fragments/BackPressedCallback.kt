/*
 * Forwards each system back press to ManualAlignFragGalois.handleBackPressOf for the captured
 * fragment, enabled from construction.
 */
package com.lansaren.android.module.galois.fragments

import androidx.activity.OnBackPressedCallback

class BackPressedCallback( private val galois: ManualAlignFragGalois): OnBackPressedCallback(true) {
	override fun handleOnBackPressed() {
		ManualAlignFragGalois.handleBackPressOf(galois)
	}
}
