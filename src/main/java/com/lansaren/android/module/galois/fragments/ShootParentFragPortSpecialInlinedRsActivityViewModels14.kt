/*
 * Supplies the hosting activity's ViewModelStore through a no-argument function, resolved from the
 * fragment on each call.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.activity.BaseFragment

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ShootParentFragPortSpecialInlinedRsActivityViewModels14(private val fragment: BaseFragment) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    override operator fun invoke(): ViewModelStore {
        // requireActivity throws IllegalStateException while the fragment is not attached to an
        // activity.
        return fragment.requireActivity().viewModelStore
    }
}
