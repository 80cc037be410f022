/*
 * Mutable holder for an info string and a selection flag, initially empty and unselected.
 */
package com.lansaren.android.module.galois.model

class ShowReferredScanInfoResult {
	var info: String = ""
		set(value) {
			field = value
		}

	var selected: Boolean = false
		set(value) {
			field = value
		}
}
