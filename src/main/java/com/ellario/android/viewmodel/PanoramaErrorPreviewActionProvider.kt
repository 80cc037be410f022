/*
 * Each invocation returns a new RsMutableLiveData for String values, never a reused instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.structure.livedata.RsMutableLiveData

val PanoramaErrorPreviewActionProvider: () -> RsMutableLiveData<String> =
    {
        RsMutableLiveData<String>()
    }
