/*
 * Produces a new RsMutableLiveData carrying a pair of ScanModel and Int on every call, with
 * nothing shared between calls.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.model.ScanModel
import com.lansaren.android.structure.livedata.RsMutableLiveData

object FloorChangedScanLiveDataFactory : () -> RsMutableLiveData<Pair<ScanModel, Int>> {

    override fun invoke(): RsMutableLiveData<Pair<ScanModel, Int>> {
        return RsMutableLiveData()
    }

}
