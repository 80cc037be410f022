package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Each call builds a new factory bound to the given fragment.
 */
internal class BaseShootFragFactoryProducer7(private val fragment: BaseFragment) : () -> BaseShootFragViewModelFactory7 {
    override fun invoke(): BaseShootFragViewModelFactory7 {
        return BaseShootFragViewModelFactory7(fragment)
    }
}
