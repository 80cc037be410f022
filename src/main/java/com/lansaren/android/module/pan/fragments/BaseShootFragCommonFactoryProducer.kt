/*
 * Builds a new BaseShootFragCommonViewModelFactory around the held fragment on each invoke;
 * BaseShootFrag hands it to ViewModelLazy for its common-scoped view models.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class BaseShootFragCommonFactoryProducer(private val fragment: BaseFragment) : () -> BaseShootFragCommonViewModelFactory {
    override fun invoke(): BaseShootFragCommonViewModelFactory {
        return BaseShootFragCommonViewModelFactory(fragment)
    }
}
