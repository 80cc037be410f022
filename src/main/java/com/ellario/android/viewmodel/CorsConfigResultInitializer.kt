/*
 * Factory lambda that returns a new live-data holder for a nullable RtkViewModel.CorsConfigData,
 * built without an initial value.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val corsConfigResultInitializer: () -> RsMutableLiveData<RtkViewModel.CorsConfigData?> = {
    RsMutableLiveData<RtkViewModel.CorsConfigData?>()
}
