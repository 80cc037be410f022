/*
 * Each invoke builds a new RsMutableLiveData for UpdateMatrixResult values, so callers never share
 * one holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.UpdateMatrixResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object AlignOptimizedMatrixLiveProvider : () -> RsMutableLiveData<UpdateMatrixResult> {
    override fun invoke(): RsMutableLiveData<UpdateMatrixResult> {
        return RsMutableLiveData()
    }
}
