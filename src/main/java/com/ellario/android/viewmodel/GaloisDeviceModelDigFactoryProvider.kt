/*
 * Supplies GaloisDeviceModelDigFactory as a no-argument function: each invoke builds a new factory
 * over the RsViewModel given at construction.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

internal class GaloisDeviceModelDigFactoryProvider(private val rsViewModel: RsViewModel) :
    () -> GaloisDeviceModelDigFactory {
    override fun invoke(): GaloisDeviceModelDigFactory {
        return GaloisDeviceModelDigFactory(rsViewModel)
    }
}
