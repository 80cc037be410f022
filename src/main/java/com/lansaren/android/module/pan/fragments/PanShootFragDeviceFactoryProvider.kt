/*
 * Returns a new PanShootFragDeviceViewModelFactory, built around the stored fragment, each time it
 * is invoked as a function.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

class PanShootFragDeviceFactoryProvider(private val fragment: BaseFragment) : () -> PanShootFragDeviceViewModelFactory {
    override fun invoke(): PanShootFragDeviceViewModelFactory = PanShootFragDeviceViewModelFactory(fragment)
}
