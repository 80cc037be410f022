/*
 * Yields a fresh RsMutableLiveData holding a Pair of FloatArray and Boolean on every call, not
 * shared between callers.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object CenterToMatrixLiveDataProvider : () -> RsMutableLiveData<Pair<FloatArray, Boolean>> {
    override fun invoke(): RsMutableLiveData<Pair<FloatArray, Boolean>> = RsMutableLiveData()
}
