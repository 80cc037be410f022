package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Returns a new factory on each call, bound to this fragment.
 */
class FloorAlignFactoryProvider13(private val fragment: BaseFragment) : () -> FloorAlignViewModelFactory13 {
    override fun invoke(): FloorAlignViewModelFactory13 = FloorAlignViewModelFactory13(fragment)
}
