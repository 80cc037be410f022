/*
 * Asks the fragment's render view model for the matrix of one scan id and passes it a
 * GetScanTransformCallback, so the result completes the captured future.
 */
package com.lansaren.android.module.galois.fragments

import androidx.concurrent.futures.CallbackToFutureAdapter

class GetScanTransformLoader(
	private val galois: ManualAlignFragGalois,
	private val scanId: String,
	private val completer: CallbackToFutureAdapter.Completer<FloatArray>
) : () -> Unit {
	override fun invoke() {
		ManualAlignFragGalois.renderViewModelOf(galois).getScanMatrixAsync(
			scanId, GetScanTransformCallback(completer)
		)
	}

}
