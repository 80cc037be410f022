/*
 * Each call builds a new TarTransferTipVModelFactory1 over the same rsViewModel, matching a
 * factory-producer function type.
 */
package com.lansaren.android.module.galois.vm

import androidx.lifecycle.ViewModelProvider
import com.lansaren.android.structure.viewmodel.RsViewModel

internal class TarTransferTipVModelFactoryProducer1(private val rsViewModel: RsViewModel) : () -> ViewModelProvider.Factory {
    override fun invoke() = TarTransferTipVModelFactory1(rsViewModel)
}
