package com.lansaren.android.render

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Makes a new factory on each call, tied to the given fragment.
 */
internal class ActivityViewModelFactorySupplier1(private val fragment: BaseFragment) : Function0<ActivityViewModelFactory1> {
    override fun invoke(): ActivityViewModelFactory1 {
        return ActivityViewModelFactory1(fragment)
    }
}
