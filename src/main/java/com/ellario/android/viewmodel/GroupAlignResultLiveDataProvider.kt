/*
 * Builds a new RsMutableLiveData per call whose value pairs a Boolean with a map from String keys
 * to FloatArray values.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object GroupAlignResultLiveDataProvider: () -> RsMutableLiveData<Pair<Boolean, Map<String, FloatArray>>> {
    override fun invoke(): RsMutableLiveData<Pair<Boolean, Map<String, FloatArray>>> = RsMutableLiveData()
}
