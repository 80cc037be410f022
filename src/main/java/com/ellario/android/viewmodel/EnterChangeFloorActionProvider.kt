/*
 * Each invocation returns a new MutableLiveData of String that starts with no value.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData

val EnterChangeFloorActionProvider: () -> MutableLiveData<String> =
    {
        MutableLiveData<String>()
    }
