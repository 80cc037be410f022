/*
 * Clears the given feature in the fragment's algorithmModel by its id, leaving featureView and the
 * feature object itself untouched.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.render.feature.BaseFeature

class LoadedScissors3dClearFeatureViewModel(
    private val fragment: RenderFragmentForFlutter,
) : (BaseFeature) -> Unit {
    override fun invoke(feature: BaseFeature) {
        fragment.algorithmModel.clearFeature(feature.id)
    }
}
