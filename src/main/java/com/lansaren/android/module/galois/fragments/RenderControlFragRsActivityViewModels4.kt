/*
 * Gives callers the activity-level ViewModelStore for the held fragment rather than the fragment's
 * own store.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.activity.BaseFragment

internal class RenderControlFragRsActivityViewModels4 (private val fragment: BaseFragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().getViewModelStore()
    }
}
