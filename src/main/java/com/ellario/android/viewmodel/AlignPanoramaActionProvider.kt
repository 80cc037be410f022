/*
 * Each invocation builds a separate RsMutableLiveData for AlignPanoramaAction values, so two calls
 * never return the same holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.ellario.android.viewmodel.model.AlignPanoramaAction

val AlignPanoramaActionProvider: () -> RsMutableLiveData<AlignPanoramaAction> =
    {
        RsMutableLiveData<AlignPanoramaAction>()
    }
