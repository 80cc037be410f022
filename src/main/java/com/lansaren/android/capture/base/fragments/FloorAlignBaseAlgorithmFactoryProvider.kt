/*
 * Acts as a no-argument function that builds a new FloorAlignBaseAlgorithmViewModelFactory for the
 * held fragment on every call.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class FloorAlignBaseAlgorithmFactoryProvider(private val fragment: BaseFragment) : () -> FloorAlignBaseAlgorithmViewModelFactory {
    override fun invoke(): FloorAlignBaseAlgorithmViewModelFactory = FloorAlignBaseAlgorithmViewModelFactory(fragment)
}
