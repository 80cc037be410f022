/*
 * Factory lambda that returns a new Boolean live-data holder each time it runs.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val permissionCheckResultInitializer: () -> RsMutableLiveData<Boolean> = {
    RsMutableLiveData<Boolean>()
}
