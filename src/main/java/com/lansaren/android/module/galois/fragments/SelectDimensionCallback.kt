/*
 * Any non-null array, even an empty one, triggers editScan for the stored scan id; the contents
 * are unused and null does nothing.
 */
package com.lansaren.android.module.galois.fragments

class SelectDimensionCallback(
	private val galois: ManualAlignFragGalois,
	private val scanId: String
) :
	(FloatArray?) -> Unit {
	override fun invoke(t: FloatArray?) {
		if (t != null) {
			ManualAlignFragGalois.renderViewModelOf(galois).editScan(scanId)
		}
	}
}
