/*
 * Acts as a supplier of factories: each invocation returns a new ActivityViewModelFactory for the
 * stored fragment.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ActivityViewModelFactoryProvider(
    private val fragment : BaseFragment
) : ()->ActivityViewModelFactory{
    override fun invoke()=ActivityViewModelFactory(fragment)
}
