/*
 * Supplies the host activity's view model store for a BaseFragment, so requireActivity throws if
 * the fragment is detached.
 */
package com.lansaren.android.structure

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class ActivityStoreFromFragment(
    private val fragment: BaseFragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
