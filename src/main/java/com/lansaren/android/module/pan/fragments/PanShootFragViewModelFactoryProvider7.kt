package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Creates a new factory on every call and caches nothing.
 */
class PanShootFragViewModelFactoryProvider7(private val fragment: BaseFragment) : () -> PanShootFragViewModelFactory7 {
    override fun invoke(): PanShootFragViewModelFactory7 = PanShootFragViewModelFactory7(fragment)
}
