package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

// Supplies the factory for view models scoped to the fragment's activity
class BaseDigFragPanDeviceFactoryProvider(private val fragment: BaseFragment) : () -> BaseDigFragPanDeviceViewModelFactory {
    /**
     * Does not touch the activity, so it can run before the fragment is attached.
     */
    override fun invoke(): BaseDigFragPanDeviceViewModelFactory = BaseDigFragPanDeviceViewModelFactory(fragment)
}
