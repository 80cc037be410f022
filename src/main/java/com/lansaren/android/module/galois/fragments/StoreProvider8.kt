/*
 * Yields the host activity's ViewModelStore on each call; requireActivity throws
 * IllegalStateException when the fragment is not attached.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class StoreProvider8(private val fragment: BaseFragment) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
