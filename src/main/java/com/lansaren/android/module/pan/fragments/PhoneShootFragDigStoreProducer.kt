/*
 * Returns the hosting activity's ViewModelStore each time it is invoked; requireActivity throws if
 * the fragment is detached.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseFragment

private class PhoneShootFragDigStoreProducer(private val fragment: BaseFragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
