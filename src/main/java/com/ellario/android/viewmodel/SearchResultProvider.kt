/*
 * Each invocation creates a new RsMutableLiveData carrying ScanResult values, so two calls never
 * share a holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.module_device_manage.wifi.models.ScanResult

val SearchResultProvider: () -> RsMutableLiveData<ScanResult> =
    {
        RsMutableLiveData<ScanResult>()
    }
