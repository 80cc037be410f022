/*
 * When invoked, returns the ViewModelStore of the fragment's host activity, so view models are
 * shared at activity scope; requireActivity throws if the fragment is not attached.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

internal class ActivityStoreProvider2(
    private val fragment: BaseFragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
