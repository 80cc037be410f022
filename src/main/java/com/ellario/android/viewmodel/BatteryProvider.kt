/*
 * Each invocation returns a new RsMutableLiveData for Int values; two calls never share one
 * holder.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val BatteryProvider: () -> RsMutableLiveData<Int> =
    {
        RsMutableLiveData<Int>()
    }
