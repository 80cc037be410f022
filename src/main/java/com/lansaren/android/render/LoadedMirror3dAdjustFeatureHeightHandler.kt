/*
 * Callback that passes a feature and a height unchanged to
 * RenderFragment.onVerticalFeatureDragged, with no check or conversion of the value.
 */
package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature

class LoadedMirror3dAdjustFeatureHeightHandler(private val renderFragment: RenderFragment) :
    (BaseFeature, Float) -> Unit {
    override fun invoke(baseFeature: BaseFeature, height: Float) {
        renderFragment.onVerticalFeatureDragged(baseFeature, height)
    }
}
