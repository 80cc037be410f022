/*
 * Supplies a new RsMutableLiveData holding a Pair of Boolean and String on each call, with no
 * starting value passed in.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

object RenderViewModelShowCloseUpDetailsFactory : () -> RsMutableLiveData<Pair<Boolean, String>> {
    override fun invoke(): RsMutableLiveData<Pair<Boolean, String>> {
        return RsMutableLiveData()
    }
}
