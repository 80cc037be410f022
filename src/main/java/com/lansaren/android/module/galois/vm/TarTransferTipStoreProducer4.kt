/*
 * Adapts rsViewModel to the () -> ViewModelStore shape. It reads storeByLazy().value on every
 * invoke and keeps no copy of its own.
 */
package com.lansaren.android.module.galois.vm

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Returns rsViewModel's lazily created store.
 */
internal class TarTransferTipVModelStoreProducer4(private val rsViewModel: RsViewModel) : () -> ViewModelStore {
    override fun invoke() = rsViewModel.storeByLazy().value
}
