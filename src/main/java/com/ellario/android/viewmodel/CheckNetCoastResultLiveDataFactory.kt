/*
 * Hands out a new RsMutableLiveData carrying CheckNetCoastResult on each call, so callers never
 * receive the same instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.CheckNetCoastResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

object CheckNetCoastResultLiveDataFactory : () -> RsMutableLiveData<CheckNetCoastResult> {

    override fun invoke(): RsMutableLiveData<CheckNetCoastResult> {
        return RsMutableLiveData()
    }

}
