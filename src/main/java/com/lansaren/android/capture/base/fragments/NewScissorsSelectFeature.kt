/*
 * Removes the feature from featureView when that view exists, then marks it Selected.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

class NewScissorsSelectFeature(
    private val fragment: RenderFragmentForFlutter,
) : (BaseFeature) -> Unit {
    override fun invoke(feature: BaseFeature) {
        fragment.featureView?.removeFeature(feature)
        // The status change runs even when featureView is null.
        feature.status = BaseFeature.Status.Selected
    }
}
