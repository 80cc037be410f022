/*
 * Each call yields the host activity's view model store for the held fragment and throws when no
 * activity is attached.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

internal class RenderControlFragViewModelStoreProvider12(
    private val fragment: BaseFragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
