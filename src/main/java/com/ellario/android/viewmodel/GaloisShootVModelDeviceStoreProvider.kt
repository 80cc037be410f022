/*
 * Exposes the wrapped RsViewModel's store, the same call whose result the device factory hands to
 * bindStore.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.viewmodel.RsViewModel

class GaloisShootVModelDeviceStoreProvider(private val rsViewModel: RsViewModel) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return rsViewModel.storeByLazy().value
    }
}
