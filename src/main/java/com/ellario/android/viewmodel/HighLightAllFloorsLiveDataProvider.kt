/*
 * Every invoke creates a new RsMutableLiveData carrying a Pair of a Boolean and a Float.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object HighLightAllFloorsLiveDataProvider : () -> RsMutableLiveData<Pair<Boolean, Float>> {
    override fun invoke(): RsMutableLiveData<Pair<Boolean, Float>> = RsMutableLiveData()
}
