/*
 * Supplies the hosting activity's ViewModelStore for the captured fragment, read on each call;
 * requireActivity throws if the fragment is detached.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.activity.BaseFragment

class ViewModelStoreLambda12(private val fragment: BaseFragment) : () -> ViewModelStore {
	override fun invoke(): ViewModelStore {
		return fragment.requireActivity().viewModelStore
	}
}
