package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Creates a new factory on every call and caches nothing.
 */
class PanShootFragViewModelFactoryProvider5(private val fragment: BaseFragment) : () -> PanShootFragViewModelFactory5 {
    override fun invoke(): PanShootFragViewModelFactory5 = PanShootFragViewModelFactory5(fragment)
}
