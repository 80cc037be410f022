package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

class RemoveFeature18_10(
    private val fragment: RenderFragmentForFlutter,
) : (BaseFeature) -> Unit {
    override fun invoke(feature: BaseFeature) {
        // Nothing is removed while featureView is null at invocation.
        fragment.featureView?.removeFeature(feature)
    }
}
