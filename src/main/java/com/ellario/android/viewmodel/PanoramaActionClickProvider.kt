/*
 * Each invocation returns a new MutableLiveData of Triple<String, String, Bundle>, initially
 * holding no value.
 */
package com.ellario.android.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData

val PanoramaActionClickProvider: () -> MutableLiveData<Triple<String, String, Bundle>> =
    {
        MutableLiveData<Triple<String, String, Bundle>>()
    }
