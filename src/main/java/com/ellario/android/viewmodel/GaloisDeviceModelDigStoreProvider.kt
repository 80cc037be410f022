/*
 * Supplies, on each call, the ViewModelStore held as the value of the RsViewModel's storeByLazy.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.viewmodel.RsViewModel

internal class GaloisDeviceModelDigStoreProvider (private val rsViewModel: RsViewModel) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return rsViewModel.storeByLazy().value
    }
}
