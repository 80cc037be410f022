package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Each call builds a new B factory over the same RsViewModel.
 */
internal class DeviceModelFactoryProviderB (private val rsViewModel: RsViewModel) :
    () -> DeviceModelViewModelFactoryB {
    override fun invoke(): DeviceModelViewModelFactoryB {
        return DeviceModelViewModelFactoryB(rsViewModel)
    }
}
