/*
 * Singleton one-argument callback taking a nullable float array and returning nothing.
 */
package com.lansaren.android.module.galois.fragments

object EmptyDimensionCallback : (FloatArray?) -> Unit {
	override fun invoke(t: FloatArray?) {
		if (t?.isEmpty() == true) {
		}
	}
}
