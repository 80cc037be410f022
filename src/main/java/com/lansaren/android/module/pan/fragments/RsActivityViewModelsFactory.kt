package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

/**
 * Creates a [RsActivityViewModelsOwner] for the given fragment on each call.
 */
internal class RsActivityViewModelsFactory(private val fragment: BaseFragment) : () -> RsActivityViewModelsOwner {
    /**
     * Every owner wraps the same fragment; this factory keeps nothing between calls.
     */
    override fun invoke(): RsActivityViewModelsOwner = RsActivityViewModelsOwner(fragment)
}
