package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature

class AdjustFeatureHeightHandler56_1_5(private val renderFragment: RenderFragment) :
    (BaseFeature, Float) -> Unit {
    override fun invoke(baseFeature: BaseFeature, height: Float) {
        // Height is passed through unchanged; no range check happens here.
        renderFragment.onVerticalFeatureDragged(baseFeature, height)
    }
}
