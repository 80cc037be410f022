/*
 * Factory lambda that creates a new live-data holder for lists of SatelliteData, and every call
 * gives a separate instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.rtk.bdxt.model.SatelliteData
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val satelliteDataInitializer: () -> RsMutableLiveData<List<SatelliteData>> = {
    RsMutableLiveData<List<SatelliteData>>()
}
