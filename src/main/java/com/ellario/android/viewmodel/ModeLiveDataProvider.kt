/*
 * Each invoke builds a new RsMutableLiveData for RenderMode values; the provider itself holds no
 * instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.RenderMode
import com.lansaren.android.structure.livedata.RsMutableLiveData

object ModeLiveDataProvider: () -> RsMutableLiveData<RenderMode> {
    override fun invoke(): RsMutableLiveData<RenderMode> = RsMutableLiveData()
}
