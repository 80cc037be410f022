package com.lansaren.android.render

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Makes a new factory on each call, tied to the given fragment.
 */
internal class ActivityViewModelFactorySupplier3(private val fragment: BaseFragment) : Function0<ActivityViewModelFactory3> {
    override fun invoke(): ActivityViewModelFactory3 {
        return ActivityViewModelFactory3(fragment)
    }
}
