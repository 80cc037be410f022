package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

class RsViewModelFactoryProvider1(private val rsViewModel: RsViewModel) :
    () -> RsViewModelFactory1 {
    /**
     * Builds a new factory on every call, all tied to the same rsViewModel.
     */
    override fun invoke(): RsViewModelFactory1 {
        return RsViewModelFactory1(rsViewModel)
    }
}
