/*
 * Exposes the wrapped RsViewModel's store, the same call whose result the project data factory
 * passes to bindStore.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.viewmodel.RsViewModel

class GaloisShootVModelProjectDataStoreProvider(private val rsViewModel: RsViewModel) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return rsViewModel.storeByLazy().value
    }
}
