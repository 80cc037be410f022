/*
 * Creates a new RenderControlFragViewModelFactory1 bound to the held fragment on every invoke, so
 * no two calls share a factory.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class RenderControlFragViewModelFactoryProvider1(
    private val fragment: BaseFragment
) : Function0<RenderControlFragViewModelFactory1> {
    override fun invoke(): RenderControlFragViewModelFactory1 {
        return RenderControlFragViewModelFactory1(fragment)
    }
}
