/*
 * Each invoke builds a new RsMutableLiveData carrying a Pair of a Float and an IntArray.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object ChangeFloorActionLiveDataProvider : () -> RsMutableLiveData<Pair<Float, IntArray>> {
    override fun invoke(): RsMutableLiveData<Pair<Float, IntArray>> = RsMutableLiveData()
}
