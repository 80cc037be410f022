/*
 * Returns the host activity's ViewModelStore on each invoke, so it outlives the fragment;
 * requireActivity throws IllegalStateException when the fragment is detached.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.activity.BaseFragment

import kotlin.jvm.functions.Function0

class RsActivityStoreProvider12(
    private val fragment: BaseFragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
