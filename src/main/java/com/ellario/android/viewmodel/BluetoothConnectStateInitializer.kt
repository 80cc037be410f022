/*
 * Factory lambda that returns a new Int live-data holder, built without an initial value, on each
 * call.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val bluetoothConnectStateInitializer: () -> RsMutableLiveData<Int> = {
    RsMutableLiveData<Int>()
}
