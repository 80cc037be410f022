/*
 * Supplies GaloisShootVModelDeviceFactory as a no-argument function, building a new factory over
 * the same RsViewModel on every invoke.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

class GaloisShootVModelDeviceFactoryProvider(private val rsViewModel: RsViewModel) :
    () -> GaloisShootVModelDeviceFactory {
    override fun invoke(): GaloisShootVModelDeviceFactory {
        return GaloisShootVModelDeviceFactory(rsViewModel)
    }
}
