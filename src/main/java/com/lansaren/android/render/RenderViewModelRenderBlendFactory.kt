/*
 * Each invoke returns a new RsMutableLiveData<Boolean>, built with no starting value passed in.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelRenderBlendFactory : () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> {
        return RsMutableLiveData()
    }
}
