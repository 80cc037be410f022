/*
 * Returns a fresh RsActivityViewModelFactory17 for the held fragment on every invoke, usable as a
 * factory producer function.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

import kotlin.jvm.functions.Function0

class RsActivityFactoryProvider17(
    private val fragment: BaseFragment
) : Function0<RsActivityViewModelFactory17> {
    override fun invoke(): RsActivityViewModelFactory17 {
        return RsActivityViewModelFactory17(fragment)
    }
}
