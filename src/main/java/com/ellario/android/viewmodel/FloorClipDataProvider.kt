/*
 * Each invoke creates a new RsMutableLiveData holding a Triple of one Int and two Float values.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object FloorClipDataProvider : () -> RsMutableLiveData<Triple<Int, Float, Float>> {
    override fun invoke(): RsMutableLiveData<Triple<Int, Float, Float>> = RsMutableLiveData()
}
