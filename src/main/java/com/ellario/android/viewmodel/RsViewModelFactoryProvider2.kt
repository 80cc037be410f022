/*
 * Each call builds a fresh RsViewModelFactory2 around the same RsViewModel and does not reuse
 * earlier instances.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

class RsViewModelFactoryProvider2(private val rsViewModel: RsViewModel) : () -> RsViewModelFactory2 {
    override fun invoke(): RsViewModelFactory2 {
        return RsViewModelFactory2(rsViewModel)
    }
}
