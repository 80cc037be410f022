/*
 * Confirmation dialog built on CommonConfirmDialog whose isCancelable override always returns
 * true.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Context

import com.lansaren.android.widget.CommonConfirmDialog

class OnBackConfirmDialog(context: Context) : CommonConfirmDialog(context) {

	override fun isCancelable(): Boolean {
		return true
	}

}
