/*
 * Acts as a () -> RsMutableLiveData<RtkLocationData> initializer that builds a new holder on every
 * call, with creation bracketed by AppMethodBeat enter and exit tracing.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.rtk.bdxt.model.RtkLocationData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.tencent.matrix.trace.core.AppMethodBeat

internal object CurrentRtkDataLiveDataInitializer: () -> RsMutableLiveData<RtkLocationData> {

    private fun createData(): RsMutableLiveData<RtkLocationData> {
        AppMethodBeat.i(135464)
        val data = RsMutableLiveData<RtkLocationData>()
        AppMethodBeat.o(135464)
        return data
    }

    override fun invoke(): RsMutableLiveData<RtkLocationData> {
        AppMethodBeat.i(135466)
        // Nothing is cached, so repeated calls yield separate holders that do not share values.
        val data = createData()
        AppMethodBeat.o(135466)
        return data
    }
}
