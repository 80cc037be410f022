/*
 * Passes a feature and its new height, unchanged, to the fragment's onVerticalFeatureDragged as a
 * two-argument callback.
 */
package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature

internal class NewMirror3dAdjustFeatureHeightHandler(private val fragment: RenderFragment) : Function2<BaseFeature, Float, Unit> {
    override fun invoke(baseFeature: BaseFeature, height: Float) {
        fragment.onVerticalFeatureDragged(baseFeature, height)
    }
}
