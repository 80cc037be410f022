/*
 * Returns a new RenderControlFragViewModelFactory11 for the held fragment on each invoke, so no
 * two calls share a factory.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class RenderControlFragViewModelFactoryProvider11(
    private val fragment: BaseFragment
) : Function0<RenderControlFragViewModelFactory11> {
    override fun invoke(): RenderControlFragViewModelFactory11 {
        return RenderControlFragViewModelFactory11(fragment)
    }
}
