/*
 * A no-argument function that returns a new FloorAlignVModelFactory for the held fragment on each
 * call.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FloorAlignVModelFactoryProvider(private val fragment: BaseFragment) : () -> FloorAlignVModelFactory {
    override fun invoke(): FloorAlignVModelFactory = FloorAlignVModelFactory(fragment)
}
