/*
 * Builds a fresh FragmentViewModelFactory2 for the fragment each time it is invoked, with no
 * instance kept between calls.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class ViewModelFactoryProvider2(
    private val fragment: BaseFragment
) : () -> FragmentViewModelFactory2 {
    override fun invoke(): FragmentViewModelFactory2 {
        return FragmentViewModelFactory2(
            fragment
        )
    }
}
