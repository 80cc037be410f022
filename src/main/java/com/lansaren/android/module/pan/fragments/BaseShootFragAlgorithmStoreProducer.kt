/*
 * Returns the host activity's ViewModelStore on each call, so the view models it backs are shared
 * across that activity's fragments.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

internal class BaseShootFragAlgorithmStoreProducer(private val fragment: BaseFragment) :
    (() -> ViewModelStore) {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
