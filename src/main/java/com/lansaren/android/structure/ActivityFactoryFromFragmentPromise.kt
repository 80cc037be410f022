/*
 * Function object that builds a new ActivityFragmentViewModelFactory bound to the given
 * BaseFragment on each call.
 */
package com.lansaren.android.structure

import com.lansaren.android.structure.activity.BaseFragment

class ActivityFactoryFromFragmentPromise(
    private val fragment: BaseFragment
) : () -> ActivityFragmentViewModelFactory {

    override fun invoke(): ActivityFragmentViewModelFactory {
        return ActivityFragmentViewModelFactory(fragment)
    }
}
