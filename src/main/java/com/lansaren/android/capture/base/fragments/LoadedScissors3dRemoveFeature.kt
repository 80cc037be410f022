/*
 * Removes the given feature from the fragment's featureView, and does nothing when featureView is
 * null at call time.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

class LoadedScissors3dRemoveFeature(
    private val fragment: RenderFragmentForFlutter,
) : (BaseFeature) -> Unit {
    override fun invoke(feature: BaseFeature) {
        fragment.featureView?.removeFeature(feature)
    }
}
