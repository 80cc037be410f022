/*
 * Each invoke builds and returns a separate RsMutableLiveData<String>, with no starting value
 * passed in.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelSelectedPointFactory : () -> RsMutableLiveData<String> {
    override fun invoke(): RsMutableLiveData<String> {
        return RsMutableLiveData()
    }
}
