/*
 * Callback that removes the feature from featureViewOf, skipped when that is null, and then sets
 * the feature's status to Selected in either case.
 */
package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature

class NewScissorsRemoveSelectFeatureHandler(private val renderFragment: RenderFragment) :
    (BaseFeature) -> Unit {
    override fun invoke(it: BaseFeature) {
        renderFragment.featureViewOf?.removeFeature(it)
        it.status = BaseFeature.Status.Selected
    }
}
