/*
 * Builds a new BaseShootFragProjectViewModelFactory around the held fragment on each invoke;
 * BaseShootFrag hands it to ViewModelLazy for its project-scoped view models.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class BaseShootFragProjectFactoryProducer(private val fragment: BaseFragment) : () -> BaseShootFragProjectViewModelFactory {
    override fun invoke(): BaseShootFragProjectViewModelFactory {
        return BaseShootFragProjectViewModelFactory(fragment)
    }
}
