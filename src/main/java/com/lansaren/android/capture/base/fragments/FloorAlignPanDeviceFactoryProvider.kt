/*
 * A no-argument function that creates a fresh FloorAlignPanDeviceViewModelFactory for the held
 * fragment on each call.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FloorAlignPanDeviceFactoryProvider(private val fragment: BaseFragment) : () -> FloorAlignPanDeviceViewModelFactory {
    override fun invoke(): FloorAlignPanDeviceViewModelFactory = FloorAlignPanDeviceViewModelFactory(fragment)
}
