/*
 * Hands back the host activity's ViewModelStore; requireActivity throws when the fragment is not
 * attached to an activity.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

internal class StoreProvider12(private val fragment: BaseFragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
