package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Each call builds a new factory bound to the given fragment.
 */
internal class BaseShootFragFactoryProducer5(private val fragment: BaseFragment) : () -> BaseShootFragViewModelFactory5 {
    override fun invoke(): BaseShootFragViewModelFactory5 {
        return BaseShootFragViewModelFactory5(fragment)
    }
}
