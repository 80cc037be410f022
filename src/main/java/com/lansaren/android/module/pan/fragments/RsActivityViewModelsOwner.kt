package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.lansaren.android.structure.activity.BaseFragment

/**
 * Owner of a fragment's activity-scoped view models: the host activity's store, like the
 * fragments' store providers (e.g. PanShootFragShootStoreProvider). Throws while the
 * fragment is detached.
 */
internal class RsActivityViewModelsOwner(private val fragment: BaseFragment) : ViewModelStoreOwner {
    override fun getViewModelStore(): ViewModelStore = fragment.requireActivity().viewModelStore
}
