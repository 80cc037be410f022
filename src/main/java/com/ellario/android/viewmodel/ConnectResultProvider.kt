/*
 * Each invocation creates a new RsMutableLiveData carrying ConnectResult values, so observers of
 * different calls stay apart.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.module_device_manage.wifi.models.ConnectResult

val ConnectResultProvider: () -> RsMutableLiveData<ConnectResult> =
    {
        RsMutableLiveData<ConnectResult>()
    }
