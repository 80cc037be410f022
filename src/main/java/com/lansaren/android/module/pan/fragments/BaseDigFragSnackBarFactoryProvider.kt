package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

// Supplies the factory for view models scoped to the fragment's activity
class BaseDigFragSnackBarFactoryProvider(private val fragment: BaseFragment) : () -> BaseDigFragSnackBarViewModelFactory {
    /**
     * Does not touch the activity, so it can run before the fragment is attached.
     */
    override fun invoke(): BaseDigFragSnackBarViewModelFactory = BaseDigFragSnackBarViewModelFactory(fragment)
}
