/*
 * Builds a new BaseShootFragAlgorithmViewModelFactory around the held fragment on each invoke;
 * BaseShootFrag hands it to ViewModelLazy for its algorithm-scoped view models.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class BaseShootFragAlgorithmFactoryProducer(private val fragment: BaseFragment) : () -> BaseShootFragAlgorithmViewModelFactory {
    override fun invoke(): BaseShootFragAlgorithmViewModelFactory {
        return BaseShootFragAlgorithmViewModelFactory(fragment)
    }
}
