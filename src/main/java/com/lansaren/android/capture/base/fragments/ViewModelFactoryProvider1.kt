/*
 * Hands out a new ViewModelFactory1 for the fragment on each call.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ViewModelFactoryProvider1(private val fragment: BaseFragment) : () -> ViewModelFactory1 {
    override fun invoke() =
        ViewModelFactory1(fragment)
}
