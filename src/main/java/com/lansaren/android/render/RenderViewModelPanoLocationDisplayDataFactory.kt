/*
 * Supplies a new RsMutableLiveData whose type allows a null PanoLocationObject, built with no
 * starting value passed in, on every invoke.
 */
package com.lansaren.android.render

import com.lansaren.android.render.objects.PanoLocationObject
import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelPanoLocationDisplayDataFactory : () -> RsMutableLiveData<PanoLocationObject?> {
    override fun invoke(): RsMutableLiveData<PanoLocationObject?> {
        return RsMutableLiveData<PanoLocationObject?>()
    }
}
