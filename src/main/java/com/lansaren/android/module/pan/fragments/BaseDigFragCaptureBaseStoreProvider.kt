package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

// Supplies the view model store of the fragment's activity
class BaseDigFragCaptureBaseStoreProvider(private val fragment: BaseFragment) : () -> ViewModelStore {
    /**
     * Throws IllegalStateException if the fragment is not attached to an activity.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
