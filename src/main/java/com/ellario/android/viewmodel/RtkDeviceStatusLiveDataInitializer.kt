/*
 * Creates a new RsMutableLiveData for RtkDataManageModel.RtkDeviceStatus values on each
 * invocation, so the object can be passed as a () -> RsMutableLiveData initializer.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.tencent.matrix.trace.core.AppMethodBeat

internal object RtkDeviceStatusLiveDataInitializer: () -> RsMutableLiveData<RtkDataManageModel.RtkDeviceStatus> {

    private fun createData(): RsMutableLiveData<RtkDataManageModel.RtkDeviceStatus> {
        AppMethodBeat.i(109183)
        val data = RsMutableLiveData<RtkDataManageModel.RtkDeviceStatus>()
        AppMethodBeat.o(109183)
        return data
    }

    override fun invoke(): RsMutableLiveData<RtkDataManageModel.RtkDeviceStatus> {
        // No instance is kept between calls, so each invocation gives observers a fresh, unshared
        // holder.
        AppMethodBeat.i(109186)
        val data = createData()
        AppMethodBeat.o(109186)
        return data
    }
}
