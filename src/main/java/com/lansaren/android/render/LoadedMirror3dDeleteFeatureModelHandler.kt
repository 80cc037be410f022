/*
 * Callback that removes the given feature's entry from featureViewModelOf by id only;
 * featureViewOf is left untouched.
 */
package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature

class LoadedMirror3dDeleteFeatureModelHandler(private val renderFragment: RenderFragment) :
    (BaseFeature) -> Unit {
    override fun invoke(it: BaseFeature) {
        renderFragment.featureViewModelOf.removeFeatureById(it.id)
    }
}
