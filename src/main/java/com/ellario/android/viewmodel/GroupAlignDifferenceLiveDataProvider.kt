/*
 * Creates a new RsMutableLiveData per call for a map from Int keys to FloatArray values.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object GroupAlignDifferenceLiveDataProvider: () -> RsMutableLiveData<Map<Int, FloatArray>> {
    override fun invoke(): RsMutableLiveData<Map<Int, FloatArray>> = RsMutableLiveData()
}
