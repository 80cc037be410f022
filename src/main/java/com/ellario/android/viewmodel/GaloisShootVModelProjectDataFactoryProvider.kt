/*
 * Supplies GaloisShootVModelProjectDataFactory as a no-argument function, building a new factory
 * over the same RsViewModel on every invoke.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

class GaloisShootVModelProjectDataFactoryProvider(private val rsViewModel: RsViewModel) :
    () -> GaloisShootVModelProjectDataFactory {
    override fun invoke(): GaloisShootVModelProjectDataFactory {
        return GaloisShootVModelProjectDataFactory(rsViewModel)
    }
}
