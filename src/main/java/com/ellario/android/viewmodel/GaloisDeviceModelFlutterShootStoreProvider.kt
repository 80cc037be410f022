package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.viewmodel.RsViewModel

internal class GaloisDeviceModelFlutterShootStoreProvider (private val rsViewModel: RsViewModel) :
    () -> ViewModelStore {
    /**
     * Hands out the same Lazy store that GaloisDeviceModelFlutterShootFactory binds.
     */
    override fun invoke(): ViewModelStore {
        return rsViewModel.storeByLazy().value
    }
}
