/*
 * Function object returning the hosting activity's ViewModelStore at each call; requireActivity
 * throws if the fragment is not attached then.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class ActivityViewModelStoreProvider(private val fragment: BaseFragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
