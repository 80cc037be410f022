/*
 * Supplies a RenderFragmentRenderViewModelFactory for the held fragment; each invoke builds a new
 * factory.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.activity.BaseFragment

internal class RenderFragmentRenderViewModelFactorySupplier(private val fragment: BaseFragment) : Function0<RenderFragmentRenderViewModelFactory> {
    override fun invoke(): RenderFragmentRenderViewModelFactory {
        return RenderFragmentRenderViewModelFactory(fragment)
    }
}
