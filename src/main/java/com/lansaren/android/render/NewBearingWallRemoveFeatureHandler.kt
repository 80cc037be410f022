/*
 * Removes the given feature from the fragment's feature view, and does nothing while that view is
 * null.
 */
package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature

internal class NewBearingWallRemoveFeatureHandler(private val fragment: RenderFragment) : Function1<BaseFeature, Unit> {
    override fun invoke(it: BaseFeature) {
        fragment.featureView?.removeFeature(it)
    }
}
