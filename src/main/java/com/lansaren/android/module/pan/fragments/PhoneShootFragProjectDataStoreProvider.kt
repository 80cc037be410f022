/*
 * Gives callers the activity's ViewModelStore, so project data view models survive this fragment's
 * recreation.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class PhoneShootFragProjectDataStoreProvider(
    private val fragment: BaseFragment,
) : Function0<ViewModelStore> {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
