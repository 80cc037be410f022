package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

class RsViewModelFactoryProvider3(private val rsViewModel: RsViewModel) :
    () -> RsViewModelFactory3 {
    /**
     * Each call builds a separate factory over the same rsViewModel.
     */
    override fun invoke(): RsViewModelFactory3 {
        return RsViewModelFactory3(rsViewModel)
    }
}
