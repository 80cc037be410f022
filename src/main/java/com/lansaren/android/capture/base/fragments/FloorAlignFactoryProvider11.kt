package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Returns a new factory on each call, bound to this fragment.
 */
class FloorAlignFactoryProvider11(private val fragment: BaseFragment) : () -> FloorAlignViewModelFactory11 {
    override fun invoke(): FloorAlignViewModelFactory11 = FloorAlignViewModelFactory11(fragment)
}
