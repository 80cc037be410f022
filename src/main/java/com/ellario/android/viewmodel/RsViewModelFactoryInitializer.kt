/*
 * Defers building an RsViewModelFactory until invoked, in the () -> RsViewModelFactory shape, so
 * it can be handed to code that wants a factory supplier.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel
import com.tencent.matrix.trace.core.AppMethodBeat

internal class RsViewModelFactoryInitializer(
    private val rsViewModel: RsViewModel
) : () -> RsViewModelFactory {

    private fun createFactory(): RsViewModelFactory {
        AppMethodBeat.i(126637)
        val factory = RsViewModelFactory(rsViewModel)
        AppMethodBeat.o(126637)
        return factory
    }

    override fun invoke(): RsViewModelFactory {
        AppMethodBeat.i(126639)
        // Each call builds a new factory, but all of them use the same rsViewModel owner.
        val factory = createFactory()
        AppMethodBeat.o(126639)
        return factory
    }

}
