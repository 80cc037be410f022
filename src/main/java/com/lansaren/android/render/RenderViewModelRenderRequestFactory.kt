/*
 * Supplies a new RsMutableLiveData of RenderRequest each time it is invoked, so no two callers
 * share one instance.
 */
package com.lansaren.android.render

import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelRenderRequestFactory : () -> RsMutableLiveData<RenderRequest> {
    override fun invoke(): RsMutableLiveData<RenderRequest> {
        return RsMutableLiveData()
    }
}
