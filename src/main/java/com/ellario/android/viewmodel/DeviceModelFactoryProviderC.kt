package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Each call builds a new C factory over the same RsViewModel.
 */
internal class DeviceModelFactoryProviderC (private val rsViewModel: RsViewModel) :
    () -> DeviceModelViewModelFactoryC {
    override fun invoke(): DeviceModelViewModelFactoryC {
        return DeviceModelViewModelFactoryC(rsViewModel)
    }
}
