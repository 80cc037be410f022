package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

// Supplies the factory for view models scoped to the fragment's activity
class BaseDigFragCommonShootFactoryProvider(private val fragment: BaseFragment) : () -> BaseDigFragCommonShootViewModelFactory {
    /**
     * Does not touch the activity, so it can run before the fragment is attached.
     */
    override fun invoke(): BaseDigFragCommonShootViewModelFactory = BaseDigFragCommonShootViewModelFactory(fragment)
}
