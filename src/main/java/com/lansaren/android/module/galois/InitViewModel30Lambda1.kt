package com.lansaren.android.module.galois

// Callback that intentionally does nothing
internal object InitViewModel30Lambda1 : (() -> Unit) {
	override operator fun invoke(): Unit {
	}
}
