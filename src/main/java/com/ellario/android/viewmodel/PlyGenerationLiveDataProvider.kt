/*
 * Supplies a newly constructed RsMutableLiveData for PlyGenerationData each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

object PlyGenerationLiveDataProvider : Function0<RsMutableLiveData<PlyGenerationData>> {
    override fun invoke(): RsMutableLiveData<PlyGenerationData> {
        return RsMutableLiveData()
    }
}
