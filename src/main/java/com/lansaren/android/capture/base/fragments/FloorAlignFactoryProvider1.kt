package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Returns a new factory on each call, bound to this fragment.
 */
class FloorAlignFactoryProvider1(private val fragment: BaseFragment) : () -> FloorAlignViewModelFactory1 {
    override fun invoke(): FloorAlignViewModelFactory1 = FloorAlignViewModelFactory1(fragment)
}
