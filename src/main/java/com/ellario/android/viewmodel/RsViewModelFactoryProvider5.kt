package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

class RsViewModelFactoryProvider5(private val rsViewModel: RsViewModel) :
    () -> RsViewModelFactory5 {
    /**
     * A new factory per call, all sharing the one rsViewModel.
     */
    override fun invoke(): RsViewModelFactory5 {
        return RsViewModelFactory5(rsViewModel)
    }
}
