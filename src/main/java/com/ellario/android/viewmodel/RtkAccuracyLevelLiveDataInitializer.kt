/*
 * Creates a new RsMutableLiveData for RtkDataManageModel.RtkAccuracyLevel values on each
 * invocation, so the object can be passed as a () -> RsMutableLiveData initializer.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.tencent.matrix.trace.core.AppMethodBeat

internal object RtkAccuracyLevelLiveDataInitializer: () -> RsMutableLiveData<RtkDataManageModel.RtkAccuracyLevel> {

    private fun createData(): RsMutableLiveData<RtkDataManageModel.RtkAccuracyLevel> {
        // AppMethodBeat.i and AppMethodBeat.o stay paired before the return so the trace records a
        // matching enter and exit.
        AppMethodBeat.i(137968)
        val data = RsMutableLiveData<RtkDataManageModel.RtkAccuracyLevel>()
        AppMethodBeat.o(137968)
        return data
    }

    override fun invoke(): RsMutableLiveData<RtkDataManageModel.RtkAccuracyLevel> {
        AppMethodBeat.i(137969)
        val data = createData()
        AppMethodBeat.o(137969)
        return data
    }
}
