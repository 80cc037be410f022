/*
 * Function object that passes a feature and a float unchanged to the fragment's
 * invokeAdjustFeatureHeight, which performs the adjustment itself.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

internal class NewMirror3dAdjustFeatureHeight(private val renderFragment: RenderFragmentForFlutter) : (BaseFeature, Float) -> Unit {
    override fun invoke(
        baseFeature: BaseFeature,
        p2: Float
    ) {
        renderFragment.invokeAdjustFeatureHeight(baseFeature, p2)
    }
}
