/*
 * Works as a function object returning a new RsMutableLiveData<Float> on every invoke.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelTranslateGroupAlignHeightFactory : () -> RsMutableLiveData<Float> {
    override fun invoke(): RsMutableLiveData<Float> {
        return RsMutableLiveData()
    }
}
