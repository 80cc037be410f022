/*
 * Supplies GaloisShootVModelAlgorithmFactory as a no-argument function, building a new factory
 * over the same RsViewModel on every invoke.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

class GaloisShootVModelAlgorithmFactoryProvider(private val rsViewModel: RsViewModel) :
    () -> GaloisShootVModelAlgorithmFactory {
    override fun invoke(): GaloisShootVModelAlgorithmFactory {
        return GaloisShootVModelAlgorithmFactory(rsViewModel)
    }
}
