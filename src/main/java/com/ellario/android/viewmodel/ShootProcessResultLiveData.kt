/*
 * Holds a factory lambda, and each invocation creates a separate RsMutableLiveData of
 * ShootProcessResult.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.ellario.android.viewmodel.model.ShootProcessResult

internal val ShootProcessResultLiveData = {
    RsMutableLiveData<ShootProcessResult>()
}
