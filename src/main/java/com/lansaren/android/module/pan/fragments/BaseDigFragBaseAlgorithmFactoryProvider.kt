package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

// Supplies the factory for view models scoped to the fragment's activity
class BaseDigFragBaseAlgorithmFactoryProvider(private val fragment: BaseFragment) : () -> BaseDigFragBaseAlgorithmViewModelFactory {
    /**
     * Does not touch the activity, so it can run before the fragment is attached.
     */
    override fun invoke(): BaseDigFragBaseAlgorithmViewModelFactory = BaseDigFragBaseAlgorithmViewModelFactory(fragment)
}
