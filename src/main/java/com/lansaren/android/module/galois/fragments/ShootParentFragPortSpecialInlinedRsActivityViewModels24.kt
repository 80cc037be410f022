/*
 * Each invoke returns the ViewModelStore of the fragment's host activity; requireActivity throws
 * IllegalStateException while the fragment is detached.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

class ShootParentFragPortSpecialInlinedRsActivityViewModels24(private val fragment:
        BaseFragment) : () -> ViewModelStore {
  public override fun invoke(): ViewModelStore = fragment.requireActivity().getViewModelStore()
}
