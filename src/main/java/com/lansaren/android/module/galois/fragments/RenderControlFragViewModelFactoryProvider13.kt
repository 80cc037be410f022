/*
 * Each invoke builds a separate RenderControlFragViewModelFactory13 around the held fragment, so
 * callers never receive a shared factory.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.structure.activity.BaseFragment

internal class RenderControlFragViewModelFactoryProvider13(
    private val fragment: BaseFragment
) : Function0<RenderControlFragViewModelFactory13> {
    override fun invoke(): RenderControlFragViewModelFactory13 {
        return RenderControlFragViewModelFactory13(fragment)
    }
}
