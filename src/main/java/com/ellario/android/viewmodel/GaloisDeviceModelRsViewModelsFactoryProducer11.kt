package com.ellario.android.viewmodel

/**
 * Supplies the reflective factory that builds module-scoped view models.
 */
typealias GaloisDeviceModelRsViewModelsFactoryProducer11 = () -> GaloisDeviceModelRsViewModelsFactory11
