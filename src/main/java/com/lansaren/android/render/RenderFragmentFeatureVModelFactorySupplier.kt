/*
 * Supplies a RenderFragmentFeatureVModelFactory for the held fragment; each invoke builds a new
 * factory.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.activity.BaseFragment

internal class RenderFragmentFeatureVModelFactorySupplier(private val fragment: BaseFragment) : Function0<RenderFragmentFeatureVModelFactory> {
    override fun invoke(): RenderFragmentFeatureVModelFactory {
        return RenderFragmentFeatureVModelFactory(fragment)
    }
}
