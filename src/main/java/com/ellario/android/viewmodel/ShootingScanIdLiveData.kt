/*
 * Holds a factory, so every invocation builds a fresh RsMutableLiveData of String.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal val ShootingScanIdLiveData = {
    RsMutableLiveData<String>()
}
