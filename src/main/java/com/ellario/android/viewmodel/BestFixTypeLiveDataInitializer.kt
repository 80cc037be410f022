/*
 * Supplies a new RsMutableLiveData<Int> on each call, so the object works wherever a () ->
 * RsMutableLiveData<Int> initializer is expected.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.tencent.matrix.trace.core.AppMethodBeat

internal object BestFixTypeLiveDataInitializer: () -> RsMutableLiveData<Int> {

    private fun createData(): RsMutableLiveData<Int> {
        AppMethodBeat.i(155158)
        val data = RsMutableLiveData<Int>()
        AppMethodBeat.o(155158)
        return data
    }

    override fun invoke(): RsMutableLiveData<Int> {
        AppMethodBeat.i(155159)
        // Every call returns a distinct instance; callers needing one shared holder must cache it.
        val data = createData()
        AppMethodBeat.o(155159)
        return data
    }
}
