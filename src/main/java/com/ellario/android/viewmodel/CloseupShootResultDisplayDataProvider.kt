/*
 * Function object returning a new RsMutableLiveData of PointCloseupBundle on each call; it stores
 * nothing, so callers must hold the result.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.PointCloseupBundle
import com.lansaren.android.structure.livedata.RsMutableLiveData

object CloseupShootResultDisplayDataProvider : () -> RsMutableLiveData<PointCloseupBundle> {
    override fun invoke(): RsMutableLiveData<PointCloseupBundle> = RsMutableLiveData()
}
