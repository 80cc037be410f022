package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Returns a new factory on each call, bound to this fragment.
 */
class FloorAlignFactoryProvider15(private val fragment: BaseFragment) : () -> FloorAlignViewModelFactory15 {
    override fun invoke(): FloorAlignViewModelFactory15 = FloorAlignViewModelFactory15(fragment)
}
