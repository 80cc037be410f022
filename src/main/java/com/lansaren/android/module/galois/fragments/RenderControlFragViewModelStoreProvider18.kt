/*
 * Gives the activity-level view model store of the held fragment on each call; it throws if the
 * fragment is detached.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

internal class RenderControlFragViewModelStoreProvider18(
    private val fragment: BaseFragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
