/*
 * Factory lambda that returns a new Int live-data holder each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val otaProgressInitializer: () -> RsMutableLiveData<Int> = {
    RsMutableLiveData<Int>()
}
