/*
 * Returns the algorithm model's checkAlignReady result for this fragment, unchanged.
 */
package com.lansaren.android.module.galois.fragments

fun ManualAlignFragGalois.isAligning(): Boolean {
	return ManualAlignFragGalois.algorithmModelOf(this).checkAlignReady()
}
