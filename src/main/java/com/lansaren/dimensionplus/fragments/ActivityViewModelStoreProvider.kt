/*
 * Returns the hosting activity's ViewModelStore on each call; requireActivity throws if the
 * fragment is not attached.
 */
package com.lansaren.dimensionplus.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

@Suppress("ktlint:standard:filename")
class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
