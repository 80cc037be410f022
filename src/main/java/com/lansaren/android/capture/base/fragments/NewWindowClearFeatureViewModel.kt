/*
 * Clears the given feature in the fragment's algorithmModel by its id, without touching
 * featureView or the feature.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

class NewWindowClearFeatureViewModel(
    private val fragment: RenderFragmentForFlutter,
) : (BaseFeature) -> Unit {
    override fun invoke(feature: BaseFeature) {
        fragment.algorithmModel.clearFeature(feature.id)
    }
}
