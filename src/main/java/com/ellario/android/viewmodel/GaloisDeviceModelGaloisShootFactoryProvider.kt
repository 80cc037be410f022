package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Each call builds a new GaloisDeviceModelGaloisShootFactory over the same RsViewModel.
 */
internal class GaloisDeviceModelGaloisShootFactoryProvider (private val rsViewModel: RsViewModel) :
    () -> GaloisDeviceModelGaloisShootFactory {
    override fun invoke(): GaloisDeviceModelGaloisShootFactory {
        return GaloisDeviceModelGaloisShootFactory(rsViewModel)
    }
}
