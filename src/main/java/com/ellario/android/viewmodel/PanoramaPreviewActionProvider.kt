/*
 * Each invocation returns a new RsMutableLiveData for String values, never a reused instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val PanoramaPreviewActionProvider: () -> RsMutableLiveData<String> =
    {
        RsMutableLiveData<String>()
    }
