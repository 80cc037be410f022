/*
 * Every invoke constructs a new RenderControlFragViewModelFactory17 for the held fragment, so no
 * factory instance is shared.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class RenderControlFragViewModelFactoryProvider17(
    private val fragment: BaseFragment
) : Function0<RenderControlFragViewModelFactory17> {
    override fun invoke(): RenderControlFragViewModelFactory17 {
        return RenderControlFragViewModelFactory17(fragment)
    }
}
