/*
 * Passes the feature and the length len straight to the fragment's invokeAdjustFeatureHeight; no
 * check or conversion happens here.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

class LoadedMirror3dAdjustFeatureHeight(
    private val fragment: RenderFragmentForFlutter,
) : (BaseFeature, Float) -> Unit {
    override fun invoke(feature: BaseFeature, len: Float) {
        fragment.invokeAdjustFeatureHeight(feature, len)
    }
}
