/*
 * Factory lambda that creates a new live-data holder for nullable RtkLocationData, and every call
 * gives a separate instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.rtk.bdxt.model.RtkLocationData
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val rtkLocationDataInitializer: () -> RsMutableLiveData<RtkLocationData?> = {
    RsMutableLiveData<RtkLocationData?>()
}
