/*
 * Zero-argument supplier that builds a new ViewModelFactory13 for the captured fragment on every
 * call.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ViewModelFactoryLambda13(private val fragment: BaseFragment) : () -> ViewModelFactory13 {
	override fun invoke(): ViewModelFactory13 {
		return ViewModelFactory13(fragment)
	}
}
