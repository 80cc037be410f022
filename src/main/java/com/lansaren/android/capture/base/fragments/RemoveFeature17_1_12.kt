package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

class RemoveFeature17_1_12(
    private val fragment: RenderFragmentForFlutter,
) : (BaseFeature) -> Unit {
    override fun invoke(feature: BaseFeature) {
        // No removal happens while the fragment has no featureView set.
        fragment.featureView?.removeFeature(feature)
    }
}
