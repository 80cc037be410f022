/*
 * Factory lambda that returns a new Boolean live-data holder each time it is invoked.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val corsSetResultInitializer: () -> RsMutableLiveData<Boolean> = {
    RsMutableLiveData<Boolean>()
}
