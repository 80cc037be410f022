/*
 * Each invocation returns a new RsMutableLiveData for Boolean values, never a reused instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val ShootDebugSettingShowProvider: () -> RsMutableLiveData<Boolean> =
    {
        RsMutableLiveData<Boolean>()
    }
