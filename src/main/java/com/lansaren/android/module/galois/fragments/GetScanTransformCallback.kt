/*
 * Bridges a float-array callback to a future: the array it receives, null included, is passed
 * straight to the completer.
 */
package com.lansaren.android.module.galois.fragments

import androidx.concurrent.futures.CallbackToFutureAdapter

class GetScanTransformCallback(private val completer: CallbackToFutureAdapter.Completer<FloatArray>) :
	(FloatArray?) -> Unit {
	override fun invoke(t: FloatArray?) {
		completer.set(t)
	}
}
