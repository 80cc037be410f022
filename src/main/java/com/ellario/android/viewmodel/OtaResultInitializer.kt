/*
 * Factory lambda that returns a new live-data holder for a nullable RtkViewModel.OtaResult on each
 * call.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val otaResultInitializer: () -> RsMutableLiveData<RtkViewModel.OtaResult?> = {
    RsMutableLiveData<RtkViewModel.OtaResult?>()
}
