package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Each call builds a new GaloisDeviceModelFlutterShootFactory over the same RsViewModel.
 */
internal class GaloisDeviceModelFlutterShootFactoryProvider (private val rsViewModel: RsViewModel) :
    () -> GaloisDeviceModelFlutterShootFactory {
    override fun invoke(): GaloisDeviceModelFlutterShootFactory {
        return GaloisDeviceModelFlutterShootFactory(rsViewModel)
    }
}
