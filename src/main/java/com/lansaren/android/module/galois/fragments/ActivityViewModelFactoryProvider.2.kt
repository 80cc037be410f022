package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

class ActivityViewModelFactoryProvider(private val fragment: BaseFragment) :
    () -> ActivityViewModelFactory {
    /**
     * Builds a new factory on every call, bound to this fragment.
     */
    override fun invoke(): ActivityViewModelFactory {
        return ActivityViewModelFactory(fragment)
    }
}
