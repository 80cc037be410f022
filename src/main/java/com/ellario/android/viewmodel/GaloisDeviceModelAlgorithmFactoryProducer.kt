/*
 * Names a no-argument function that supplies a GaloisDeviceModelAlgorithmFactory when called.
 */
package com.ellario.android.viewmodel

typealias GaloisDeviceModelAlgorithmFactoryProducer = () -> GaloisDeviceModelAlgorithmFactory
