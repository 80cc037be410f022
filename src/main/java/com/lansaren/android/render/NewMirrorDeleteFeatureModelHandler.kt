/*
 * Deletes the feature from the fragment's feature view model, looking it up by the feature's id.
 */
package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature

internal class NewMirrorDeleteFeatureModelHandler(private val fragment: RenderFragment) : Function1<BaseFeature, Unit> {
    override fun invoke(it: BaseFeature) {
        fragment.featureViewModel.removeFeatureById(it.id)
    }
}
