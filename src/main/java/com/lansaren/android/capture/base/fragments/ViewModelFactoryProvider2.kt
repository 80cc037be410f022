/*
 * Creates a fresh ViewModelFactory2 bound to the fragment on every invocation.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ViewModelFactoryProvider2(private val fragment: BaseFragment) : () -> ViewModelFactory2 {
    override fun invoke() =
        ViewModelFactory2(fragment)
}
