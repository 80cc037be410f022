/*
 * Returns a new RsMutableLiveData whose type allows a null BaseFeature on every call, so separate
 * callers never share one.
 */
package com.lansaren.android.render

import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelSelectedFeatureFactory : () -> RsMutableLiveData<BaseFeature?> {
    override fun invoke(): RsMutableLiveData<BaseFeature?> {
        return RsMutableLiveData()
    }
}
