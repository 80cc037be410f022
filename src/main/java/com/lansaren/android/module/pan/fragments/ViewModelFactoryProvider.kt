/*
 * Returns a new FragmentViewModelFactory for the given fragment on every call; no factory is
 * cached between calls.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class ViewModelFactoryProvider(
    private val fragment: BaseFragment
) : () -> FragmentViewModelFactory {
    override fun invoke(): FragmentViewModelFactory {
        return FragmentViewModelFactory(
            fragment
        )
    }
}
