/*
 * Acts as a function object that creates a new RsMutableLiveData of RenderPreference on every
 * call, with no starting value passed in.
 */
package com.lansaren.android.render

import com.lansaren.android.model.RenderPreference
import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelRenderPreferenceFactory: () -> RsMutableLiveData<RenderPreference> {
    override fun invoke(): RsMutableLiveData<RenderPreference> {
        return RsMutableLiveData<RenderPreference>()
    }
}
