package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

// Supplies the factory for view models scoped to the fragment's activity
class BaseDigFragRsActivityViewModels17(private val fragment: BaseFragment) : () -> BaseDigFragRsActivityViewModels17Factory {
    /**
     * Does not touch the activity, so it can run before the fragment is attached.
     */
    override fun invoke(): BaseDigFragRsActivityViewModels17Factory = BaseDigFragRsActivityViewModels17Factory(fragment)
}
