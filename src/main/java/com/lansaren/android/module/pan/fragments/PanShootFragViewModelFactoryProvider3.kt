package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Creates a new factory on every call and caches nothing.
 */
class PanShootFragViewModelFactoryProvider3(private val fragment: BaseFragment) : () -> PanShootFragViewModelFactory3 {
    override fun invoke(): PanShootFragViewModelFactory3 = PanShootFragViewModelFactory3(fragment)
}
