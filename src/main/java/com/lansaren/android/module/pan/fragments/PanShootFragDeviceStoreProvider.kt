/*
 * Returns the hosting activity's ViewModelStore, so models obtained through it are kept at
 * activity scope rather than fragment scope.
 */
package com.lansaren.android.module.pan.fragments

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.activity.BaseFragment

class PanShootFragDeviceStoreProvider(private val fragment: BaseFragment) : () -> ViewModelStore {
    /**
     * requireActivity throws if the fragment is not attached, so invoke only while attached.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
