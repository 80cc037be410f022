/*
 * Returns the hosting activity's ViewModelStore. It throws if the fragment is not attached.
 */
package com.lansaren.android.capture.base.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class ViewModelStoreProvider1(private val fragment: BaseFragment) : () -> ViewModelStore {
    override fun invoke() =
        fragment.requireActivity().viewModelStore
}
