/*
 * Returns the host activity's ViewModelStore each time it is invoked; requireActivity throws an
 * IllegalStateException if the fragment is not attached.
 */
package com.lansaren.dimensionplus.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 用于延迟获取Activity的ViewModelStore
 */
private class ActivityViewModelStoreBlock(
    private val fragment: Fragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
