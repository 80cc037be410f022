/*
 * Zero-argument supplier that builds a new ViewModelFactory1 for the captured fragment on every
 * call.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ViewModelFactoryLambda1(private val fragment: BaseFragment) : () -> ViewModelFactory1 {
	override fun invoke(): ViewModelFactory1 {
		return ViewModelFactory1(fragment)
	}
}
