/*
 * Returns the owner's ViewModelStore as a () -> ViewModelStore supplier; unlike the other
 * initializers it creates nothing itself and reads the same storeByLazy() value that
 * RsViewModelFactory passes to bindStore.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore

import com.lansaren.android.structure.viewmodel.RsViewModel
import com.tencent.matrix.trace.core.AppMethodBeat

internal class RsViewModelStoreInitializer(
    private val rsViewModel: RsViewModel
) : () -> ViewModelStore {

    private fun createStore(): ViewModelStore {
        AppMethodBeat.i(143878)
        val store = rsViewModel.storeByLazy().value
        AppMethodBeat.o(143878)
        return store
    }

    override fun invoke(): ViewModelStore {
        AppMethodBeat.i(143880)
        val store = createStore()
        AppMethodBeat.o(143880)
        return store
    }
}
