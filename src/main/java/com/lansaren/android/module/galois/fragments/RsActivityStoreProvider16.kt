/*
 * Returns the ViewModelStore of the fragment's activity, looked up at call time. requireActivity
 * throws when the fragment is not attached.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.activity.BaseFragment

internal class RsActivityStoreProvider16(private val f: BaseFragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = f.requireActivity().viewModelStore
}
