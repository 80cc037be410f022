package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

// Supplies the factory for view models scoped to the fragment's activity
class BaseDigFragSnapshotFactoryProvider(private val fragment: BaseFragment) : () -> BaseDigFragSnapshotViewModelFactory {
    /**
     * Does not touch the activity, so it can run before the fragment is attached.
     */
    override fun invoke(): BaseDigFragSnapshotViewModelFactory = BaseDigFragSnapshotViewModelFactory(fragment)
}
