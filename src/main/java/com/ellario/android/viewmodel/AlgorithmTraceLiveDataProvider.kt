/*
 * Supplies a newly constructed RsMutableLiveData for AlgorithmTraceData each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object AlgorithmTraceLiveDataProvider : Function0<RsMutableLiveData<AlgorithmTraceData>> {
    override fun invoke(): RsMutableLiveData<AlgorithmTraceData> {
        return RsMutableLiveData()
    }
}
