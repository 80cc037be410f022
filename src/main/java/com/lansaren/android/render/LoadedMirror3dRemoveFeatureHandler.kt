/*
 * Callback that removes the given feature from featureViewOf, and does nothing when featureViewOf
 * is null.
 */
package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature

class LoadedMirror3dRemoveFeatureHandler(private val renderFragment: RenderFragment) :
    (BaseFeature) -> Unit {
    override fun invoke(it: BaseFeature) {
        renderFragment.featureViewOf?.removeFeature(it)
    }
}
