/*
 * Each invocation returns a new RsMutableLiveData for Boolean values, so two calls never share
 * one.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val PanoramaOcclusionConfirmResultProvider: () -> RsMutableLiveData<Boolean> =
    {
        RsMutableLiveData<Boolean>()
    }
