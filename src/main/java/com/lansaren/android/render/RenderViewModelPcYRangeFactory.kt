/*
 * Returns a new RsMutableLiveData holding a Pair of two Floats on each call, with no starting
 * value passed in.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelPcYRangeFactory : () -> RsMutableLiveData<Pair<Float, Float>> {
    override fun invoke(): RsMutableLiveData<Pair<Float, Float>> {
        return RsMutableLiveData()
    }
}
