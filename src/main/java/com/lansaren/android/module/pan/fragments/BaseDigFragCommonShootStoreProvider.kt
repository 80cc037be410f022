/*
 * Returns the host activity's ViewModelStore each time it is invoked.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class BaseDigFragCommonShootStoreProvider(val fragment: BaseFragment) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        return fragment.requireActivity().viewModelStore
    }
}
