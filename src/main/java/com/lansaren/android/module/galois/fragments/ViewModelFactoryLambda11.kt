/*
 * Zero-argument supplier that builds a new ViewModelFactory11 for the captured fragment on every
 * call.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ViewModelFactoryLambda11(private val fragment: BaseFragment) : () -> ViewModelFactory11 {
	override fun invoke(): ViewModelFactory11 {
		return ViewModelFactory11(fragment)
	}
}
