/*
 * Returns the host activity's view model store when invoked; requireActivity throws while the
 * fragment is detached.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class StoreLambda6(private val fragment: BaseFragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
