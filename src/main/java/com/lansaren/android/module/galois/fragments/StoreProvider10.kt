/*
 * Returns the ViewModelStore of the fragment's host activity; requireActivity throws if the
 * fragment has no activity.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

internal class StoreProvider10(private val fragment: BaseFragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
