/*
 * Produces a new RenderControlFragViewModelFactory15 wrapping the held fragment whenever it is
 * invoked, so no factory is reused.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class RenderControlFragViewModelFactoryProvider15(
    private val fragment: BaseFragment
) : Function0<RenderControlFragViewModelFactory15> {
    override fun invoke(): RenderControlFragViewModelFactory15 {
        return RenderControlFragViewModelFactory15(fragment)
    }
}
