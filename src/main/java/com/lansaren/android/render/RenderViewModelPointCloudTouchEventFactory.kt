/*
 * Works as a no-argument function that builds a new RsMutableLiveData of OnPointCloudTouchEvent on
 * every call, so separate callers never share the instance.
 */
package com.lansaren.android.render

import com.lansaren.android.render.models.OnPointCloudTouchEvent
import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelPointCloudTouchEventFactory :
        () -> RsMutableLiveData<OnPointCloudTouchEvent> {
    override fun invoke(): RsMutableLiveData<OnPointCloudTouchEvent> {
        return RsMutableLiveData()
    }
}
