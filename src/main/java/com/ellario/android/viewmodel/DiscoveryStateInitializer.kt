/*
 * Factory lambda that produces a new live-data holder for RtkViewModel.DiscoveryState, built
 * without an initial value.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val discoveryStateInitializer: () -> RsMutableLiveData<RtkViewModel.DiscoveryState> = {
    RsMutableLiveData<RtkViewModel.DiscoveryState>()
}
