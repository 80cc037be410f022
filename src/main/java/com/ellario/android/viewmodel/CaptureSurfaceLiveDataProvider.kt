/*
 * Function object that hands out a separate String RsMutableLiveData each time it is called.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object CaptureSurfaceLiveDataProvider : () -> RsMutableLiveData<String> {
    override fun invoke(): RsMutableLiveData<String> = RsMutableLiveData()
}
