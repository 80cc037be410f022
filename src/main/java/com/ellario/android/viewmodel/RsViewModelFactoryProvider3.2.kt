package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Every call yields a new RsViewModelFactory3 that wraps the same rsViewModel.
 */
class RsViewModelFactoryProvider3(private val rsViewModel: RsViewModel) : () -> RsViewModelFactory3 {
    override fun invoke(): RsViewModelFactory3 {
        return RsViewModelFactory3(rsViewModel)
    }
}
