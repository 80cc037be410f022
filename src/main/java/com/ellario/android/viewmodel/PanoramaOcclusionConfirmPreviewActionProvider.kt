/*
 * Each invocation returns a new RsMutableLiveData for String values, so two calls never share one.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val PanoramaOcclusionConfirmPreviewActionProvider: () -> RsMutableLiveData<String> =
    {
        RsMutableLiveData<String>()
    }
