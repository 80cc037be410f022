/*
 * Returns a new RsViewModelFactory for the held RsViewModel on every invocation, without caching
 * it.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

class RsViewModelFactoryProvider(private val rsViewModel: RsViewModel) : () -> RsViewModelFactory {
    override fun invoke(): RsViewModelFactory {
        return RsViewModelFactory(rsViewModel)
    }
}
