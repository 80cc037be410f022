/*
 * Each call to this object builds a new Boolean live data.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object RenderSnapshotFlagData :
    () -> RsMutableLiveData<Boolean> by { RsMutableLiveData() }
