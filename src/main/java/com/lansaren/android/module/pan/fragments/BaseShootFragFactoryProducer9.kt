package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Each call builds a new factory bound to the given fragment.
 */
internal class BaseShootFragFactoryProducer9(private val fragment: BaseFragment) : () -> BaseShootFragViewModelFactory9 {
    override fun invoke(): BaseShootFragViewModelFactory9 {
        return BaseShootFragViewModelFactory9(fragment)
    }
}
