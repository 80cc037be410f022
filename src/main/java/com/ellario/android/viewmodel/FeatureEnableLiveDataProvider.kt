/*
 * Gives out a fresh Boolean RsMutableLiveData per call; two calls yield two independent instances.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object FeatureEnableLiveDataProvider : () -> RsMutableLiveData<Boolean> {
    override fun invoke(): RsMutableLiveData<Boolean> = RsMutableLiveData()
}
