package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature

class DeleteFeatureModelHandler56_1_4(private val renderFragment: RenderFragment) :
    (BaseFeature) -> Unit {
    override fun invoke(it: BaseFeature) {
        // Acts on the view model by id; the view is not called.
        renderFragment.featureViewModelOf.removeFeatureById(it.id)
    }
}
