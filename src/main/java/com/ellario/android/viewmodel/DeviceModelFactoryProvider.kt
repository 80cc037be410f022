package com.ellario.android.viewmodel

import com.lansaren.android.structure.viewmodel.RsViewModel

/**
 * Each call builds a new factory bound to the same RsViewModel.
 */
internal class DeviceModelFactoryProvider(private val rsViewModel: RsViewModel) :
    () -> DeviceModelViewModelFactory {
    override fun invoke(): DeviceModelViewModelFactory {
        return DeviceModelViewModelFactory(rsViewModel)
    }
}
