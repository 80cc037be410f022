/*
 * A no-argument function that creates a fresh FloorAlignDigViewModelFactory for the held fragment
 * on each call.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FloorAlignDigFactoryProvider(private val fragment: BaseFragment) : () -> FloorAlignDigViewModelFactory {
    override fun invoke(): FloorAlignDigViewModelFactory = FloorAlignDigViewModelFactory(fragment)
}
