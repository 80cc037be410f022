/*
 * Creates a new RsMutableLiveData for FloatArray values each time invoke runs; nothing is cached
 * here.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object CenterMatrixLiveDataProvider : () -> RsMutableLiveData<FloatArray> {
    override fun invoke(): RsMutableLiveData<FloatArray> = RsMutableLiveData()
}
